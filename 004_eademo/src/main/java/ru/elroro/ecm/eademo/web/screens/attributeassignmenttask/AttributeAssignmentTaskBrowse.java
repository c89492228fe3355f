/*
 * Lookup screen for attribute assignment tasks with two table actions and a selection rule.
 * Copying by sample asks the assignment service for a copy of a selected task and opens it in an
 * editor tab, while recall sends the whole selection to the service. Both paths reload the
 * collection loader afterwards so the table reflects the service's changes. A selection listener
 * enables the recall button only for waiting tasks.
 */
package ru.elroro.ecm.eademo.web.screens.attributeassignmenttask;

import com.telsaria.cuba.gui.ScreenBuilders;
import com.telsaria.cuba.gui.components.Action;
import com.telsaria.cuba.gui.components.Button;
import com.telsaria.cuba.gui.components.GroupTable;
import com.telsaria.cuba.gui.components.Table;
import com.telsaria.cuba.gui.model.CollectionLoader;
import com.telsaria.cuba.gui.screen.LoadDataBeforeShow;
import com.telsaria.cuba.gui.screen.LookupComponent;
import com.telsaria.cuba.gui.screen.OpenMode;
import com.telsaria.cuba.gui.screen.Screen;
import com.telsaria.cuba.gui.screen.StandardLookup;
import com.telsaria.cuba.gui.screen.Subscribe;
import com.telsaria.cuba.gui.screen.UiController;
import com.telsaria.cuba.gui.screen.UiDescriptor;

import java.util.Set;

import javax.inject.Inject;

import ru.elroro.ecm.eademo.entity.AttributeAssignmentTask;
import ru.elroro.ecm.eademo.entity.AttributeAssignmentsState;
import ru.elroro.ecm.eademo.service.assignment.AttributeAssignmentService;

@UiController("eademo_AttributeAssignmentTask.browse")
@UiDescriptor("attribute-assignment-task-browse.xml")
@LookupComponent("attributeAssignmentTasksTable")
@LoadDataBeforeShow
public class AttributeAssignmentTaskBrowse extends StandardLookup<AttributeAssignmentTask> {
    @Inject
    private ScreenBuilders screenBuilders;
    @Inject
    private AttributeAssignmentService assignmentService;
    @Inject
    private GroupTable<AttributeAssignmentTask> attributeAssignmentTasksTable;
    @Inject
    private CollectionLoader<AttributeAssignmentTask> attributeAssignmentTasksDl;
    @Inject
    private Button recallBtn;

    @Subscribe("attributeAssignmentTasksTable.bySample")
    private void onAttributeAssignmentTasksTableBySample(Action.ActionPerformedEvent event) {
        Set<AttributeAssignmentTask> selected = attributeAssignmentTasksTable.getSelected();
        // open a copy of the selected task as a new task and refresh the list afterwards
        Screen screen = screenBuilders.editor(AttributeAssignmentTask.class, this)
                .editEntity(assignmentService.createCopyFrom(selected.iterator().next()))
                .withLaunchMode(OpenMode.NEW_TAB)
                .build();
        // The list reloads only after the editor tab closes, because the copy is edited there
        // first; the reload runs however the editor is closed.
        screen.addAfterCloseListener(closeEvent -> attributeAssignmentTasksDl.load());
        screen.show();
    }

    @Subscribe("attributeAssignmentTasksTable.recall")
    private void onAttributeAssignmentTasksTableRecall(Action.ActionPerformedEvent event) {
        Set<AttributeAssignmentTask> selected = attributeAssignmentTasksTable.getSelected();
        assignmentService.recallTasks(selected);
        attributeAssignmentTasksDl.load();
    }

    @Subscribe("attributeAssignmentTasksTable")
    private void onAttributeAssignmentTasksTableSelection(Table.SelectionEvent<AttributeAssignmentTask> event) {
        // only tasks still waiting can be recalled
        recallBtn.setEnabled(event.getSelected().stream().allMatch(task -> AttributeAssignmentsState.WAIT.equals(task.getStatus())));
    }
}
