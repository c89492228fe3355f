/*
 * Employee editor that keeps exactly one department row marked as main and mirrors its department
 * into mainDepartmentField. Each row gets a generated checkbox that is stored in checkBoxMap.
 * Ticking a box, creating or editing a row in a child editor, and removing rows all lead to
 * onDepartmentChange. That method unticks the other main row, or calls checkMainDepartment to
 * promote a row when none is main. The isInCheckBoxValueListener flag stops the checkbox changes
 * made in code from calling back into onDepartmentChange. Init also sets up the user search field
 * and the form's shortcut listener through CommonUtils.
 */
package ru.elroro.ecm.eademo.web.screens.employee;

import com.telsaria.cuba.core.global.Metadata;
import com.telsaria.cuba.gui.ScreenBuilders;
import com.telsaria.cuba.gui.UiComponents;
import com.telsaria.cuba.gui.components.Action;
import com.telsaria.cuba.gui.components.CheckBox;
import com.telsaria.cuba.gui.components.Form;
import com.telsaria.cuba.gui.components.PickerField;
import com.telsaria.cuba.gui.components.SuggestionPickerField;
import com.telsaria.cuba.gui.components.Table;
import com.telsaria.cuba.gui.model.CollectionChangeType;
import com.telsaria.cuba.gui.model.CollectionPropertyContainer;
import com.telsaria.cuba.gui.screen.EditedEntityContainer;
import com.telsaria.cuba.gui.screen.LoadDataBeforeShow;
import com.telsaria.cuba.gui.screen.OpenMode;
import com.telsaria.cuba.gui.screen.Screen;
import com.telsaria.cuba.gui.screen.StandardEditor;
import com.telsaria.cuba.gui.screen.Subscribe;
import com.telsaria.cuba.gui.screen.UiController;
import com.telsaria.cuba.gui.screen.UiDescriptor;
import com.telsaria.cuba.security.entity.User;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import javax.inject.Inject;

import ru.elroro.ecm.eademo.entity.Department;
import ru.elroro.ecm.eademo.entity.Employee;
import ru.elroro.ecm.eademo.entity.EmployeeDepartment;
import ru.elroro.ecm.eademo.web.utils.CommonUtils;

@UiController("eademo_Employee.edit")
@UiDescriptor("employee-edit.xml")
@EditedEntityContainer("employeeDc")
@LoadDataBeforeShow
public class EmployeeEdit extends StandardEditor<Employee> {

    @Inject
    private SuggestionPickerField<User> userField;
    @Inject
    private ScreenBuilders screenBuilders;
    @Inject
    private Table<EmployeeDepartment> departmentsTable;
    @Inject
    protected CollectionPropertyContainer<EmployeeDepartment> departmentsDc;
    @Inject
    protected PickerField<Department> mainDepartmentField;
    @Inject
    private UiComponents uiComponents;
    @Inject
    private Form form;
    /**
     * True only while onDepartmentChange runs. During that time the checkbox listeners still copy
     * the value into the entity but do not call onDepartmentChange again, which prevents
     * recursion.
     */
    private boolean isInCheckBoxValueListener = false;

    /**
     * Maps each row entity to its generated checkbox. An entry is added when the column renders
     * the row and removed on REMOVE_ITEMS, and the main-department logic treats the map's keys as
     * the current rows.
     */
    private Map<EmployeeDepartment, CheckBox> checkBoxMap = new HashMap<>();

    @Inject
    private Metadata metadata;

    @Subscribe
    protected void onInit(InitEvent event) {
        departmentsDc.addCollectionChangeListener(e -> {
            // Passing null goes straight to checkMainDepartment, so if the removed row was the
            // main one, another remaining row is promoted.
            if (e.getChangeType().equals(CollectionChangeType.REMOVE_ITEMS)) {
                for (EmployeeDepartment employeeDepartment : e.getChanges()) {
                    checkBoxMap.remove(employeeDepartment);
                }
                onDepartmentChange(null);
            }
        });
        // A new checkbox is created each time a row's cell is generated, and it replaces any older
        // map entry for that row.
        departmentsTable.addGeneratedColumn("main", item -> {
            EmployeeDepartment ed = (EmployeeDepartment) item;
            CheckBox checkBox = uiComponents.create("checkBox");
            checkBox.setValue(ed.getMain());
            checkBox.setEditable(true);
            // The value is written to the entity before the flag is checked. Because of this,
            // setValue(false) on the previous main row's checkbox also clears that row's main
            // flag.
            checkBox.addValueChangeListener(value -> {
                ed.setMain((Boolean) value.getValue());
                if (!isInCheckBoxValueListener) {
                    onDepartmentChange(ed);
                }
            });
            checkBoxMap.put(ed, checkBox);
            return checkBox;
        });
        CommonUtils.getSearch(userField, 500, metadata.getClassNN(User.class));
        CommonUtils.initShortcutListener(form, this);
    }

    @Subscribe("departmentsTable.create")
    private void onDepartmentsTableCreateActionPerformed(Action.ActionPerformedEvent event) {
        // The new row is edited in a dialog that uses this screen's data context as its parent, so
        // it is saved together with the employee.
        Screen editor = screenBuilders.editor(departmentsTable)
                .newEntity()
                .withParentDataContext(getScreenData().getDataContext())
                .withOpenMode(OpenMode.DIALOG)
                .build();
        editor.addAfterCloseListener(afterCloseEvent -> {
            // Only commit-and-close updates the main-row state; cancelling the child editor
            // changes nothing.
            if (afterCloseEvent.getCloseAction().equals(WINDOW_COMMIT_AND_CLOSE_ACTION)) {
                EmployeeDepartment entity = ((StandardEditor<EmployeeDepartment>) afterCloseEvent.getScreen()).getEditedEntity();
                onDepartmentChange(entity);
            }
        });

        editor.show();
    }

    @Subscribe("departmentsTable.edit")
    private void onDepartmentsTableEditActionPerformed(Action.ActionPerformedEvent event) {
        // Works on the single selected row and uses this screen's data context as the parent, like
        // create; the open mode is left at its default.
        EmployeeDepartment editedEntity = departmentsTable.getSingleSelected();
        Screen editor = screenBuilders.editor(departmentsTable)
                .editEntity(editedEntity)
                .withParentDataContext(getScreenData().getDataContext())
                .build();

        editor.addAfterCloseListener(afterCloseEvent -> {
            if (afterCloseEvent.getCloseAction().equals(WINDOW_COMMIT_AND_CLOSE_ACTION)) {
                EmployeeDepartment entity = ((StandardEditor<EmployeeDepartment>) afterCloseEvent.getScreen()).getEditedEntity();
                onDepartmentChange(entity);
            }
        });

        editor.show();
    }

    /**
     * Example: row A is main and the user ticks row B. A's checkbox is found ticked with a
     * different id and set to false, which also clears A.main. B's checkbox is then ticked and
     * mainDepartmentField takes B's department. Unticking B passes B with main false, so the else
     * branch runs instead.
     */
    private synchronized void onDepartmentChange(EmployeeDepartment entity) {
        isInCheckBoxValueListener = true;
        if (entity != null && entity.getMain()) {
            Optional<Map.Entry<EmployeeDepartment, CheckBox>> entryOption = this.checkBoxMap.entrySet().stream()
                    .filter(e -> Boolean.TRUE.equals(e.getValue().getValue()) && !e.getKey().getId().equals(entity.getId()))
                    .findFirst();
            if (entryOption.isPresent()) {
                Map.Entry<EmployeeDepartment, CheckBox> entry = entryOption.get();
                entry.getValue().setValue(false);
            }
            this.checkBoxMap.get(entity).setValue(true);
            mainDepartmentField.setValue(entity.getDepartment());
        } else {
            checkMainDepartment();
        }
        isInCheckBoxValueListener = false;
    }

    private void checkMainDepartment() {
        // существует ли главный отдел, в любом случае просто завершаем работу метода
        if (checkBoxMap.values().stream().anyMatch(c -> Boolean.TRUE.equals(c.getValue())))
            return;

        // проверка на наличие введеных отделов
        if (checkBoxMap.size() < 1) {
            // устанавливаем пустое значение для главного отдела в случае отсутствия отделов
            mainDepartmentField.setValue(null);
            return;
        }

        // в случае отсутствия главного отдела, но при этом в таблице имеются строки,
        // то берем первую строку таблицы, а, соответственно, и первый элемент departmentsDc, имеющийся в checkBoxMap
        EmployeeDepartment first = departmentsDc.getItems().stream()
                .filter(checkBoxMap::containsKey)
                .findFirst()
                .orElse(checkBoxMap.keySet().iterator().next());
        // Ticking the box also sets first.main through its listener. Because this runs only inside
        // onDepartmentChange, the flag stops it from calling onDepartmentChange again.
        checkBoxMap.get(first).setValue(true);
        mainDepartmentField.setValue(first.getDepartment());
    }

}
