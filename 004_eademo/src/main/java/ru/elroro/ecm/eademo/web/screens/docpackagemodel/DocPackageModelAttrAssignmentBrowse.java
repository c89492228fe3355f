/*
 * Lookup screen for choosing document packages for attribute assignment. The opener may set a
 * package type, a department and a list of IDs to leave out. Before showing, each of these either
 * becomes a loader parameter or has its parameter removed, and then the list loads. A change of
 * row selection enables the selection button only when the assignment service allows a request for
 * the selected rows.
 */
package ru.elroro.ecm.eademo.web.screens.docpackagemodel;

import com.telsaria.cuba.gui.components.Button;
import com.telsaria.cuba.gui.components.Table;
import com.telsaria.cuba.gui.model.CollectionLoader;
import com.telsaria.cuba.gui.screen.LoadDataBeforeShow;
import com.telsaria.cuba.gui.screen.LookupComponent;
import com.telsaria.cuba.gui.screen.StandardLookup;
import com.telsaria.cuba.gui.screen.Subscribe;
import com.telsaria.cuba.gui.screen.UiController;
import com.telsaria.cuba.gui.screen.UiDescriptor;

import java.util.List;
import java.util.UUID;

import javax.inject.Inject;

import ru.elroro.ecm.eademo.entity.Department;
import ru.elroro.ecm.eademo.entity.DocPackageModel;
import ru.elroro.ecm.eademo.entity.PackageType;
import ru.elroro.ecm.eademo.service.assignment.AttributeAssignmentService;

@UiController("eademo_DocPackageModelAttrAssignment.browse")
@UiDescriptor("doc-package-model-attr-assignment-browse.xml")
@LookupComponent("docPackageModelsTable")
@LoadDataBeforeShow
public class DocPackageModelAttrAssignmentBrowse extends StandardLookup<DocPackageModel> {
    @Inject
    private CollectionLoader<DocPackageModel> docPackageModelsDl;
    @Inject
    private Button selectionButton;
    @Inject
    private AttributeAssignmentService assignmentService;

    private PackageType pkgType;
    private Department department;
    /**
     * Set by the opener and read only in the before-show handler, so it must be given before
     * show().
     */
    private List<UUID> excludedIds;

    public void setExcludedIds(List<UUID> excludedIds) {
        this.excludedIds = excludedIds;
    }

    @Subscribe
    private void onBeforeShow(BeforeShowEvent event) {
        // The parameter is removed when the field is null, rather than the step being skipped, so
        // a value left on the loader from earlier is never reused.
        if (pkgType == null)
            docPackageModelsDl.removeParameter("pkgType");
        else
            docPackageModelsDl.setParameter("pkgType", pkgType);

        if (department == null)
            docPackageModelsDl.removeParameter("department");
        else
            docPackageModelsDl.setParameter("department", department);

        if (excludedIds == null)
            docPackageModelsDl.removeParameter("excludeIds");
        else
            docPackageModelsDl.setParameter("excludeIds", excludedIds);

        docPackageModelsDl.load();
    }
    @Subscribe("docPackageModelsTable")
    private void onDocPackageModelsTableSelection(Table.SelectionEvent<DocPackageModel> event) {
        // The service gets the full current selection on every change, so the button's state
        // reflects the whole set of selected rows.
        selectionButton.setEnabled(assignmentService.canCreateRequest(event.getSelected()));
    }


    public void setPkgType(PackageType pkgType) {
        this.pkgType = pkgType;
    }

    public void setDepartment(Department department) {
        this.department = department;
    }
}
