/*
 * Lists document packages that wait for the current or substituted user's signature and lets that
 * user sign or reject the selected ones. Before each load the loader gets three parameters: the
 * user id, the unsigned signer status and the signing package state. Signing and rejecting both
 * start from the same set: the latest unsigned signatories of the selected packages that belong to
 * this user. Signing stops with a warning unless every one of them passes the warrant check. If
 * they all pass, it stamps and commits the signatories, moves each package on through the process
 * service and commits it, and shows a summary. Rejecting asks for a comment first. Both actions
 * disable the buttons and reload the list.
 */
package ru.elroro.ecm.eademo.web.screens.docpackagemodel;

import com.telsaria.cuba.core.global.DataManager;
import com.telsaria.cuba.core.global.Messages;
import com.telsaria.cuba.core.global.TimeSource;
import com.telsaria.cuba.core.global.UserSessionSource;
import com.telsaria.cuba.gui.Dialogs;
import com.telsaria.cuba.gui.Notifications;
import com.telsaria.cuba.gui.UiComponents;
import com.telsaria.cuba.gui.app.core.inputdialog.DialogActions;
import com.telsaria.cuba.gui.app.core.inputdialog.InputDialog;
import com.telsaria.cuba.gui.app.core.inputdialog.InputParameter;
import com.telsaria.cuba.gui.components.Button;
import com.telsaria.cuba.gui.components.ContentMode;
import com.telsaria.cuba.gui.components.GroupTable;
import com.telsaria.cuba.gui.components.Table;
import com.telsaria.cuba.gui.components.TextArea;
import com.telsaria.cuba.gui.model.CollectionLoader;
import com.telsaria.cuba.gui.screen.LoadDataBeforeShow;
import com.telsaria.cuba.gui.screen.LookupComponent;
import com.telsaria.cuba.gui.screen.StandardLookup;
import com.telsaria.cuba.gui.screen.Subscribe;
import com.telsaria.cuba.gui.screen.Target;
import com.telsaria.cuba.gui.screen.UiController;
import com.telsaria.cuba.gui.screen.UiDescriptor;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;

import ru.elroro.ecm.eademo.entity.DocPackageModel;
import ru.elroro.ecm.eademo.entity.DocPackageState;
import ru.elroro.ecm.eademo.entity.Signatory;
import ru.elroro.ecm.eademo.entity.SignerStatus;
import ru.elroro.ecm.eademo.service.SecurityWarrantService;
import ru.elroro.ecm.eademo.service.process.DocPackageProcessService;

@UiController("eademo_DocPackageModel.sign")
@UiDescriptor("doc-package-model-sign-browse.xml")
@LookupComponent("docPackageModelsTable")
@LoadDataBeforeShow
public class DocPackageModelSignBrowse extends StandardLookup<DocPackageModel> {
    @Inject
    private CollectionLoader<DocPackageModel> docPackageModelsDl;
    @Inject
    private GroupTable<DocPackageModel> docPackageModelsTable;
    @Inject
    private UserSessionSource userSessionSource;
    @Inject
    private TimeSource timeSource;
    @Inject
    private Messages messages;
    @Inject
    private Button rejectButton;
    @Inject
    private Button signButton;
    @Inject
    private Dialogs dialogs;
    @Inject
    private UiComponents uiComponents;
    @Inject
    private DataManager dataManager;
    @Inject
    private Notifications notifications;
    @Inject
    private DocPackageProcessService docPackageProcessService;
    @Inject
    private SecurityWarrantService securityWarrantService;

    @Subscribe(id = "docPackageModelsDl", target = Target.DATA_LOADER)
    private void onDocPackageModelsDlPreLoad(CollectionLoader.PreLoadEvent event) {
        docPackageModelsDl.setParameter("userId", userSessionSource.currentOrSubstitutedUserId());
        docPackageModelsDl.setParameter("status", SignerStatus.UNSIGNED.getId());
        docPackageModelsDl.setParameter("packageStatus", DocPackageState.SIGNING);
    }

    /**
     * Nothing is selected when the screen opens, so the buttons start disabled and only the
     * selection handler below turns them on.
     */
    @Subscribe
    private void onInit(InitEvent event) {
        rejectButton.setEnabled(false);
        signButton.setEnabled(false);
    }

    /**
     * Both buttons follow the selection together: one or more selected packages enable them and an
     * empty selection disables them.
     */
    @Subscribe("docPackageModelsTable")
    private void onDocPackageModelsTableSelection(Table.SelectionEvent<DocPackageModel> event) {
        if (!event.getSelected().isEmpty()) {
            rejectButton.setEnabled(true);
            signButton.setEnabled(true);
        } else {
            rejectButton.setEnabled(false);
            signButton.setEnabled(false);
        }
    }

    /**
     * The order of steps matters: the signatories are collected, then checked, and only then
     * changed and committed, so a failed check leaves everything untouched.
     */
    @Subscribe("signButton")
    private void onSignButtonClick(Button.ClickEvent event) {
        if (!checkUserRole())
            return;

        //Собираем для непроверенных подписантов для всех выбранных ППМ
        List<Signatory> signatories = docPackageModelsTable.getSelected().stream()
                .flatMap(docPackageModel -> docPackageModel.getSignatories().stream())
                .filter(signatory ->
                        signatory.getLatest() &&
                                signatory.getStatus().equals(SignerStatus.UNSIGNED) &&
                                userIsSigner(signatory)
                ).collect(Collectors.toList());

        //Проверяем, что для всех подписантов могут быть использованы доверенности
        if (signatories.stream().anyMatch(s -> !securityWarrantService.checkSignatory(s.getDocPackageModel(), s))) {
            // For example, if three signatories are collected and the second has no usable
            // warrant, none of the three is changed and no package is committed.
            notifications.create().withPosition(Notifications.Position.MIDDLE_CENTER)
                    .withType(Notifications.NotificationType.WARNING)
                    .withCaption(messages.getMainMessage("noActiveWarrant")).show();
            return;
        }

        //Добавляем всем подписантам статус, дату и комментарий (автоматический) - в ином случае не подписана ни одна ППМ
        signatories.forEach(signatory -> {
            signatory.setStatus(SignerStatus.SIGNED);
            // The time is read once per signatory, so signatories in one batch can get slightly
            // different dates, and the same value is used for both the date field and the comment.
            LocalDateTime signDateTime = timeSource.now().toLocalDateTime();
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
            final String commentText;
            // If the substituted id equals the session user's own id, the user is signing for
            // themselves and the comment has the form "<signedCaption> (signer type) user name,
            // yyyy-MM-dd HH:mm:ss".
            if (userSessionSource.currentOrSubstitutedUserId().equals(userSessionSource.getUserSession().getUser().getId())) {
                commentText = String.format(messages.getMessage(this.getClass(), "signedCaption") + " (%s) %s, %s",
                        signatory.getSignerType().getName(),
                        userSessionSource.getUserSession().getUser().getName(),
                        signDateTime.format(formatter));
            } else {
                // When acting for someone else, the comment names both people: the session user
                // first, then the forCaption text, then the substituted user.
                commentText = String.format(messages.getMessage(this.getClass(), "signedCaption") + " (%s) %s " + messages.getMessage(this.getClass(), "forCaption") + " %s, %s",
                        signatory.getSignerType().getName(),
                        userSessionSource.getUserSession().getUser().getName(),
                        userSessionSource.getUserSession().getSubstitutedUser().getName(),
                        signDateTime.format(formatter));
            }
            signatory.setDate(signDateTime);
            signatory.setComment(commentText);
        });

        // Each signatory is committed separately, before any package. These are the same objects
        // held by the selected packages, so the process service below sees the new SIGNED statuses
        // in memory.
        signatories.forEach(dataManager::commit);
        //собираем для ППМ новый процесс
        docPackageModelsTable.getSelected().forEach(m -> {
            // Every selected package gets a transition and is committed, including one where none
            // of the collected signatories belonged to it.
            m.setProcessTransition(docPackageProcessService.getNextStateIfPossible(m));
            dataManager.commit(m);
        });
        // The summary lists all selected packages, whether or not this user had a signatory on
        // each of them.
        showSuccessMessage(docPackageModelsTable.getSelected());
        signButton.setEnabled(false);
        rejectButton.setEnabled(false);
        // The reload runs the preload handler again with the same filter values.
        docPackageModelsDl.load();
    }

    @Subscribe("rejectButton")
    private void onRejectButtonClick(Button.ClickEvent event) {
        // The same gate as for signing: if it returns false, a warning has already been shown and
        // no dialog opens.
        if (!checkUserRole())
            return;

        // The comment field is a required three-row text area, so confirming the dialog needs a
        // comment. There is no warrant check on this path.
        dialogs.createInputDialog(this)
                .withCaption(messages.getMessage(this.getClass(), "commentDialogCaption"))
                .withParameter(InputParameter.stringParameter("comment")
                        .withCaption(messages.getMessage(this.getClass(), "commentDialogInput"))
                        .withField(() -> {
                                    TextArea textArea = uiComponents.create(TextArea.class);
                                    textArea.setRequired(true);
                                    textArea.setWidth("100%");
                                    textArea.setRows(3);
                                    textArea.setWordWrap(true);
                                    return textArea;
                                }
                        ))
                .withActions(DialogActions.OK_CANCEL)
                .withCloseListener(closeEvent -> {
                    // On OK, the filter used for signing picks out this user's latest unsigned
                    // signatories. Each one gets the comment and the REJECTED status and is
                    // committed on its own.
                    if (closeEvent.getCloseAction().equals(InputDialog.INPUT_DIALOG_OK_ACTION)) {
                        String commentText = (String) closeEvent.getValue("comment");
                        docPackageModelsTable.getSelected().stream()
                                .flatMap(d -> d.getSignatories().stream())
                                .filter(signatory -> signatory.getLatest() && signatory.getStatus().equals(SignerStatus.UNSIGNED) && userIsSigner(signatory))
                                .forEach(s -> {
                                    s.setComment(commentText);
                                    s.setStatus(SignerStatus.REJECTED);

                                    dataManager.commit(s);
                                });
                        rejectButton.setEnabled(false);
                        signButton.setEnabled(false);
                        // The packages are committed after their signatories, and their process
                        // transition is left as it is here.
                        docPackageModelsTable.getSelected().forEach(dataManager::commit);
                    } else {
                        // On cancel the selection is still there, so both buttons are turned back
                        // on.
                        rejectButton.setEnabled(true);
                        signButton.setEnabled(true);
                    }
                    // The list reloads on both OK and cancel.
                    docPackageModelsDl.load();
                })
                .show();
    }

    /**
     * Builds HTML: a header line, then each package number on its own line separated by <br>, then
     * a closing line, shown in a confirmation dialog in HTML content mode.
     */
    private void showSuccessMessage(Set<DocPackageModel> signedPackages) {
        StringBuilder message = new StringBuilder()
                .append(messages.getMessage(this.getClass(), "successMessage.packages"))
                .append("<br>");
        signedPackages.forEach(p -> message.append(p.getPkgNum()).append("<br>"));
        message.append(messages.getMessage(this.getClass(), "successMessage.signed"));

        dialogs.createMessageDialog(Dialogs.MessageType.CONFIRMATION)
                .withContentMode(ContentMode.HTML)
                .withMessage(message.toString())
                .show();
    }

    /**
     * Shared gate for both actions: a false result shows a warning and the calling handler returns
     * straight away.
     */
    private boolean checkUserRole() {
        //TODO: проверить, что у текущего пользователя есть роль "Подписант"
        boolean hasRole = true;
        if (!hasRole)
            notifications
                    .create(Notifications.NotificationType.WARNING)
                    .withCaption(messages.getMessage(this.getClass(), "noSignerRole"))
                    .show();
        return hasRole;
    }

    /**
     * Compares the current-or-substituted user, not the session user, so a substitute acts on the
     * substituted user's signatories.
     */
    private boolean userIsSigner(Signatory signer) {
        return userSessionSource.currentOrSubstitutedUserId().equals(signer.getEmployee().getUser().getId());
    }
}
