/*
 * Lookup screen for departments that can hide chosen departments by id. An opener adds ids with
 * addToExcludedIds after building the screen and before showing it. onBeforeShow then binds them
 * as the loader's excludedIds parameter and loads.
 */
package ru.elroro.ecm.eademo.web.screens.department;

import com.telsaria.cuba.gui.model.CollectionLoader;
import com.telsaria.cuba.gui.screen.LoadDataBeforeShow;
import com.telsaria.cuba.gui.screen.LookupComponent;
import com.telsaria.cuba.gui.screen.StandardLookup;
import com.telsaria.cuba.gui.screen.Subscribe;
import com.telsaria.cuba.gui.screen.UiController;
import com.telsaria.cuba.gui.screen.UiDescriptor;

import java.util.ArrayList;
import java.util.UUID;

import javax.inject.Inject;

import ru.elroro.ecm.eademo.entity.Department;

@UiController("eademo_Department.browse")
@UiDescriptor("department-browse.xml")
@LookupComponent("departmentsTable")
@LoadDataBeforeShow
public class DepartmentBrowse extends StandardLookup<Department> {

    @Inject
    private CollectionLoader<Department> departmentsDl;
    /**
     * Filled by the opener, as DepartmentEdit does, and read only once, in onBeforeShow.
     */
    private ArrayList<UUID> excludedIds = new ArrayList<>();

    /**
     * Returns the list itself, so changes made through it affect the next load.
     */
    public ArrayList<UUID> getExcludedIds() {
        return excludedIds;
    }

    public void addToExcludedIds(UUID ids) {
        this.excludedIds.add(ids);
    }

    @Subscribe
    private void onBeforeShow(BeforeShowEvent event) {
        // The parameter is bound only when at least one id was added, so with an empty list
        // excludedIds is never set on the loader.
        if (excludedIds.size() != 0) {
            departmentsDl.setParameter("excludedIds", excludedIds);
        }
        departmentsDl.load();
    }

}
