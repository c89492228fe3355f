/*
 * Keeps each Department's topDepartment link right whenever its parent is among the dirty fields
 * on insert or update. A department with no parent gets a null top. Otherwise it takes its
 * parent's stored top, or the parent itself when that top is null. Then the departments returned
 * by OrgStructureWorker.getChildren are reloaded, given the same top and persisted. Two checks
 * reject simple parent cycles.
 */
package ru.elroro.ecm.eademo.listener;

import com.telsaria.cuba.core.EntityManager;
import com.telsaria.cuba.core.Persistence;
import com.telsaria.cuba.core.listener.BeforeInsertEntityListener;
import com.telsaria.cuba.core.listener.BeforeUpdateEntityListener;

import java.util.List;
import java.util.Set;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

import ru.elroro.ecm.eademo.entity.Department;
import ru.elroro.ecm.eademo.service.OrgStructureWorker;

@Component(DepartmentEntityListener.NAME)
public class DepartmentEntityListener implements BeforeUpdateEntityListener<Department>, BeforeInsertEntityListener<Department> {

    public final static String NAME = "eademo_DepartmentEntityListener";
    private static final String PARENT = "parent";

    @Inject
    protected Persistence persistence;

    @Inject
    protected OrgStructureWorker orgStructureWorker;

    /**
     * If A has no parent, its top is null. B under A gets A as its top, and C under B gets B's
     * top, which is A. When a department becomes a root, its children get the department itself as
     * their top.
     */
    private void updateTopDepartment(Department department) {
        Department topDepartment;

        Department parentDepartment = department.getParent();
        if (parentDepartment == null) {
            department.setTopDepartment(null);
            topDepartment = department;
        } else {
            // Rejects a department that is its own parent.
            if (parentDepartment.getId().equals(department.getId())) {
                throw new RuntimeException("Cyclic parent relationship!");
            }
            // The parent is reloaded with the "edit" view so its stored topDepartment is read, not
            // a value possibly missing from the passed instance.
            Department reloadedParentDep = persistence.getEntityManager().reload(parentDepartment, "edit");
            topDepartment = reloadedParentDep.getTopDepartment() == null ? parentDepartment : reloadedParentDep.getTopDepartment();
            department.setTopDepartment(topDepartment);
        }

        List<Department> children = orgStructureWorker.getChildren(department);

        children.forEach(d -> {
            // A child that is also the new parent would make a loop between the two, so the save
            // is refused.
            if (parentDepartment != null && parentDepartment.getId().equals(d.getId())) {
                throw new RuntimeException("Cyclic parent relationship!");
            }
            Department reloadedChildDep = persistence.getEntityManager().reload(d, "edit");
            reloadedChildDep.setTopDepartment(topDepartment);
            // Each child is persisted with only its top changed. Its parent is not dirty, so this
            // listener's update handler does no recalculation for it.
            persistence.getEntityManager().persist(reloadedChildDep);
        });
    }

    @Override
    public void onBeforeInsert(Department entity, EntityManager entityManager) {
        Set<String> dirtyFields = persistence.getTools().getDirtyFields(entity);
        if (dirtyFields.contains(PARENT)) {
            updateTopDepartment(entity);

        }
    }

    @Override
    public void onBeforeUpdate(Department entity, EntityManager entityManager) {
        Set<String> dirtyFields = persistence.getTools().getDirtyFields(entity);
        if (dirtyFields.contains(PARENT)) {
            updateTopDepartment(entity);
        }
    }

}
