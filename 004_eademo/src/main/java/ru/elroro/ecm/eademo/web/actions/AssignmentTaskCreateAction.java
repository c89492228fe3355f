/*
 * List action for the selected document packages. When the assignment service accepts the
 * selection through canCreateRequest, it opens an assignment task editor in a new tab and hands it
 * the packages. Otherwise it asks the service for validation messages and shows them in a
 * humanized notification. The screen builders, the service and the messages bean are
 * field-injected.
 */
package ru.elroro.ecm.eademo.web.actions;

import com.telsaria.cuba.core.global.AppBeans;
import com.telsaria.cuba.core.global.Messages;
import com.telsaria.cuba.gui.ComponentsHelper;
import com.telsaria.cuba.gui.Notifications;
import com.telsaria.cuba.gui.ScreenBuilders;
import com.telsaria.cuba.gui.components.ActionType;
import com.telsaria.cuba.gui.components.Component;
import com.telsaria.cuba.gui.components.actions.ItemTrackingAction;
import com.telsaria.cuba.gui.screen.OpenMode;

import java.util.Set;
import java.util.StringJoiner;

import javax.inject.Inject;

import ru.elroro.ecm.eademo.entity.AttributeAssignmentTask;
import ru.elroro.ecm.eademo.entity.DocPackageModel;
import ru.elroro.ecm.eademo.service.assignment.AttributeAssignmentService;
import ru.elroro.ecm.eademo.service.assignment.ValidationResult;
import ru.elroro.ecm.eademo.web.screens.attributeassignmenttask.AttributeAssignmentTaskEdit;

@ActionType("attrAssign")
public class AssignmentTaskCreateAction extends ItemTrackingAction {

    @Inject
    private ScreenBuilders screenBuilders;
    @Inject
    private AttributeAssignmentService service;
    @Inject
    private Messages messages;


    public AssignmentTaskCreateAction(String id) {
        super(id);
        // Field injection happens after the constructor, so the caption's message bean is fetched
        // through AppBeans here rather than from the injected field.
        setCaption(AppBeans.get(Messages.class).getMessage(getClass(), "attrAssign"));

    }

    @Override
    public void actionPerform(Component component) {
        // Unchecked cast: the target's selected items are assumed to be DocPackageModel instances.
        Set<DocPackageModel> selected = (Set<DocPackageModel>) getTarget().getSelected();
        if (service.canCreateRequest(selected)){
            AttributeAssignmentTaskEdit screen = screenBuilders.editor(AttributeAssignmentTask.class, getTarget().getFrame().getFrameOwner())
                    .withScreenClass(AttributeAssignmentTaskEdit.class)
                    .withOpenMode(OpenMode.NEW_TAB)
                    .build();

            // The packages are passed after build and before show.
            screen.setForPackages(selected);
            screen.show();
        } else {
            ValidationResult validationResult = service.getValidationMessage(selected);
            // Messages are joined one per line, so the messages "A" and "B" become "A\nB".
            StringJoiner sj = new StringJoiner("\n");
            // With no messages, the description stays an empty string and only the caption is
            // shown.
            if (!validationResult.isEmpty()){
                validationResult.getResult().values().forEach(sj::add);
            }
            Notifications notifications = ComponentsHelper.getScreenContext(target).getNotifications();
            notifications.create()
                    .withType(Notifications.NotificationType.HUMANIZED)
                    .withCaption(messages.getMessage(getClass(), "cantCreateTask"))
                    .withDescription(sj.toString())
                    .show();
        }
    }
}
