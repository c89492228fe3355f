/*
 * Editor for a Department. Its parent picker's lookup opens DepartmentBrowse as a dialog that
 * hides the edited department and the children that OrgStructureService returns for it, so neither
 * can be picked as the parent. On init it configures the picker search and the shortcuts on the
 * scroll box.
 */
package ru.elroro.ecm.eademo.web.screens.department;

import com.telsaria.cuba.core.global.Metadata;
import com.telsaria.cuba.gui.ScreenBuilders;
import com.telsaria.cuba.gui.components.Action;
import com.telsaria.cuba.gui.components.ScrollBoxLayout;
import com.telsaria.cuba.gui.components.SuggestionPickerField;
import com.telsaria.cuba.gui.screen.EditedEntityContainer;
import com.telsaria.cuba.gui.screen.LoadDataBeforeShow;
import com.telsaria.cuba.gui.screen.OpenMode;
import com.telsaria.cuba.gui.screen.StandardEditor;
import com.telsaria.cuba.gui.screen.Subscribe;
import com.telsaria.cuba.gui.screen.UiController;
import com.telsaria.cuba.gui.screen.UiDescriptor;

import java.util.List;

import javax.inject.Inject;

import ru.elroro.ecm.eademo.entity.Department;
import ru.elroro.ecm.eademo.service.OrgStructureService;
import ru.elroro.ecm.eademo.web.utils.CommonUtils;

@UiController("eademo_Department.edit")
@UiDescriptor("department-edit.xml")
@EditedEntityContainer("departmentDc")
@LoadDataBeforeShow
public class DepartmentEdit extends StandardEditor<Department> {

    @Inject
    private ScreenBuilders screenBuilders;
    @Inject
    private SuggestionPickerField<Department> parentField;
    @Inject
    protected OrgStructureService orgStructureService;
    @Inject
    private Metadata metadata;
    @Inject
    private ScrollBoxLayout scrollBox;

    @Subscribe("parentField.lookup")
    private void onParentLookup(Action.ActionPerformedEvent event) {
        // Building through lookup(parentField) sends the department chosen in the dialog back into
        // parentField.
        DepartmentBrowse browser = screenBuilders.lookup(parentField)
                .withScreenClass(DepartmentBrowse.class)
                .withOpenMode(OpenMode.DIALOG)
                .build();
        // Ids must be added between build and show, because DepartmentBrowse reads them in its
        // BeforeShow handler.
        browser.addToExcludedIds(getEditedEntity().getId());
        // Children are fetched fresh for each lookup, so the excluded set reflects the current
        // structure.
        List<Department> children = orgStructureService.getChildren(getEditedEntity());
        children.forEach(d -> browser.addToExcludedIds(d.getUuid()));
        browser.show();
    }

    @Subscribe
    public void onInit(InitEvent event) {
        // Same search setup as other editors: the picker, the argument 500 and the Department
        // metadata class.
        CommonUtils.getSearch(parentField, 500, metadata.getClassNN(Department.class));

        // Shortcuts are attached to the scroll box rather than to a form.
        CommonUtils.initShortcutListener(scrollBox, this);
    }

}
