/*
 * Edits a document package and keeps the screen in step with the package's process state. Whenever
 * docPackageModelDc receives an item, reinitFunctional asks DocPackageProcessService for
 * editableInfo and then, in turn, shows, hides or locks the attribute components, rebuilds the
 * transition buttons and enables or disables the table actions. applyAttributeOptions fills
 * requiredPluralAttributes, and validateScreen reads it. A transition button stores transitionName
 * and commits; onBeforeCommit consumes that name. The screen also handles signing and rejecting by
 * the current user, links to other packages and to attachments of other packages, attachment
 * previews, and adding attachments to baskets.
 */
package ru.elroro.ecm.eademo.web.screens.docpackagemodel;

import com.google.common.collect.Lists;
import com.telsaria.bali.util.ParamsMap;
import com.telsaria.chile.core.model.MetaClass;
import com.telsaria.cuba.core.entity.Entity;
import com.telsaria.cuba.core.entity.FileDescriptor;
import com.telsaria.cuba.core.entity.contracts.Id;
import com.telsaria.cuba.core.global.DataManager;
import com.telsaria.cuba.core.global.EntityStates;
import com.telsaria.cuba.core.global.Messages;
import com.telsaria.cuba.core.global.Metadata;
import com.telsaria.cuba.core.global.PersistenceHelper;
import com.telsaria.cuba.core.global.TimeSource;
import com.telsaria.cuba.core.global.UserSessionSource;
import com.telsaria.cuba.gui.AppConfig;
import com.telsaria.cuba.gui.Dialogs;
import com.telsaria.cuba.gui.Fragments;
import com.telsaria.cuba.gui.Notifications;
import com.telsaria.cuba.gui.Route;
import com.telsaria.cuba.gui.ScreenBuilders;
import com.telsaria.cuba.gui.Screens;
import com.telsaria.cuba.gui.UiComponents;
import com.telsaria.cuba.gui.UrlRouting;
import com.telsaria.cuba.gui.actions.list.RemoveAction;
import com.telsaria.cuba.gui.app.core.inputdialog.DialogActions;
import com.telsaria.cuba.gui.app.core.inputdialog.InputDialog;
import com.telsaria.cuba.gui.app.core.inputdialog.InputParameter;
import com.telsaria.cuba.gui.components.Action;
import com.telsaria.cuba.gui.components.Button;
import com.telsaria.cuba.gui.components.Component;
import com.telsaria.cuba.gui.components.DialogAction;
import com.telsaria.cuba.gui.components.Field;
import com.telsaria.cuba.gui.components.GroupBoxLayout;
import com.telsaria.cuba.gui.components.HBoxLayout;
import com.telsaria.cuba.gui.components.Label;
import com.telsaria.cuba.gui.components.LookupField;
import com.telsaria.cuba.gui.components.ResizableTextArea;
import com.telsaria.cuba.gui.components.SuggestionPickerField;
import com.telsaria.cuba.gui.components.TabSheet;
import com.telsaria.cuba.gui.components.Table;
import com.telsaria.cuba.gui.components.TextArea;
import com.telsaria.cuba.gui.components.VBoxLayout;
import com.telsaria.cuba.gui.components.ValidationErrors;
import com.telsaria.cuba.gui.components.Window;
import com.telsaria.cuba.gui.components.actions.BaseAction;
import com.telsaria.cuba.gui.model.CollectionContainer;
import com.telsaria.cuba.gui.model.CollectionPropertyContainer;
import com.telsaria.cuba.gui.model.DataLoader;
import com.telsaria.cuba.gui.model.InstanceContainer;
import com.telsaria.cuba.gui.model.InstanceLoader;
import com.telsaria.cuba.gui.screen.EditedEntityContainer;
import com.telsaria.cuba.gui.screen.FrameOwner;
import com.telsaria.cuba.gui.screen.LoadDataBeforeShow;
import com.telsaria.cuba.gui.screen.OpenMode;
import com.telsaria.cuba.gui.screen.Screen;
import com.telsaria.cuba.gui.screen.StandardEditor;
import com.telsaria.cuba.gui.screen.Subscribe;
import com.telsaria.cuba.gui.screen.Target;
import com.telsaria.cuba.gui.screen.UiController;
import com.telsaria.cuba.gui.screen.UiDescriptor;
import com.telsaria.cuba.security.entity.User;
import com.telsaria.reports.gui.actions.EditorPrintFormAction;
import com.vaadin.jsclipboard.JSClipboard;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.lang3.StringUtils;

import ru.elroro.ecm.eademo.entity.Account;
import ru.elroro.ecm.eademo.entity.ArchivingStatus;
import ru.elroro.ecm.eademo.entity.AttachmentStatus;
import ru.elroro.ecm.eademo.entity.Basket;
import ru.elroro.ecm.eademo.entity.BasketAttachment;
import ru.elroro.ecm.eademo.entity.Contractor;
import ru.elroro.ecm.eademo.entity.Currency;
import ru.elroro.ecm.eademo.entity.DocPackageAttributeValue;
import ru.elroro.ecm.eademo.entity.DocPackageModel;
import ru.elroro.ecm.eademo.entity.DocPackageState;
import ru.elroro.ecm.eademo.entity.DocPackageStatusRecord;
import ru.elroro.ecm.eademo.entity.Employee;
import ru.elroro.ecm.eademo.entity.FixedAsset;
import ru.elroro.ecm.eademo.entity.OperationType;
import ru.elroro.ecm.eademo.entity.PackageAttachment;
import ru.elroro.ecm.eademo.entity.PackageRelation;
import ru.elroro.ecm.eademo.entity.PackageType;
import ru.elroro.ecm.eademo.entity.PaperLocation;
import ru.elroro.ecm.eademo.entity.RelatedAttachmentRelation;
import ru.elroro.ecm.eademo.entity.SapDocument;
import ru.elroro.ecm.eademo.entity.Signatory;
import ru.elroro.ecm.eademo.entity.SignerStatus;
import ru.elroro.ecm.eademo.entity.beans.AttributeOption;
import ru.elroro.ecm.eademo.service.DocPackageService;
import ru.elroro.ecm.eademo.service.SecurityWarrantService;
import ru.elroro.ecm.eademo.service.process.BasketProcessService;
import ru.elroro.ecm.eademo.service.process.DocEditableInfo;
import ru.elroro.ecm.eademo.service.process.DocPackageProcessService;
import ru.elroro.ecm.eademo.service.process.TransitionInfo;
import ru.elroro.ecm.eademo.utils.UserUtils;
import ru.elroro.ecm.eademo.web.components.attachmentpreview.AttachmentPreviewScreen;
import ru.elroro.ecm.eademo.web.screens.basket.BasketBrowse;
import ru.elroro.ecm.eademo.web.screens.contractor.ContractorBrowse;
import ru.elroro.ecm.eademo.web.screens.contractor.MessageOptions;
import ru.elroro.ecm.eademo.web.screens.currency.CurrencyBrowse;
import ru.elroro.ecm.eademo.web.screens.docpackageattributevalue.DocPackageMultipleAttributeCreate;
import ru.elroro.ecm.eademo.web.screens.operationtype.OperationTypeBrowse;
import ru.elroro.ecm.eademo.web.screens.packageattachment.PackageAttachmentBrowse;
import ru.elroro.ecm.eademo.web.screens.packageattachment.PackageAttachmentEdit;
import ru.elroro.ecm.eademo.web.screens.packagetype.PackageTypeBrowse;
import ru.elroro.ecm.eademo.web.utils.CommonUtils;
import ru.elroro.ecm.eademo.web.utils.LinksHelper;

/**
 * The route makes the editor reachable by URL. onBeforeShow puts the editor route of the edited
 * package on the clipboard through directLinkBtn.
 */
@Route(value = "package/edit")
@UiController(value = "eademo_DocPackageModel.edit")
@UiDescriptor("doc-package-model-edit.xml")
@EditedEntityContainer("docPackageModelDc")
@LoadDataBeforeShow
public class DocPackageModelEdit extends StandardEditor<DocPackageModel> {

    @Inject
    private UserSessionSource userSessionSource;
    @Inject
    private ScreenBuilders screenBuilders;
    /**
     * Reloaded after each commit, so the container gets a fresh item and the item-change handler
     * runs again.
     */
    @Inject
    private InstanceLoader<DocPackageModel> docPackageModelDl;
    @Inject
    protected Table<Signatory> signersTable;
    @Inject
    protected Table<DocPackageAttributeValue> attributesTable;
    @Inject
    protected CollectionPropertyContainer<PackageAttachment> attachmentsDc;
    @Inject
    protected CollectionPropertyContainer<RelatedAttachmentRelation> relatedAttachmentsDc;
    /**
     * Holds only the latest signatories: onPackageModelDcItemChange fills it with those whose
     * getLatest is true, and signersDl also loads it by package id.
     */
    @Inject
    protected CollectionContainer<Signatory> signersDc;
    /**
     * Receives older signatories: the history loader fills it, and onSignerRemove moves signed or
     * rejected signers here instead of deleting them.
     */
    @Inject
    protected CollectionContainer<Signatory> signersHistoryDc;
    @Inject
    protected CollectionPropertyContainer<PackageRelation> directLinksDc;
    @Inject
    protected DocPackageService docPackageService;
    @Inject
    protected Notifications notifications;
    @Inject
    protected Messages messages;
    @Inject
    private Button directLinkBtn;
    @Inject
    private UrlRouting urlRouting;
    @Inject
    private Dialogs dialogs;
    @Inject
    private DataManager dataManager;
    @Inject
    private Metadata metadata;
    @Inject
    private Table<PackageAttachment> attachmentsTable;
    @Inject
    private Table<RelatedAttachmentRelation> relatedAttachmentsTable;
    @Inject
    private Fragments fragments;
    @Inject
    private CollectionPropertyContainer<DocPackageAttributeValue> attributesDc;
    @Inject
    private CollectionPropertyContainer<SapDocument> sapDocsDc;
    @Inject
    private Screens screens;
    @Inject
    private GroupBoxLayout attachmentPreview;
    @Inject
    protected TabSheet docPackageTabSheet;
    @Inject
    protected Table<PackageRelation> directLinksTable;
    @Inject
    private UiComponents uiComponents;
    /**
     * Injected by component id. onInit and initDirectLinks attach enabled rules to these remove
     * actions.
     */
    @Named(value = "directLinksTable.remove")
    private RemoveAction directLinksTableRemove;
    @Named(value = "attachmentsTable.remove")
    private RemoveAction attachmentsTableRemove;
    @Inject
    private SuggestionPickerField<Contractor> customField;
    @Inject
    private SuggestionPickerField<Contractor> recipientField;
    @Inject
    private SuggestionPickerField<Contractor> supplierField;
    @Inject
    private SuggestionPickerField<Currency> currencyField;
    @Inject
    private Button signButton;
    @Inject
    private Button rejectButton;
    @Inject
    private TimeSource timeSource;
    /**
     * Contains the process buttons, whose ids start with "transition_", plus the importance image
     * that onBeforeShow adds for saved packages.
     */
    @Inject
    private HBoxLayout editActions;
    @Inject
    private HBoxLayout taxControl;
    @Inject
    private VBoxLayout taxControlBox;
    @Inject
    private DocPackageProcessService docPackageProcessService;
    @Inject
    private Button copyFromThat;
    @Inject
    protected DataLoader signersHistoryDl;
    @Inject
    private SuggestionPickerField<PackageType> pkgTypeField;
    @Inject
    private SuggestionPickerField<OperationType> operationTypeField;
    @Inject
    private SuggestionPickerField<Account> accountField;
    @Inject
    protected DataLoader signersDl;
    @Inject
    private Button signingProtocolButton;
    @Inject
    private Button copyAttachment;
    @Inject
    private Button paperLocationBtn;
    @Inject
    private SecurityWarrantService securityWarrantService;
    @Inject
    private BasketProcessService basketProcessService;


    /**
     * Null until the first item change calls reinitFunctional. The selection handlers and
     * applyAttributeOptions read it, so they assume that call has already happened.
     */
    private DocEditableInfo editableInfo;
    /**
     * Rebuilt from scratch on every applyAttributeOptions call; it names the table attributes
     * (sapAsset, attributes, sapDocs) that validateScreen must find non-empty.
     */
    private List<String> requiredPluralAttributes;
    /**
     * Set by doProcessTransition just before closeWithCommit. onBeforeCommit reads it and resets
     * it to null, so a later plain save does not repeat the transition.
     */
    private String transitionName;
    /**
     * Ids of suggestion fields that get their own search query in applyAttributeOptions instead of
     * the generic search built from dispatch.
     */
    private List<String> specialSearchRulesFields = Collections.unmodifiableList(
            Lists.newArrayList(
                    "operationTypeField",
                    "contractorField",
                    "recipientField",
                    "customField",
                    "supplierField",
                    "accountField"
            )
    );

    /**
     * Wires up behaviour that does not depend on the loaded package. Options, buttons and actions
     * that do depend on it are set up later, on item change.
     */
    @Subscribe
    protected void onInit(InitEvent event) {
        initDirectLinks();
        initPkgTypeFieldSearchExecutor();
        // Removing attachments is allowed only when something is selected and nothing in the
        // selection is VERIFIED. For example, selecting two attachments where one is VERIFIED
        // disables the action.
        attachmentsTableRemove.addEnabledRule(() -> {
            Set<PackageAttachment> selected = attachmentsTable.getSelected();
            if (!selected.isEmpty()) {
                Optional<PackageAttachment> optional = selected.stream()
                        .filter(e -> AttachmentStatus.VERIFIED.equals(e.getStatus()))
                        .findFirst();
                return !optional.isPresent();
            }
            return false;
        });
        // Captured because inside the anonymous BaseAction below, this refers to the action, and
        // the editor builder needs the screen as its owner.
        FrameOwner owner = this;
        relatedAttachmentsTable.setItemClickAction(new BaseAction("tableClickAction") {
            @Override
            public void actionPerform(Component component) {
                // Uses the first selected relation. The related attachment is reloaded with the
                // "edit" view so the dialog editor gets the full attachment graph.
                RelatedAttachmentRelation relation = relatedAttachmentsTable.getSelected().iterator().next();
                PackageAttachment attachment = dataManager.reload(relation.getReleatedAttachment(), "edit");
                PackageAttachmentEdit editor = (PackageAttachmentEdit) screenBuilders.editor(PackageAttachment.class, owner)
                        .editEntity(attachment)
                        .withLaunchMode(OpenMode.DIALOG)
                        .build();
                // Only a commit-and-close puts the edited instance back into the relation and
                // refreshes the preview; a cancel leaves both as they were.
                editor.addAfterCloseListener(e -> {
                    if (e.getCloseAction().equals(WINDOW_COMMIT_AND_CLOSE_ACTION)) {
                        relation.setReleatedAttachment(editor.getEditedEntity());
                        updatePreviewFragment(relation.getReleatedAttachment());
                    }
                });
                editor.show();
            }
        });
        // Passes the tab sheet and the screen to the shared helper that installs keyboard
        // shortcuts.
        CommonUtils.initShortcutListener(docPackageTabSheet, this);
    }

    /**
     * A null list and an empty list both count as a missing table value.
     */
    private <T> boolean isEmptyTableAttribute(List<T> value) {
        return value == null || value.isEmpty();
    }

    /**
     * Looks up the attribute's caption under the key "DocPackageModel.<name>" and puts it into the
     * pluralAttributeRequiredError pattern.
     */
    private String getRequiredFieldErrorDesc(String attributeName) {
        String fieldLabel = messages.getMessage(DocPackageModel.class, "DocPackageModel." + attributeName);
        return String.format(messages.getMessage(getClass(), "pluralAttributeRequiredError"), fieldLabel);
    }

    /**
     * Adds package-specific rules to the standard field validation. Each failed rule adds one
     * message, so a single commit can report several problems.
     */
    @Override
    protected ValidationErrors validateScreen() {
        ValidationErrors errors = super.validateScreen();
        DocPackageModel entity = getEditedEntity();
        // A table attribute is checked only if the latest applyAttributeOptions call marked it
        // required; hidden or optional tables may stay empty.
        if (isEmptyTableAttribute(entity.getSapAsset()) && requiredPluralAttributes.contains("sapAsset")) {
            errors.add(getRequiredFieldErrorDesc("sapAsset"));
        }
        if (isEmptyTableAttribute(entity.getAttributes()) && requiredPluralAttributes.contains("attributes")) {
            errors.add(getRequiredFieldErrorDesc("attributes"));
        }
        if (isEmptyTableAttribute(entity.getSapDocs()) && requiredPluralAttributes.contains("sapDocs")) {
            errors.add(getRequiredFieldErrorDesc("sapDocs"));
        }
        // Each direct link is checked: a head link must not lead back to this package through the
        // head chain, and a mandatory link needs a child package.
        List<PackageRelation> links = entity.getDirectLinks();
        if (links != null) {
            links.forEach(link -> {
                if (Boolean.TRUE.equals(link.getHead()) && checkParentLinkIsCycle(link.getChild(), entity.getId())) {
                    errors.add(messages.getMessage(getClass(), "parentLinkCycle"));
                }
                // The message names the relation type, so the user sees which mandatory link is
                // still empty.
                if (link.getMandatory() && link.getChild() == null) {
                    errors.add(String.format(messages.getMessage(getClass(), "linkAttributedError"), link.getRelationType().getName()));
                }
            });
        }
        // Fetched from the bean locator by name to tell a new package from a saved one.
        EntityStates entityStates = (EntityStates) getBeanLocator().get("cuba_EntityStates");
        // Applies to new packages only: the employee of the current or substituted user must hold
        // the Initiator role for this package, or saving is refused.
        if (entityStates.isNew(getEditedEntity())) {
            Set<String> roles = securityWarrantService.getUserRolesForPackage(entity, CommonUtils.getEmployeeByUser(userSessionSource.getUserSession().getCurrentOrSubstitutedUser()));
            if (!roles.contains("Initiator")) {
                errors.add(messages.getMessage(getClass(), "noInitiatorForCurrentPackage"));
            }
        }
        return errors;
    }

    /**
     * Walks the chain of parents upward by recursion. If the given head's id equals the edited
     * package's id, the chain is a cycle. Otherwise the head is reloaded with the "directLinks"
     * view and the walk continues from the child of its first relation flagged head. For example,
     * if the edited package A is given B as head, B's head is C and C's head is A, the third call
     * returns true. The walk returns false when a package in the chain has no head relation.
     */
    private boolean checkParentLinkIsCycle(DocPackageModel headLink, UUID entityId) {
        if (headLink.getId().equals(entityId)) {
            return true;
        }
        DocPackageModel reloadedHeadLink = dataManager.reload(headLink, "directLinks");
        List<PackageRelation> links = reloadedHeadLink.getDirectLinks();
        if (links != null) {
            for (PackageRelation link : links) {
                if (Boolean.TRUE.equals(link.getHead())) {
                    return checkParentLinkIsCycle(link.getChild(), entityId);
                }
            }
        }
        return false;
    }

    /**
     * Runs before every save. With a pending transition, it checks the transition and either
     * records it on the entity or blocks the save with a warning. Without one, it records whatever
     * next state the service reports as possible.
     */
    @Subscribe
    protected void onBeforeCommit(BeforeCommitChangesEvent event) {
        if (StringUtils.isNotEmpty(transitionName)) {
            // Copies the latest signers from signersDc onto the entity before the check when the
            // entity's list is null or differs in size. For example, 2 saved signatories plus 1
            // added on screen gives 2 versus 3, so the list is replaced. An empty signersDc is
            // never copied over.
            if ((getEditedEntity().getSignatories() == null || getEditedEntity().getSignatories().size() != signersDc.getItems().size()) && !signersDc.getItems().isEmpty()) {
                getEditedEntity().setSignatories(signersDc.getMutableItems());
            }

            // An empty error list means the transition is allowed; each returned string becomes
            // one line of the warning.
            List<String> errors = this.docPackageProcessService.checkTransition(transitionName, getEditedEntity());
            if (errors.isEmpty()) {
                getEditedEntity().setProcessTransition(transitionName);
            } else {
                notifications.create()
                        .withType(Notifications.NotificationType.WARNING)
                        .withPosition(Notifications.Position.BOTTOM_RIGHT)
                        .withCaption(StringUtils.join(errors, "\n"))
                        .show();
                // Stops the save, so the package keeps its current state and the close started by
                // doProcessTransition does not complete.
                event.preventCommit();
            }
            // Cleared on both branches, so a rejected transition is not retried by the next
            // ordinary save.
            transitionName = null;
        } else {
            getEditedEntity().setProcessTransition(docPackageProcessService.getNextStateIfPossible(getEditedEntity()));
        }
    }

    /**
     * After the standard commit, the signers loader is reloaded so the grid shows the signatories
     * as they were saved.
     */
    @Override
    protected void commit(final Action.ActionPerformedEvent event) {
        super.commit(event);
        //  перезагружаем DS для грида подписантов
        signersDl.load();
    }

    /**
     * Reloading the package replaces the container item, which runs onPackageModelDcItemChange and
     * so reinitFunctional. The protocol button is then recomputed from the saved signatories.
     */
    @Subscribe
    public void onAfterCommitChanges(AfterCommitChangesEvent event) {
        docPackageModelDl.load();
        initSigningProtocolButton();
    }

    /**
     * Binds the report print action and enables it only when the package has signatories and every
     * latest one is SIGNED. For example, two latest signers both SIGNED plus an older rejected one
     * with latest false gives enabled. If the list is non-empty but no signatory is latest,
     * allMatch on the empty stream gives true.
     */
    private void initSigningProtocolButton() {
        signingProtocolButton.setAction(new EditorPrintFormAction(this, "report"));
        boolean enabled = getEditedEntity().getSignatories() != null && !getEditedEntity().getSignatories().isEmpty();
        enabled = enabled && getEditedEntity().getSignatories().stream()
                .filter(Signatory::getLatest)
                .allMatch(signatory -> SignerStatus.SIGNED.equals(signatory.getStatus()));
        signingProtocolButton.setEnabled(enabled);
    }

    /**
     * Rebuilds the process buttons from the transitions the service allows for the current
     * package.
     */
    private void initProcessButtons() {
        // Old buttons are found by the "transition_" id prefix and removed first, so repeated
        // calls do not pile up duplicates.
        editActions.getComponents().stream()
                .filter(c -> c.getId() != null)
                .map(Component::getId)
                .filter(t -> t.startsWith("transition_"))
                .forEach(t -> editActions.remove(editActions.getComponent(t)));
        List<TransitionInfo> states = docPackageProcessService.getAllowedStates(getEditedEntity());
        states.forEach(state -> {
            Button button = uiComponents.create(Button.class);
            // A success transition gets the "friendly" style and a failure transition gets
            // "danger"; any other transition keeps the default look.
            if (state.isSuccess()) {
                button.setStyleName("friendly");
            } else if (state.isNotSuccess()) {
                button.setStyleName("danger");
            }
            // A button with isShowButton false is still created and added, only hidden.
            button.setVisible(state.isShowButton());
            button.setId("transition_" + state.getName());
            button.setCaption(state.getLabel());
            // The comment is cleared at the start of each click, so text entered for an earlier
            // transition is not saved with this one.
            button.addClickListener(clickEvent -> {
                getEditedEntity().setComment(null);
                // A transition that needs a comment opens a required multi-line input. OK stores
                // the comment and runs the transition; Cancel leaves the comment null and does
                // nothing more.
                if (state.isNeedComment()) {
                    dialogs.createInputDialog(this)
                            .withHeight("auto")
                            .withCaption(messages.getMessage(getClass(), "inputComment"))
                            .withParameters(InputParameter.stringParameter("comment")
                                    .withField(() -> {
                                        ResizableTextArea textArea = uiComponents.create(ResizableTextArea.class);
                                        textArea.setResizableDirection(ResizableTextArea.ResizeDirection.NONE);
                                        textArea.setRequired(true);
                                        textArea.setWidth("100%");
                                        textArea.setRows(5);
                                        textArea.setWordWrap(true);
                                        CommonUtils.initAutoResizer(textArea);
                                        return textArea;
                                    })
                                    .withCaption(messages.getMessage(getClass(), "comment"))
                                    .withRequired(true))
                            .withActions(DialogActions.OK_CANCEL)
                            .withCloseListener(closeEvent -> {
                                if (closeEvent.getCloseAction().equals(InputDialog.INPUT_DIALOG_OK_ACTION)) {
                                    getEditedEntity().setComment(closeEvent.getValue("comment"));
                                    doProcessTransition(state.getName());
                                }
                            })
                            .show();
                } else {
                    doProcessTransition(state.getName());
                }
            });
            editActions.add(button);
        });
    }

    /**
     * Loads both signer lists for this package id and sets up the copy-link button.
     */
    @Subscribe
    private void onBeforeShow(BeforeShowEvent event) {
        signersHistoryDl.setParameter("packageId", getEditedEntity().getId());
        signersHistoryDl.load();
        signersDl.setParameter("packageId", getEditedEntity().getId());
        signersDl.load();
        // The clipboard extension is applied to the underlying Vaadin button, so clicking it
        // copies the editor's URL in the browser; copyDeepLink only shows the notice.
        JSClipboard clipboard = new JSClipboard();
        urlRouting.getRouteGenerator().getEditorRoute(getEditedEntity());
        clipboard.setText(urlRouting.getRouteGenerator().getEditorRoute(getEditedEntity()));
        clipboard.apply(directLinkBtn.unwrap(com.vaadin.ui.Button.class));

        // Only saved packages get the importance image in the action bar.
        EntityStates entityStates = (EntityStates) getBeanLocator().get("cuba_EntityStates");
        if (!entityStates.isNew(getEditedEntity())) {
            editActions.add(CommonUtils.createImportantImage(getEditedEntity()));
        }
    }

    /**
     * Stores the transition for onBeforeCommit and starts commit-and-close. The name must be set
     * before the commit, because onBeforeCommit reads it.
     */
    private void doProcessTransition(String transitionName) {
        this.transitionName = transitionName;
        closeWithCommit();
    }

    /**
     * Sets row styles, the relation-type caption and the remove rule for the direct links table.
     */
    private void initDirectLinks() {
        // A null property means the whole row is being styled. A mandatory relation takes
        // precedence over a free one, and other rows get no extra style.
        directLinksTable.setStyleProvider((entity, property) -> {
            if (property == null) {
                if (Boolean.TRUE.equals(entity.getMandatory())) {
                    return "mandatory-relation";
                } else if (Boolean.TRUE.equals(entity.getIsFree())) {
                    return "free-relation";
                }
            }
            return null;
        });
        // Plural relations get the pluralLbl suffix appended to the relation type name.
        directLinksTable.addGeneratedColumn("relationType", entity -> {
            Label<String> label = uiComponents.create(Label.TYPE_STRING);
            if (Boolean.TRUE.equals(entity.getPlural())) {
                label.setValue(entity.getRelationType().getName() + messages.getMessage(getClass(), "pluralLbl"));
            } else {
                label.setValue(entity.getRelationType().getName());
            }
            return label;
        });

        // Links can be removed only when the selection is non-empty and every selected link is
        // free. One non-free link in the selection disables the action.
        directLinksTableRemove.addEnabledRule(() -> {
            Set<PackageRelation> selected = directLinksTable.getSelected();
            if (!selected.isEmpty()) {
                Optional<PackageRelation> optional = selected.stream()
                        .filter(e -> !Boolean.TRUE.equals(e.getIsFree()))
                        .findFirst();
                return !optional.isPresent();
            }
            return false;
        });
    }

    /**
     * Package types use the generic search over the PackageType meta-class, with no custom query.
     */
    private void initPkgTypeFieldSearchExecutor() {
        CommonUtils.getSearch(pkgTypeField, 500, metadata.getClassNN(PackageType.class));
    }

    private void initOperationTypeFieldSearchExecutor() {
        // The package type id is concatenated into the query text while only "name" is bound as a
        // parameter, so the query depends on the package type chosen at the moment of the call. It
        // is rebuilt from applyAttributeOptions each time the options are reapplied; a package
        // without a type yet (a new one, one prepared from Diadoc) gets it once a type is chosen.
        if (getEditedEntity().getPkgType() == null) {
            return;
        }
        String query = "select t from eademo_PackageType e LEFT JOIN e.allowedOperationTypes t where e.id='" +
                getEditedEntity().getPkgType().getId() +
                "' and t.name like :name";
        Set<String> params = new HashSet<>();
        params.add("name");
        CommonUtils.getSearch(operationTypeField, 500, metadata.getClassNN(OperationType.class), query, params);
    }

    /**
     * Matches the typed text against either the contractor name or the inn, binding both
     * parameters. The custom, supplier, recipient and contractor fields use it.
     */
    private void initContractorFieldSearchExecutor(SuggestionPickerField field) {
        String query = "select e from eademo_Contractor e where e.name like :name or e.inn like :inn";
        Set<String> params = new HashSet<>();
        params.add("name");
        params.add("inn");
        CommonUtils.getSearch(field, 500, metadata.getClassNN(Contractor.class), query, params);
    }

    /**
     * Accounts are matched by the num attribute only.
     */
    private void initAccountFieldSearchExecutor() {
        String query = "select e from eademo_Account e where e.num like :num";
        Set<String> params = new HashSet<>();
        params.add("num");
        CommonUtils.getSearch(accountField, 500, metadata.getClassNN(Account.class), query, params);
    }

    /**
     * Builds the user cell of a status history row from the record's user and substituted user.
     */
    public Component generateRecordUserCell(DocPackageStatusRecord record) {
        Label<String> label = uiComponents.create(Label.TYPE_STRING);
        label.setValue(CommonUtils.getUserForHistoryRecord(record.getUser(), record.getSubstitutedUser()));
        return label;
    }

    /**
     * The lookup writes the chosen contractor back into customField. MessageOptions tells the
     * browser which role ("custom") it is picking for.
     */
    @Subscribe("customField.lookup")
    private void onCustomFieldLookupActionPerformed(Action.ActionPerformedEvent event) {
        ContractorBrowse contractorBrowse = (ContractorBrowse)
                screenBuilders.lookup(customField)
                        .withScreenClass(ContractorBrowse.class)
                        .withOpenMode(OpenMode.DIALOG)
                        .withOptions(new MessageOptions("custom"))
                        .build();
        contractorBrowse.show();
    }

    /**
     * Same as the custom lookup, tagged "supplier" and writing into supplierField.
     */
    @Subscribe("supplierField.lookup")
    private void onSupplierFieldLookupActionPerformed(Action.ActionPerformedEvent event) {
        ContractorBrowse contractorBrowse = (ContractorBrowse)
                screenBuilders.lookup(supplierField)
                        .withScreenClass(ContractorBrowse.class)
                        .withOpenMode(OpenMode.DIALOG)
                        .withOptions(new MessageOptions("supplier"))
                        .build();
        contractorBrowse.show();
    }

    /**
     * Same pattern, tagged "recipient" and writing into recipientField.
     */
    @Subscribe("recipientField.lookup")
    private void onRecipientFieldLookupActionPerformed(Action.ActionPerformedEvent event) {
        ContractorBrowse contractorBrowse = (ContractorBrowse)
                screenBuilders.lookup(recipientField)
                        .withScreenClass(ContractorBrowse.class)
                        .withOpenMode(OpenMode.DIALOG)
                        .withOptions(new MessageOptions("recipient"))
                        .build();
        contractorBrowse.show();
    }

    /**
     * Currency lookup in a dialog, tagged "currency", returning into currencyField.
     */
    @Subscribe("currencyField.lookup")
    private void onCurrencyFieldLookupActionPerformed(Action.ActionPerformedEvent event) {
        CurrencyBrowse currencyBrowse = (CurrencyBrowse)
                screenBuilders.lookup(currencyField)
                        .withScreenClass(CurrencyBrowse.class)
                        .withOpenMode(OpenMode.DIALOG)
                        .withOptions(new MessageOptions("currency"))
                        .build();
        currencyBrowse.show();
    }

    /**
     * Limits the operation type browser to the types allowed for the current package type. It
     * reloads that package type with the "edit" view to read the allowed list, so it expects a
     * package type to be chosen first.
     */
    @Subscribe("operationTypeField.lookup")
    public void onOperationTypeFieldLookup(Action.ActionPerformedEvent event) {
        OperationTypeBrowse browse = (OperationTypeBrowse) screenBuilders
                .lookup(operationTypeField)
                .withScreenClass(OperationTypeBrowse.class)
                .withOpenMode(OpenMode.DIALOG)
                .build();
        PackageType packageType = dataManager.reload(getEditedEntity().getPkgType(), "edit");
        List<OperationType> operationTypes = packageType.getAllowedOperationTypes();
        List<UUID> allowedOperationTypes = new ArrayList<>();
        operationTypes.forEach(type -> allowedOperationTypes.add(type.getId()));
        browse.setAllowedOperations(allowedOperationTypes);
        browse.show();
    }

    /**
     * With no type chosen, the browser opens at once. If a type is already chosen, the user must
     * first confirm, because a new type triggers changePackageType, which rewrites attachments,
     * signers and links.
     */
    @Subscribe("pkgTypeField.lookup")
    public void onPkgTypeFieldLookup(Action.ActionPerformedEvent event) {
        if (getEditedEntity().getPkgType() == null) {
            showPkgTypeBrowser();
            return;
        }

        dialogs.createOptionDialog()
                .withCaption(messages.getMainMessage("Dialog.attention"))
                .withMessage(messages.getMessage(getClass(), "Dialog.rewritePackageType"))
                .withActions(
                        new DialogAction(DialogAction.Type.YES, Action.Status.PRIMARY)
                                .withHandler(e -> showPkgTypeBrowser()),
                        new DialogAction(DialogAction.Type.NO)
                )
                .show();
    }

    /**
     * Opens the package type browser in a dialog; its choice goes into pkgTypeField.
     */
    private void showPkgTypeBrowser() {
        PackageTypeBrowse screen = (PackageTypeBrowse) screenBuilders
                .lookup(pkgTypeField)
                .withScreenClass(PackageTypeBrowse.class)
                .withOpenMode(OpenMode.DIALOG)
                .build();
        screen.show();
    }

    /**
     * Applies the per-attribute options from DocPackageService. Component ids are built from the
     * option name with the suffixes "Box", "GroupBox", "Table", "Btn" and "Field", and
     * getComponentNN fails when one is absent. So every option name needs matching components in
     * the descriptor.
     */
    private void applyAttributeOptions() {
        requiredPluralAttributes = new ArrayList<>();
        List<AttributeOption> options = docPackageService.getAttributeOptions(getEditedEntity());
        options.forEach(option -> {
            Component box = docPackageTabSheet.getComponentNN(option.getName() + "Box");
            // The whole box follows the option's visibility; the branches below handle visible and
            // hidden attributes differently.
            box.setVisible(option.isVisible());

            if (option.isVisible()) {
                if (option.isTable()) {
                    // A required table attribute is recorded for validateScreen, and its group box
                    // shows the required mark and is expanded.
                    if (option.isRequired()) {
                        requiredPluralAttributes.add(option.getName());
                        GroupBoxLayout groupBox = (GroupBoxLayout) docPackageTabSheet.getComponentNN(option.getName() + "GroupBox");
                        groupBox.setRequiredIndicatorVisible(true);
                        groupBox.setExpanded(true);
                    }
                    Table table = (Table) docPackageTabSheet.getComponentNN(option.getName() + "Table");
                    // Each table and its editing actions are enabled only when the option is
                    // enabled and the package's attributes are editable.
                    table.setEditable(option.isEnabled() && editableInfo.isAttributesEditable());
                    table.getActions().forEach(action -> {
                        if ("add".equals(action.getId()) || "create".equals(action.getId())) {
                            action.setEnabled(option.isEnabled() && editableInfo.isAttributesEditable());
                            // A non-plural table gets an extra enabled rule on add/create that
                            // keeps them disabled once one row exists. With 1 row, 1 < 1 is false.
                            if (action instanceof BaseAction && !option.isPlural()) {
                                ((BaseAction) action).addEnabledRule(() -> table.getItems().size() < 1);
                            }
                        }
                        if ("exclude".equals(action.getId()) || "remove".equals(action.getId())) {
                            action.setEnabled(option.isEnabled() && editableInfo.isAttributesEditable());
                        }
                        if ("multipleCreate".equals(action.getId())) {
                            action.setEnabled(option.isEnabled() && editableInfo.isAttributesEditable());
                        }
                    });
                } else if (option.isButton()) {
                    Button button1 = (Button) docPackageTabSheet.getComponentNN(option.getName() + "Btn");
                    button1.setEnabled(option.isEnabled() && editableInfo.isAttributesEditable());
                } else {
                    Field field1 = (Field) docPackageTabSheet.getComponentNN(option.getName() + "Field");
                    // Fields follow the same enabled-and-editable rule, and their required flag
                    // comes straight from the option.
                    boolean editable = option.isEnabled() && editableInfo.isAttributesEditable();
                    field1.setRequired(option.isRequired());
                    field1.setEditable(editable);
                    if (editable && field1 instanceof SuggestionPickerField) {
                        // The check is by field id, such as "accountField", while the switch below
                        // goes by option name, such as "account".
                        if (!specialSearchRulesFields.contains(field1.getId())) {
                            MetaClass metaClass = dispatch(option.getName());
                            CommonUtils.getSearch((SuggestionPickerField) field1, 500, metaClass);
                        } else {
                            switch (option.getName()) {
                                case "contractor":
                                case "recipient":
                                case "supplier":
                                case "custom":
                                    initContractorFieldSearchExecutor((SuggestionPickerField) field1);
                                    break;
                                case "operationType":
                                    // This rebuilds the query against the package type chosen now;
                                    // the method returns early when there is none.
                                    initOperationTypeFieldSearchExecutor();
                                    break;
                                case "account":
                                    initAccountFieldSearchExecutor();
                                    break;
                            }
                        }
                    }
                }
            } else {
                // Hiding a table attribute empties only the attributes and sapDocs tables: their
                // rows leave both the data context and the container.
                if (option.isTable()) {
                    if (option.getName().equals("attributes")) {
                        attributesDc.getMutableItems().forEach(e -> getScreenData().getDataContext().remove(e));
                        attributesDc.getMutableItems().clear();
                    } else if (option.getName().equals("sapDocs")) {
                        sapDocsDc.getMutableItems().forEach(e -> getScreenData().getDataContext().remove(e));
                        sapDocsDc.getMutableItems().clear();
                    }
                } else {
                    // A hidden plain attribute has its value cleared, so the saved package does
                    // not keep a value the user cannot see.
                    Field field1 = (Field) docPackageTabSheet.getComponentNN(option.getName() + "Field");
                    field1.setValue(null);
                }
            }
        });
        Field field = (Field) docPackageTabSheet.getComponentNN("statusField");
        field.setEditable(false);
        Field pkgTypeField = (Field) docPackageTabSheet.getComponentNN("pkgTypeField");
        pkgTypeField.setEditable(editableInfo.isAttributesEditable());
        pkgTypeField.setRequired(true);
        // The package type can be changed only when attributes are editable and the status is
        // DRAFT, INCOMPLETE or REJECTED. For example, an editable package in SIGNING status gets a
        // read-only type field.
        pkgTypeField.setEditable(editableInfo.isAttributesEditable() && (DocPackageState.DRAFT.equals(getEditedEntity().getStatus()) || DocPackageState.INCOMPLETE.equals(getEditedEntity().getStatus()) || DocPackageState.REJECTED.equals(getEditedEntity().getStatus())));

        Button button = (Button) docPackageTabSheet.getComponentNN("directLinkBtn");
        button.setEnabled(true);
    }

    /**
     * Does nothing for a null or empty URL. Otherwise the page opens in a new browser tab through
     * the "_blank" target.
     */
    public void openRFALinkInNewTab() {
        String url = getEditedEntity().getRfa();
        if (StringUtils.isEmpty(url)) return;
        Window window = getWindow();
        window.showWebPage(url, ParamsMap.of("target", "_blank"));
    }

    /**
     * Same as openRFALinkInNewTab, for the package's other stored link.
     */
    public void openDiadocLinkInNewTab() {
        String url = getEditedEntity().getDiadocLink();
        if (StringUtils.isEmpty(url)) return;
        Window window = getWindow();
        window.showWebPage(url, ParamsMap.of("target", "_blank"));
    }


    /**
     * Maps an option name to the entity searched by its suggestion field. "initiator" maps to
     * Employee and "sapAsset" to FixedAsset; any other name becomes "eademo_" plus the capitalised
     * name, so "currency" gives "eademo_Currency". getClassNN fails for a name with no such
     * entity.
     */
    private MetaClass dispatch(String fieldName) {
        switch (fieldName) {
            case "initiator":
                return metadata.getClassNN(Employee.class);
            case "sapAsset":
                return metadata.getClassNN(FixedAsset.class);
            default:
                return metadata.getClassNN(String.format("eademo_%s", StringUtils.capitalize(fieldName)));
        }
    }

    /**
     * Runs each time the container receives a package, at the first load and after every reload.
     * Options and buttons are recomputed before signersDc is refilled.
     */
    @Subscribe(id = "docPackageModelDc", target = Target.DATA_CONTAINER)
    private void onPackageModelDcItemChange(final InstanceContainer.ItemChangeEvent<DocPackageModel> event) {
        reinitFunctional();
        initSigningProtocolButton();
        if (getEditedEntity().getSignatories() == null) {
            return;
        }
        // Cleared first so a reload does not duplicate rows. Only latest signatories go back in.
        // When the package has no signatory list, the method returns before this and signersDc
        // keeps its rows.
        signersDc.getMutableItems().clear();
        getEditedEntity().getSignatories().forEach(signatory -> {
            if (signatory.getLatest()) {
                signersDc.getMutableItems().add(signatory);
            }
        });
    }

    /**
     * editableInfo must be fetched first, because the three calls after it read it.
     */
    private void reinitFunctional() {
        editableInfo = docPackageProcessService.getEditableInfo(getEditedEntity());
        applyAttributeOptions();
        initProcessButtons();
        initAllowedActions();
    }

    /**
     * Reacts to edits of single package attributes on the screen.
     */
    @Subscribe(id = "docPackageModelDc", target = Target.DATA_CONTAINER)
    private void onPackageModelDcItemPropertyChange(final InstanceContainer.ItemPropertyChangeEvent<DocPackageModel> event) {
        // No-op changes are ignored: the same non-null value set again, or null replaced by null.
        if (event.getPrevValue() != null && event.getPrevValue().equals(event.getValue())) {
            return;
        }
        if (event.getPrevValue() == null && event.getValue() == null) {
            return;
        }
        String changedProperty = event.getProperty();
        // A new package type restructures the package. Its call to setOperationType can fire this
        // listener again for "operationType".
        if ("pkgType".equals(changedProperty)) {
            changePackageType((PackageType) event.getValue());
        }
        // These three attributes affect the options the service returns, so the whole screen state
        // is recomputed.
        if ("contractType".equals(changedProperty) || "operationType".equals(changedProperty) || "department".equals(changedProperty)) {
            reinitFunctional();
        }
        // Clearing the initiator changes nothing. Setting one moves the department to the
        // initiator's main department, and, if any signer is marked copyable, offers to make the
        // initiator that signer.
        if ("initiator".equals(changedProperty)) {
            if (event.getValue() == null) return;
            updateDepartment(getEditedEntity());
            Optional<Signatory> optional = CommonUtils.collectionAsStream(signersDc.getItems())
                    .filter(signatory -> signatory.getCanBeCopied() != null)
                    .filter(Signatory::getCanBeCopied)
                    .findAny();
            if (optional.isPresent()) {
                dialogs.createOptionDialog(Dialogs.MessageType.WARNING)
                        .withMessage(messages.getMessage(getClass(), "fillSigners"))
                        .withActions(
                                new DialogAction(DialogAction.Type.YES)
                                        .withHandler(e -> replaceSignaturesWithInitiator()),
                                new DialogAction(DialogAction.Type.NO)
                        )
                        .show();
            }
        }
    }

    /**
     * Takes a package freshly prepared by the service for the new type and moves its template
     * parts into the edited package. Attachments and signers are added only for types not already
     * present. For example, if attachments of types X and Y exist and the template has Y and Z,
     * only Z is added.
     */
    private void changePackageType(PackageType newPackageType) {
        DocPackageModel packageModel = docPackageService.prepareDocPackage(newPackageType);
        packageModel.getAttachments().forEach(attachment -> {
            List<PackageAttachment> items = attachmentsDc.getMutableItems();
            if (items.stream().noneMatch(item -> item.getType().equals(attachment.getType()))) {
                attachment.setDocPackageModel(getEditedEntity());
                // The instance returned by merge, the one the data context tracks, is what goes
                // into the container.
                items.add(getScreenData().getDataContext().merge(attachment));
            }
        });
        packageModel.getSignatories().forEach(signatory -> {
            List<Signatory> items = signersDc.getMutableItems();
            if (items.stream().noneMatch(item -> item.getSignerType().equals(signatory.getSignerType()))) {
                signatory.setDocPackageModel(getEditedEntity());
                items.add(getScreenData().getDataContext().merge(signatory));
            }
        });
        //  удаляем связи без дочернего пакета
        //  все остальные преобразуем к типу "множественная, свободная"
        List<PackageRelation> directLinks = directLinksDc.getMutableItems();
        // Links without a child are collected first and then removed, so the list is not changed
        // while it is being streamed.
        List<PackageRelation> emptyLinks = directLinks.stream()
                .filter(l -> l.getChild() == null).collect(Collectors.toList());
        // Removed from the data context as well as from the container.
        emptyLinks.forEach(link -> getScreenData().getDataContext().remove(link));
        directLinks.removeAll(emptyLinks);
        directLinks.forEach(link -> {
            link.setMandatory(false);
            link.setPlural(true);
            link.setCanBeHead(false);
            link.setIsFree(true);
        });

        // Links from the template are re-parented to the edited package and merged in after the
        // kept links were converted.
        List<PackageRelation> newLinks = packageModel.getDirectLinks();
        newLinks.forEach(link -> {
            link.setParent(getEditedEntity());
            directLinks.add(getScreenData().getDataContext().merge(link));
        });

        // The operation type is taken from the template. Copyable signers are then given the
        // initiator, and the options are recomputed for the new type.
        getEditedEntity().setOperationType(packageModel.getOperationType());
        replaceSignaturesWithInitiator();
        reinitFunctional();
    }

    /**
     * Reloads the initiator with the "department-info" view. The package department changes only
     * when the initiator has a main department that is not deleted; otherwise the current
     * department stays.
     */
    private void updateDepartment(DocPackageModel model) {
        Employee initiator = model.getInitiator();
        if (initiator != null) {
            Employee employee = dataManager.reload(initiator, "department-info");
            if (employee.getMainDepartment() != null && !employee.getMainDepartment().isDeleted()) {
                model.setDepartment(employee.getMainDepartment());
            }
        }
    }

    /**
     * Every signer flagged canBeCopied gets the current initiator as its employee. A null
     * initiator leaves those signers with a null employee.
     */
    private void replaceSignaturesWithInitiator() {
        Employee initiator = getEditedEntity().getInitiator();
        List<Signatory> signatories = signersDc.getMutableItems();
        CommonUtils.collectionAsStream(signatories)
                .filter(s -> Boolean.TRUE.equals(s.getCanBeCopied()))
                .forEach(signatory -> {
                    signatory.setEmployee(initiator);
                });
    }

    /**
     * Runs when the current row of the direct links container changes and recomputes the package's
     * parent from it.
     */
    @Subscribe(id = "directLinksDc", target = Target.DATA_CONTAINER)
    public void onDirectLinksDcItemChange(InstanceContainer.ItemChangeEvent<PackageRelation> event) {
        PackageRelation packageRelation = event.getItem();
        refreshParent(packageRelation);
    }

    /**
     * Applies editableInfo and the user's roles to table actions, the tax box, the copy button,
     * the generated status columns, the security tab and the sign and reject buttons.
     */
    private void initAllowedActions() {
        directLinksTable.getAction("addPackage").setEnabled(editableInfo.isAttributesEditable());
        directLinksTable.getAction("addByLink").setEnabled(editableInfo.isAttributesEditable());
        directLinksTable.getAction("remove").setEnabled(editableInfo.isAttributesEditable());
        attachmentsTable.getAction("remove").setEnabled(editableInfo.isAttributesEditable());
        attachmentsTable.getAction("create").setEnabled(editableInfo.isAttributesEditable());
        relatedAttachmentsTable.getAction("remove").setEnabled(editableInfo.isAttributesEditable());
        relatedAttachmentsTable.getAction("addRelatedAttachment").setEnabled(editableInfo.isAttributesEditable());
        relatedAttachmentsTable.getAction("addByLink").setEnabled(editableInfo.isAttributesEditable());


        signersTable.getAction("remove").setEnabled(editableInfo.isAttributesEditable());
        signersTable.getAction("create").setEnabled(editableInfo.isAttributesEditable());

        // The tax control box is shown only to users with the TaxSpecialist role, checked for the
        // current or substituted user.
        taxControlBox.setVisible(
                UserUtils.hasRoles(userSessionSource.getUserSession().getCurrentOrSubstitutedUser(),
                        "TaxSpecialist")
        );

        Field field = (Field) taxControl.getComponentNN("taxControlStatusField");
        field.setEditable(editableInfo.isTaxAttributesEditable());
        // Copying is offered only for saved packages and only to users holding the Initiator role.
        copyFromThat.setVisible(
                !PersistenceHelper.isNew(getEditedEntity()) && UserUtils.hasRoles(userSessionSource.getUserSession().getCurrentOrSubstitutedUser(),
                        "Initiator")
        );

        // Each archiving status cell is a lookup bound to its row. It is editable per editableInfo
        // at the time the cell is generated, and each change is written straight to the
        // attachment.
        attachmentsTable.addGeneratedColumn("archivingStatus", entity -> {
            LookupField<ArchivingStatus> lookupField = uiComponents.create(LookupField.class);
            lookupField.setOptionsEnum(ArchivingStatus.class);
            lookupField.setEditable(editableInfo.isAttachmentArchiveStatusEditable());
            lookupField.setValue(entity.getArchivingStatus());
            lookupField.addValueChangeListener(value -> entity.setArchivingStatus(value.getValue()));
            return lookupField;
        });

        // Same pattern for the attachment status, editable per isAttachmentStatusEditable.
        attachmentsTable.addGeneratedColumn("status", entity -> {
            LookupField<AttachmentStatus> lookupField = uiComponents.create(LookupField.class);
            lookupField.setOptionsEnum(AttachmentStatus.class);
            lookupField.setEditable(editableInfo.isAttachmentStatusEditable());
            lookupField.setValue(entity.getStatus());
            lookupField.addValueChangeListener(value -> entity.setStatus(value.getValue()));
            return lookupField;
        });

        // The null check on the tab lets later calls pass after the tab has been removed.
        if (!UserUtils.hasRoles(userSessionSource.getUserSession().getCurrentOrSubstitutedUser(),
                "SecurityAdmin") && docPackageTabSheet.getTab("securityTab") != null) {
            docPackageTabSheet.removeTab("securityTab");
        }
        // userIsSigner matches signers by the current or substituted user. unsignedExist is true
        // if at least one of that user's signers is still UNSIGNED.
        boolean userIsSigner = signersDc.getItems().stream().anyMatch(this::userIsSigner);
        boolean unsignedExist = signersDc.getItems().stream()
                .anyMatch(s -> userIsSigner(s) && SignerStatus.UNSIGNED.equals(s.getStatus()));
        // Warns a user who is a signer of a package in SIGNING when editableInfo does not allow
        // them to change signer status.
        boolean showWarningNotification = userIsSigner && DocPackageState.SIGNING.equals(getEditedEntity().getStatus()) && !editableInfo.isSignerStatusEditable();
        boolean canSign = userIsSigner && editableInfo.isSignerStatusEditable();
        if (showWarningNotification) {
            notifications.create(Notifications.NotificationType.WARNING)
                    .withCaption(messages.getMessage(getClass(), "noSignerRole"))
                    .show();
        }
        // Both buttons are visible when the user may sign, and enabled only while an unsigned
        // signer of theirs remains. For example, once all of their signers are SIGNED, the buttons
        // stay visible but disabled.
        signButton.setVisible(canSign);
        rejectButton.setVisible(canSign);
        signButton.setEnabled(canSign && unsignedExist);
        rejectButton.setEnabled(canSign && unsignedExist);
    }

    /**
     * Runs only for a newly created package, before it is shown.
     */
    @Subscribe
    protected void initOnEntityInit(final InitEntityEvent<DocPackageModel> event) {
        initDocPackage(event.getEntity());
    }

    /**
     * Previews the first selected attachment and clears the related-attachments selection, so only
     * one table drives the preview. That clearing fires the other handler with no selection, which
     * updates only its action.
     */
    @Subscribe(id = "attachmentsTable")
    private void onAttachmentsTableSelection(final Table.SelectionEvent<PackageAttachment> event) {
        PackageAttachment selected = event.getSelected().iterator().hasNext()
                ? event.getSelected().iterator().next()
                : null;
        if (selected != null) {
            updatePreviewFragment(selected);
            relatedAttachmentsTable.setSelected((RelatedAttachmentRelation) null);
        }
        // Copying needs a selection and editable attributes.
        copyAttachment.setEnabled(selected != null && editableInfo.isAttributesEditable());
        // Adding to a basket is enabled for a selected VERIFIED attachment when attachment status
        // is not editable and basket adding is allowed. It is visible whenever something is
        // selected and basket adding is allowed.
        attachmentsTable.getAction("addToBasket").setEnabled(selected != null &&
                !editableInfo.isAttachmentStatusEditable() &&
                editableInfo.isAddAttachmentsToBasketEditable() &&
                selected.getStatus().equals(AttachmentStatus.VERIFIED));
        attachmentsTable.getAction("addToBasket").setVisible(selected != null &&
                editableInfo.isAddAttachmentsToBasketEditable());
        // The paper location button is enabled and visible only when the selected attachment has a
        // paper document with a location.
        paperLocationBtn.setEnabled(selected != null && selected.getPaperDocument() != null && selected.getPaperDocument().getLocation() != null);
        paperLocationBtn.setVisible(selected != null && selected.getPaperDocument() != null && selected.getPaperDocument().getLocation() != null);
    }

    /**
     * A new attachment can be created only once a package type is chosen; otherwise the user gets
     * a warning instead of the editor.
     */
    @Subscribe(id = "attachmentsTable.create")
    public void onAttachmentsTableCreate(Action.ActionPerformedEvent event) {
        PackageType packageType = getEditedEntity().getPkgType();
        if (packageType != null) {
            Screen editor = screenBuilders.editor(attachmentsTable)
                    .newEntity()
                    .build();
            editor.show();
        }else{
            notifications.create()
                    .withType(Notifications.NotificationType.WARNING)
                    .withCaption(messages.getMainMessage("Dialog.attention"))
                    .withDescription(messages.getMessage(getClass(), "packageTypeBefore")).show();
        }
    }

    /**
     * The service copies the selected attachment. The copy is added to the attachments list and
     * merged into the data context, so it is saved with the package.
     */
    @Subscribe(id = "copyAttachment")
    public void onCopyAttachmentClick(Button.ClickEvent event) {
        PackageAttachment selectedPackageAttachment = attachmentsTable.getSingleSelected();
        PackageAttachment copied = docPackageService.copyAttachment(selectedPackageAttachment);
        List<PackageAttachment> attachments = attachmentsDc.getMutableItems();
        attachments.add(copied);
        getScreenData().getDataContext().merge(copied);
    }

    /**
     * After a commit-and-close of the attachment editor, the preview is redrawn for the same
     * attachment object.
     */
    @Subscribe(id = "attachmentsTable.edit")
    public void onAttachmentsTableEdit(Action.ActionPerformedEvent event) {
        PackageAttachment selectedPackageAttachment = attachmentsTable.getSingleSelected();
        Screen editor = screenBuilders.editor(attachmentsTable)
                .editEntity(selectedPackageAttachment)
                .build();
        editor.addAfterCloseListener(e -> {
            if (e.getCloseAction().equals(WINDOW_COMMIT_AND_CLOSE_ACTION)) {
                updatePreviewFragment(selectedPackageAttachment);
            }
        });
        editor.show();
    }

    @Subscribe("attachmentsTable.addToBasket")
    public void onAttachmentsTableAddToBasket(Action.ActionPerformedEvent event) {
        PackageAttachment selected = attachmentsTable.getSingleSelected();
        selectBasket(selected);
    }

    /**
     * Chooses a target basket by the user's basket count. With 0 the user gets a warning. With 1
     * the attachment goes there directly. With 2 or more a basket browser opens, limited to those
     * baskets, and each basket picked there is processed.
     */
    private void selectBasket(PackageAttachment attachment) {
        List<Basket> baskets = basketProcessService.getBasketsForUser();

        if (baskets.size() == 0) {
            notifications
                    .create()
                    .withType(Notifications.NotificationType.WARNING)
                    .withCaption(messages.getMessage(getClass(), "noBaskets"))
                    .show();
        }

        if (baskets.size() == 1) {
            Basket basket = baskets.get(0);
            checkAttachmentInBasket(attachment, basket);
        }

        if (baskets.size() > 1) {
            BasketBrowse browser = (BasketBrowse) screenBuilders.lookup(Basket.class, this)
                    .withScreenClass(BasketBrowse.class)
                    .withOpenMode(OpenMode.DIALOG)
                    .withSelectHandler(selectedBasket -> selectedBasket.forEach(b -> checkAttachmentInBasket(attachment, b)))
                    .build();
            baskets.forEach(b -> browser.addToIncluded(b.getId()));
            browser.show();
        }
    }

    /**
     * Checks, before adding, in this order: the attachment needs a file; an attachment already
     * linked to the basket is reported and skipped; an equal file already in the basket needs the
     * user's confirmation. Otherwise the attachment is added at once.
     */
    private void checkAttachmentInBasket(PackageAttachment attachment, Basket b) {
        FileDescriptor fileDescriptor = attachment.getFile();
        if (fileDescriptor == null) {
            notifications.create()
                    .withType(Notifications.NotificationType.TRAY)
                    .withPosition(Notifications.Position.BOTTOM_RIGHT)
                    .withCaption(messages.getMessage(getClass(), "emptyAttachment"))
                    .show();
            return;
        }

        // The basket is reloaded with the "edit" view so that its attachments are available for
        // the equal-file check.
        Basket basket = dataManager.reload(b, "edit");
        BasketAttachment ba = basketProcessService.getBasketAttachment(attachment, basket);

        if (ba != null) {
            notifications.create()
                    .withType(Notifications.NotificationType.TRAY)
                    .withCaption(String.format(messages.getMessage(getClass(), "attachmentAlreadyInBasket"),
                            attachment.getFile().getName(), getEditedEntity().getPkgNum()))
                    .show();
            return;
        }

        boolean isFileAlreadyInBasket = basketProcessService.hasEqualFile(attachment, basket.getAttachments());

        if (isFileAlreadyInBasket) {
            PackageAttachment reloaded = dataManager.reload(attachment, "fts");
            // Builds the file description as the file name followed by the number and the date
            // with no separator; a missing number or date adds nothing.
            String fileinfo = reloaded.getFile().getName() + (reloaded.getNumber() != null ? reloaded.getNumber() : "")
                    + (reloaded.getDate() != null ? reloaded.getDate().toString() : "");
            dialogs.createOptionDialog()
                    .withCaption(messages.getMainMessage("Dialog.attention"))
                    .withMessage(String.format(messages.getMessage(getClass(), "fileAlreadyInBasket"), fileinfo))
                    .withActions(
                            new DialogAction(DialogAction.Type.YES, Action.Status.PRIMARY)
                                    .withHandler(e -> addAttachmentToBasket(attachment, basket)),
                            new DialogAction(DialogAction.Type.NO)
                    )
                    .show();
        } else {
            addAttachmentToBasket(attachment, basket);
        }
    }

    /**
     * The service does the adding; the screen only reports success in a tray notice.
     */
    private void addAttachmentToBasket(PackageAttachment attachment, Basket basket) {
        basketProcessService.addAttachmentToBasket(attachment, basket);
        notifications.create()
                .withType(Notifications.NotificationType.TRAY)
                .withCaption(messages.getMessage(getClass(), "attachmentAdded")).show();
    }

    /**
     * Rebuilds the preview fragment on every call. A null attachment leaves an empty preview.
     */
    private void updatePreviewFragment(PackageAttachment packageAttachment) {
        attachmentPreview.removeAll();
        AttachmentPreviewScreen previewFragment = (AttachmentPreviewScreen) fragments.create(this, AttachmentPreviewScreen.class);
        attachmentPreview.add(previewFragment.getFragment());
        if (packageAttachment != null) {
            FileDescriptor file = packageAttachment.getFile();
            previewFragment.setFile(file);
        }
    }

    /**
     * Mirrors the attachments handler: previews the related attachment, clears the other table's
     * selection, and sets the basket action from the related attachment's status.
     */
    @Subscribe(id = "relatedAttachmentsTable")
    private void onRelatedAttachmentsTableSelection(final Table.SelectionEvent<RelatedAttachmentRelation> event) {
        RelatedAttachmentRelation selected = event.getSelected().iterator().hasNext()
                ? event.getSelected().iterator().next()
                : null;
        if (selected != null) {
            updatePreviewFragment(selected.getReleatedAttachment());
            attachmentsTable.setSelected((PackageAttachment) null);
        }
        relatedAttachmentsTable.getAction("addToBasket").setEnabled(selected != null &&
                !editableInfo.isAttachmentStatusEditable() &&
                editableInfo.isAddAttachmentsToBasketEditable() &&
                selected.getReleatedAttachment().getStatus().equals(AttachmentStatus.VERIFIED));
        relatedAttachmentsTable.getAction("addToBasket").setVisible(selected != null &&
                editableInfo.isAddAttachmentsToBasketEditable());
    }

    /**
     * Sends the attachment behind the selected relation, not the relation itself, to basket
     * selection.
     */
    @Subscribe("relatedAttachmentsTable.addToBasket")
    public void onRelatedAttachmentsTableAddToBasket(Action.ActionPerformedEvent event) {
        PackageAttachment selected = relatedAttachmentsTable.getSingleSelected().getReleatedAttachment();
        selectBasket(selected);
    }

    /**
     * Signs on behalf of the current user. It collects the signers that belong to the current or
     * substituted user and checks each one's warrant against its own package. One failed check
     * shows a warning and nothing is signed. Changes stay in memory until the package is saved.
     */
    @Subscribe(id = "signButton")
    private void onSignButtonClick(final Button.ClickEvent event) {
        List<Signatory> signatories = signersDc.getMutableItems().stream().filter(this::userIsSigner).collect(Collectors.toList());
        if (signatories.stream().anyMatch(s -> !securityWarrantService.checkSignatory(s.getDocPackageModel(), s))) {
            notifications.create()
                    .withPosition(Notifications.Position.MIDDLE_CENTER)
                    .withType(Notifications.NotificationType.WARNING)
                    .withCaption(messages.getMainMessage("noActiveWarrant"))
                    .show();
            return;
        }
        // Each signer is checked again against the edited package before it is marked; a failed
        // check shows the warning and skips only that signer.
        signatories.forEach(s -> {
            if (!securityWarrantService.checkSignatory(getEditedEntity(), s)) {
                notifications.create()
                        .withPosition(Notifications.Position.MIDDLE_CENTER)
                        .withType(Notifications.NotificationType.WARNING)
                        .withCaption(messages.getMainMessage("noActiveWarrant"))
                        .show();
                return;
            }

            s.setStatus(SignerStatus.SIGNED);

            // The same timestamp is used for the signer's date and for the comment text, formatted
            // as yyyy-MM-dd HH:mm:ss.
            LocalDateTime signDateTime = timeSource.now().toLocalDateTime();
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
            String commentText;
            // Compares the effective user with the logged-in user. Without substitution the
            // comment reads "<signedCaption> (<signer type>) <user>, <time>". With substitution it
            // reads "<signedCaption> (<signer type>) <user> <forCaption> <substituted user>,
            // <time>".
            if (userSessionSource.currentOrSubstitutedUserId().equals(userSessionSource.getUserSession().getUser().getId())) {
                commentText = String.format(messages.getMessage(getClass(), "signedCaption") + " (%s) %s, %s", s.getSignerType().getName(), userSessionSource.getUserSession().getUser().getName(), signDateTime.format(formatter));
            } else {
                commentText = String.format(messages.getMessage(getClass(), "signedCaption") + " (%s) %s " + messages.getMessage(getClass(), "forCaption") + " %s, %s", s.getSignerType().getName(), userSessionSource.getUserSession().getUser().getName(), userSessionSource.getUserSession().getSubstitutedUser().getName(), signDateTime.format(formatter));
            }
            s.setDate(signDateTime);
            s.setComment(commentText);
        });
        // Both buttons are disabled after signing, so the same signers are not signed twice on
        // this screen.
        signButton.setEnabled(false);
        rejectButton.setEnabled(false);
    }

    /**
     * Rejecting needs a comment. On OK every signer of the current user becomes REJECTED with that
     * comment and both buttons are disabled. On Cancel both buttons are enabled again.
     */
    @Subscribe(id = "rejectButton")
    private void onRejectButtonClick(final Button.ClickEvent event) {
        dialogs.createInputDialog(this)
                .withCaption(messages.getMessage(getClass(), "commentDialogCaption"))
                .withParameter(InputParameter.stringParameter("comment")
                        .withCaption(messages.getMessage(getClass(), "commentDialogInput"))
                        .withField(() -> {
                            TextArea textArea = uiComponents.create(TextArea.class);
                            textArea.setRequired(true);
                            textArea.setWidth("100%");
                            textArea.setRows(3);
                            textArea.setWordWrap(true);
                            return textArea;
                        }))
                .withActions(DialogActions.OK_CANCEL)
                .withCloseListener(closeEvent -> {
                    if (closeEvent.getCloseAction().equals(InputDialog.INPUT_DIALOG_OK_ACTION)) {
                        String commentText = closeEvent.getValue("comment");
                        signersDc.getMutableItems().stream().filter(this::userIsSigner).forEach(s -> {
                            s.setComment(commentText);
                            s.setStatus(SignerStatus.REJECTED);
                        });
                        rejectButton.setEnabled(false);
                        signButton.setEnabled(false);
                    } else {
                        rejectButton.setEnabled(true);
                        signButton.setEnabled(true);
                    }
                })
                .show();
    }

    /**
     * A signer without an employee cannot match. If the employee's user is not loaded, the
     * employee is reloaded with the "edit" view. The match uses the current or substituted user
     * id, so a substitute acts for the user they replace.
     */
    private boolean userIsSigner(Signatory signer) {
        if (signer.getEmployee() == null) {
            return false;
        }
        User user = signer.getEmployee().getUser();
        if (user == null) {
            Employee employee = dataManager.reload(signer.getEmployee(), "edit");
            user = employee.getUser();
        }
        return userSessionSource.currentOrSubstitutedUserId().equals(user.getId());
    }

    /**
     * Prepares a new package. With a preset initiator it only fills a missing department from that
     * initiator's main department and returns, so the status default and the button hiding below
     * are skipped.
     */
    private void initDocPackage(DocPackageModel docPackageModel) {
        if (docPackageModel.getInitiator() != null) {
            if (docPackageModel.getDepartment() == null) {
                Employee employee = dataManager.reload(docPackageModel.getInitiator(), "edit");
                docPackageModel.setDepartment(employee.getMainDepartment());
            }
            return;
        }

        // Otherwise the initiator is the employee of the current or substituted user, if one
        // exists, and the department follows via updateDepartment.
        User user = userSessionSource.getUserSession().getCurrentOrSubstitutedUser();
        Employee employee = CommonUtils.getEmployeeByUser(user);
        if (employee != null) {
            docPackageModel.setInitiator(employee);
            updateDepartment(docPackageModel);
        }
        // The DRAFT default applies only when no status was set beforehand.
        if (docPackageModel.getStatus() == null) {
            docPackageModel.setStatus(DocPackageState.DRAFT);
        }

        directLinkBtn.setVisible(false);
    }

    /**
     * The service builds a copy of the package, which opens in its own editor in a new tab.
     */
    public void copyFromThat() {
        screenBuilders.editor(DocPackageModel.class, this)
                .editEntity(docPackageService.createCopyFrom(getEditedEntity()))
                .withLaunchMode(OpenMode.NEW_TAB)
                .build()
                .show();
    }

    /**
     * Only confirms to the user; the URL itself is copied by the clipboard extension attached in
     * onBeforeShow.
     */
    public void copyDeepLink(Component component) {
        notifications.create()
                .withPosition(Notifications.Position.BOTTOM_RIGHT)
                .withCaption(messages.getMessage(getClass(), "linkCopied"))
                .show();
    }

    /**
     * Serves download links in both attachment tables: a related-attachment row is resolved to its
     * attachment first.
     */
    public void fileDownloadLink(Entity item, String columnId) {
        PackageAttachment attachment;
        if (item instanceof PackageAttachment) {
            attachment = (PackageAttachment) item;
        } else {
            attachment = ((RelatedAttachmentRelation) item).getReleatedAttachment();
        }
        AppConfig.createExportDisplay(attachmentsTable.getFrame())
                .show(attachment.getFile());
    }

    /**
     * Searches other packages by the first selected attribute's id and value; each package picked
     * in the result becomes a direct link via addRelation. It needs at least one selected
     * attribute row.
     */
    @Subscribe("attributesTable.searchByAttribute")
    private void searchPackagesByAttribute(Action.ActionPerformedEvent event) {
        Set<DocPackageAttributeValue> tableSelected = attributesTable.getSelected();
        if (tableSelected == null) return;
        DocPackageModelSearchByAttr browser = (DocPackageModelSearchByAttr) screenBuilders.lookup(DocPackageModel.class, this)
                .withScreenClass(DocPackageModelSearchByAttr.class)
                .withOpenMode(OpenMode.DIALOG)
                .withSelectHandler(packages -> packages.forEach(this::addRelation))
                .build();
        DocPackageAttributeValue attributeValue = tableSelected.iterator().next();
        browser.setAttr(attributeValue.getAttrId());
        browser.setAttrValue(attributeValue.getAttrValue());
        browser.show();
    }

    /**
     * Creates a free, plural, non-mandatory link typed by the package's package type and merges it
     * into the data context. The first existing link of the same type decides what happens. An
     * empty slot takes the package as its child. A plural link lets the new link be added beside
     * it. A filled single link makes the user confirm replacing its child. If no link of that type
     * exists, the new link is added.
     */
    private void addRelation(DocPackageModel pkg) {
        PackageRelation relation = metadata.create(PackageRelation.class);
        relation.setRelationType(pkg.getPkgType());
        relation.setParent(getEditedEntity());
        relation.setChild(pkg);
        relation.setPlural(true);
        relation.setMandatory(false);
        relation.setIsFree(true);
        relation = getScreenData().getDataContext().merge(relation);

        List<PackageRelation> mutableItems = directLinksDc.getMutableItems();

        Optional<PackageRelation> first = mutableItems.stream()
                .filter(pr -> pkg.getPkgType().equals(pr.getRelationType()))
                .findFirst();
        if (first.isPresent()) {
            PackageRelation existRelation = first.get();
            if (existRelation.getChild() == null) {
                existRelation.setChild(pkg);
            } else if (Boolean.TRUE.equals(existRelation.getPlural())) {
                mutableItems.add(relation);
            } else {
                dialogs.createOptionDialog(Dialogs.MessageType.WARNING)
                        .withCaption(String.format(messages.getMessage(getClass(), "replaceDirectLinkCaption"), existRelation.getChild().getPkgNum(), relation.getChild().getPkgNum()))
                        .withMessage(String.format(messages.getMessage(getClass(), "replaceDirectLink"), existRelation.getChild().getPkgNum(), relation.getChild().getPkgNum()))
                        .withActions(
                                new DialogAction(DialogAction.Type.YES)
                                        .withHandler(e -> {
                                            existRelation.setChild(pkg);
                                        }),
                                new DialogAction(DialogAction.Type.NO)
                        )
                        .show();
            }
        } else {
            mutableItems.add(relation);
        }
    }

    /**
     * The direct links table opens the child package of the selected relation.
     */
    @Subscribe("directLinksTable.showPackage")
    protected void showPackageFromDirectLink(Action.ActionPerformedEvent event) {
        showPackage((Table) event.getComponent(), true);
    }

    /**
     * The inverse links table opens the parent package instead.
     */
    @Subscribe("inverseLinksTable.showPackage")
    protected void showPackageFromInverseLink(Action.ActionPerformedEvent event) {
        showPackage((Table) event.getComponent(), false);
    }

    /**
     * Reloads the chosen side of the first selected relation with the "edit" view and opens it in
     * a dialog editor.
     */
    private void showPackage(Table component, boolean isDirect) {
        PackageRelation packageRelation = (PackageRelation) component.getSelected().iterator().next();
        DocPackageModel docPackageModel = dataManager.reload(isDirect ? packageRelation.getChild() : packageRelation.getParent(), "edit");
        screenBuilders.editor(DocPackageModel.class, this)
                .editEntity(docPackageModel)
                .withLaunchMode(OpenMode.DIALOG)
                .build()
                .show();
    }

    /**
     * Opens the package that owns the selected related attachment, reloaded with the "edit" view.
     */
    @Subscribe(id = "relatedAttachmentsTable.openPackage")
    private void onOpenPackage(Action.ActionPerformedEvent event) {
        RelatedAttachmentRelation selected = (RelatedAttachmentRelation) relatedAttachmentsTable.getSelected().iterator().next();
        DocPackageModel docPackageModel = dataManager.reload(selected.getReleatedAttachment().getDocPackageModel(), "edit");
        screenBuilders.editor(DocPackageModel.class, this)
                .editEntity(docPackageModel)
                .withLaunchMode(OpenMode.DIALOG)
                .build()
                .show();
    }

    @Subscribe(id = "relatedAttachmentsTable.addRelatedAttachment")
    private void onAddRelatedAttachment(Action.ActionPerformedEvent event) {
        // Each attachment picked in the browser goes through addRelatedAttachment, which also
        // skips duplicates and attachments of this package.
        PackageAttachmentBrowse browser = (PackageAttachmentBrowse) screenBuilders.lookup(PackageAttachment.class, this)
                .withScreenClass(PackageAttachmentBrowse.class)
                .withOpenMode(OpenMode.DIALOG)
                .withSelectHandler(packages -> packages.forEach(this::addRelatedAttachment))
                .build();
        List<PackageAttachment> attachments = getEditedEntity().getAttachments();
        if (attachments != null) {
            attachments.forEach(a -> browser.addToExcludedIds(a.getId()));
        }
        // Attachments of this package are excluded from the browser. For existing relations, the
        // id of the related attachment is added to the excluded ids.
        relatedAttachmentsDc.getMutableItems().forEach(a -> browser.addToExcludedIds(a.getReleatedAttachment().getId()));
        browser.show();
    }

    @Subscribe(id = "relatedAttachmentsTable.addByLink")
    private void onAddRelatedAttachmentsByLink(Action.ActionPerformedEvent event) {
        // Asks for a link to an attachment; only OK passes the entered URL on.
        dialogs.createInputDialog(this)
                .withCaption(messages.getMessage(getClass(), "inputDirectAttachmentLink"))
                .withParameters(InputParameter.stringParameter("url")
                        .withCaption(messages.getMessage(getClass(), "directAttachmentLink"))
                        .withRequired(true))
                .withActions(DialogActions.OK_CANCEL)
                .withCloseListener(closeEvent -> {
                    if (closeEvent.getCloseAction().equals(InputDialog.INPUT_DIALOG_OK_ACTION)) {
                        addAttachmentByLink(closeEvent.getValue("url"));
                    }
                })
                .show();
    }

    /**
     * Gets the attachment id from the link. An unreadable link and an id with no stored attachment
     * give the same warning.
     */
    private void addAttachmentByLink(String link) {
        UUID entityIdFromLink = LinksHelper.getEntityIdFromLink(link);
        if (entityIdFromLink == null) {
            notifications.create().withType(Notifications.NotificationType.WARNING)
                    .withPosition(Notifications.Position.BOTTOM_RIGHT)
                    .withCaption(messages.getMessage(getClass(), "noAttachmentFound"))
                    .show();
            return;
        }
        Optional<PackageAttachment> model = dataManager.load(Id.of(entityIdFromLink, PackageAttachment.class))
                .optional();
        if (model.isPresent()) {
            addRelatedAttachment(model.get());
        } else {
            notifications.create().withType(Notifications.NotificationType.WARNING)
                    .withPosition(Notifications.Position.BOTTOM_RIGHT)
                    .withCaption(messages.getMessage(getClass(), "noAttachmentFound"))
                    .show();
        }
    }

    /**
     * Links an attachment of another package. An attachment already related here is ignored, and
     * so is one that belongs to this package after the reload. Only then is a new relation created
     * and added.
     */
    private void addRelatedAttachment(PackageAttachment packageAttachment) {
        UUID id = packageAttachment.getId();
        if (relatedAttachmentsDc.getDisconnectedItems().stream().anyMatch(r -> r.getReleatedAttachment().getId().equals(id))) {
            return;
        }
        packageAttachment = dataManager.reload(packageAttachment, "edit");
        if (packageAttachment.getDocPackageModel().getId().equals(getEditedEntity().getId())) {
            return;
        }
        RelatedAttachmentRelation attachmentRelation = metadata.create(RelatedAttachmentRelation.class);
        attachmentRelation.setRelatedPackage(getEditedEntity());
        attachmentRelation.setReleatedAttachment(packageAttachment);
        relatedAttachmentsDc.getMutableItems().add(attachmentRelation);
    }

    /**
     * Lets the user pick packages to link. The browser excludes this package and every package
     * already linked as a child.
     */
    @Subscribe("directLinksTable.addPackage")
    private void onAddPackage(Action.ActionPerformedEvent event) {
        DocPackageModelBrowse browser = (DocPackageModelBrowse) screenBuilders.lookup(DocPackageModel.class, this)
                .withScreenClass(DocPackageModelBrowse.class)
                .withOpenMode(OpenMode.DIALOG)
                .withSelectHandler(packages -> packages.forEach(this::addRelation))
                .build();

        DocPackageModel currentDocPackageModel = getEditedEntity();
        browser.addToExcludedIds(currentDocPackageModel.getId());

        List<PackageRelation> packageRelations = directLinksDc.getMutableItems();

        if (packageRelations.size() > 0) {
            for (PackageRelation packageRelation : packageRelations) {
                DocPackageModel childDocPackageModel = packageRelation.getChild();
                if (childDocPackageModel != null) {
                    browser.addToExcludedIds(childDocPackageModel.getId());
                }

            }
        }

        browser.show();
    }

    /**
     * Asks for a package link; on OK the entered URL goes to addPackageByLink.
     */
    @Subscribe("directLinksTable.addByLink")
    private void onAddRelatedPackageByLink(Action.ActionPerformedEvent event) {
        dialogs.createInputDialog(this).withCaption(messages.getMessage(getClass(), "inputDirectLink"))
                .withParameters(InputParameter.stringParameter("url")
                        .withCaption(messages.getMessage(getClass(), "directLink"))
                        .withRequired(true))
                .withActions(DialogActions.OK_CANCEL)
                .withCloseListener(closeEvent -> {
                    if (closeEvent.getCloseAction().equals(InputDialog.INPUT_DIALOG_OK_ACTION)) {
                        addPackageByLink(closeEvent.getValue("url"));
                    }
                })
                .show();
    }

    /**
     * The new signer is tied to this package beforehand. The editor uses this screen's data
     * context as parent, so the signer is saved with the package commit.
     */
    @Subscribe(id = "signersTable.create")
    private void onSignerAdd(Action.ActionPerformedEvent event) {
        Signatory signatory = metadata.create(Signatory.class);
        signatory.setDocPackageModel(getEditedEntity());
        screenBuilders.editor(signersTable).
                newEntity(signatory)
                .withParentDataContext(getScreenData().getDataContext())
                .build().show();
    }

    /**
     * Editing also goes through the parent data context, so changes wait for the package commit.
     */
    @Subscribe(id = "signersTable.edit")
    private void onSignerEdit(Action.ActionPerformedEvent event) {
        Signatory signatory = signersTable.getSingleSelected();
        screenBuilders.editor(signersTable).
                editEntity(signatory)
                .withParentDataContext(getScreenData().getDataContext())
                .build().show();
    }

    /**
     * After confirmation, signers with no status or UNSIGNED are dropped from the list and the
     * data context. Others are kept as history: marked not latest and moved from signersDc to
     * signersHistoryDc. For example, removing one SIGNED and one UNSIGNED signer deletes the
     * second and moves the first to history.
     */
    @Subscribe(id = "signersTable.remove")
    private void onSignerRemove(Action.ActionPerformedEvent event) {
        Set<Signatory> selected = signersTable.getSelected();
        if (selected == null) return;

        dialogs.createOptionDialog()
                .withCaption(messages.getMainMessage("dialogs.Confirmation"))
                .withMessage(messages.getMainMessage("dialogs.Confirmation.Remove"))
                .withActions(new DialogAction(DialogAction.Type.YES)
                                .withHandler(e -> selected.forEach(signatory -> {
                                    if (signatory.getStatus() == null || SignerStatus.UNSIGNED.equals(signatory.getStatus())) {
                                        signersDc.getMutableItems().remove(signatory);
                                        getScreenData().getDataContext().remove(signatory);
                                    } else {
                                        signatory.setLatest(false);
                                        signersDc.getMutableItems().remove(signatory);
                                        signersHistoryDc.getMutableItems().add(signatory);
                                    }
                                })),
                        new DialogAction(DialogAction.Type.NO))
                .show();
    }


    /**
     * Resolves the link to a package loaded with the "browse" view and links it via addRelation;
     * an unreadable link and an unknown id give the same warning.
     */
    private void addPackageByLink(String link) {
        UUID entityIdFromLink = LinksHelper.getEntityIdFromLink(link);
        if (entityIdFromLink == null) {
            notifications.create().withType(Notifications.NotificationType.WARNING)
                    .withPosition(Notifications.Position.BOTTOM_RIGHT)
                    .withCaption(messages.getMessage(getClass(), "noPackageFound"))
                    .show();
            return;
        }
        Optional<DocPackageModel> model = dataManager.load(Id.of(entityIdFromLink, DocPackageModel.class))
                .view("browse")
                .optional();
        if (model.isPresent()) {
            addRelation(model.get());
        } else {
            notifications.create().withType(Notifications.NotificationType.WARNING)
                    .withPosition(Notifications.Position.BOTTOM_RIGHT)
                    .withCaption(messages.getMessage(getClass(), "noPackageFound"))
                    .show();
        }
    }

    /**
     * Opens the paper location editor for the selected attachment, or warns when it has no paper
     * document or location.
     */
    @Subscribe("paperLocationBtn")
    private void onPaperLocationBtnClick(Button.ClickEvent event) {
        PackageAttachment selected = attachmentsTable.getSingleSelected();
        if (selected == null || selected.getPaperDocument() == null || selected.getPaperDocument().getLocation() == null) {
            notifications.create(Notifications.NotificationType.WARNING)
                    .withCaption(messages.getMessage(getClass(), "paperNotExist"))
                    .show();
        } else {
            PaperLocation location = selected.getPaperDocument().getLocation();
            screenBuilders.editor(PaperLocation.class, this)
                    .editEntity(location)
                    .build()
                    .show();
        }
    }

    /**
     * Keeps parentPackage consistent with the head flags of the direct links. With no links the
     * parent is cleared. A relation just made head becomes the parent; if another head exists, the
     * user chooses: Yes moves the head flag and parent, No removes the flag from the new relation.
     */
    private void refreshParent(PackageRelation packageRelation) {
        DocPackageModel docPackageModel = getEditedEntity();
        List<PackageRelation> packageRelations = directLinksDc.getMutableItems();
        if (packageRelations.isEmpty()) {
            docPackageModel.setParentPackage(null);
        } else {
            if (packageRelation != null && Boolean.TRUE.equals(packageRelation.getHead())) {
                Optional<PackageRelation> currentHead = packageRelations.stream()
                        .filter(pr -> Boolean.TRUE.equals(pr.getHead()) && !pr.getId().equals(packageRelation.getId()))
                        .findFirst();
                if (currentHead.isPresent()) {
                    dialogs.createOptionDialog()
                            .withCaption(messages.getMainMessage("Dialog.attention"))
                            .withMessage(messages.getMessage(getClass(), "packageHasParent"))
                            .withActions(
                                    new DialogAction(DialogAction.Type.YES, Action.Status.PRIMARY)
                                            .withHandler(e -> {
                                                currentHead.get().setHead(false);
                                                docPackageModel.setParentPackage(packageRelation.getChild());
                                            }),
                                    new DialogAction(DialogAction.Type.NO)
                                            .withHandler(e -> packageRelation.setHead(false))
                            )
                            .show();
                } else {
                    docPackageModel.setParentPackage(packageRelation.getChild());
                }
            } else {
                // For a non-head relation the parent is cleared only when the current parent is
                // still a child of some link and no link is flagged head any more. For example,
                // when the head flag is removed from the only head link, to package X,
                // parentPackage becomes null.
                if (docPackageModel.getParentPackage() == null) return;
                Optional<PackageRelation> optional = packageRelations.stream()
                        .filter(pr -> docPackageModel.getParentPackage().equals(pr.getChild()))
                        .findFirst();
                Optional<PackageRelation> currHead = packageRelations.stream()
                        .filter(pr -> Boolean.TRUE.equals(pr.getHead()))
                        .findFirst();
                if (optional.isPresent() && !currHead.isPresent()) {
                    docPackageModel.setParentPackage(null);
                }
            }
        }
    }

    /**
     * Opens the bulk attribute screen for this package. On commit-and-close its values are added
     * to the attributes table and merged into the data context, so they are saved with the
     * package.
     */
    @Subscribe("attributesTable.multipleCreate")
    public void multipleInput(Action.ActionPerformedEvent event) {
        DocPackageMultipleAttributeCreate screen = (DocPackageMultipleAttributeCreate) screens.create(DocPackageMultipleAttributeCreate.class);
        screen.setDocPackageModel(getEditedEntity());
        screen.addAfterCloseListener(afterCloseEvent -> {
            DocPackageMultipleAttributeCreate otherScreen = (DocPackageMultipleAttributeCreate) afterCloseEvent.getScreen();
            if (afterCloseEvent.getCloseAction().equals(WINDOW_COMMIT_AND_CLOSE_ACTION)) {
                List<DocPackageAttributeValue> toSave = otherScreen.getToSave();
                attributesDc.getMutableItems().addAll(toSave);
                getScreenData().getDataContext().merge(toSave);
            }
        });
        screen.show();
    }

    /**
     * Builds the comment cell of a status history row: a styled label showing the record's
     * description.
     */
    public Component generateRecordComment(Entity entity) {
        Label label = uiComponents.create(Label.NAME);
        label.setStyleName("history-record-comment");
        label.setValue(((DocPackageStatusRecord) entity).getDescription());
        return label;
    }
}
