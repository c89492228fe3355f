/*
 * Keeps an Employee's copied fields in step before every insert and update. The login and name are
 * copied from the linked User, and the main department is taken from the single department link
 * flagged as main. Insert and update run the same two steps in the same order. A save with no main
 * flag or more than one main flag fails with an exception.
 */
package ru.elroro.ecm.eademo.listener;

import com.telsaria.cuba.core.EntityManager;
import com.telsaria.cuba.core.Persistence;
import com.telsaria.cuba.core.global.View;
import com.telsaria.cuba.core.listener.BeforeInsertEntityListener;
import com.telsaria.cuba.core.listener.BeforeUpdateEntityListener;
import com.telsaria.cuba.security.entity.User;

import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

import ru.elroro.ecm.eademo.entity.Employee;
import ru.elroro.ecm.eademo.entity.EmployeeDepartment;

@Component(EmployeeEntityListener.NAME)
public class EmployeeEntityListener implements BeforeUpdateEntityListener<Employee>, BeforeInsertEntityListener<Employee> {
    public static final String NAME = "eademo_EmployeeEntityListener";

    @Inject
    protected Persistence persistence;

    /**
     * When no user is linked, login and name are left as they are. The user is reloaded with the
     * local view so that its login and name attributes are loaded.
     */
    private void copyNameAndLogin(Employee entity) {
        User user = entity.getUser();
        if (user == null) {
            return;
        }
        User reloadedUser = persistence.getEntityManager().reload(user, View.LOCAL);
        entity.setLogin(reloadedUser.getLogin());
        entity.setName(reloadedUser.getName());
    }

    private void updateMainDepartment(Employee entity) {
        // Boolean.TRUE.equals treats a null main flag as false. For example, links flagged true,
        // null and false leave one match, and that link's department becomes the main one.
        List<EmployeeDepartment> mainDepartments = entity.getDepartments().stream().filter(d -> Boolean.TRUE.equals(d.getMain())).collect(Collectors.toList());
        if (mainDepartments.isEmpty()) {
            throw new IllegalStateException("No main department specified!");
        }
        if (mainDepartments.size() > 1) {
            throw new IllegalStateException("Employee must have only one main department");
        }
        entity.setMainDepartment(mainDepartments.get(0).getDepartment());
    }

    @Override
    public void onBeforeInsert(Employee entity, EntityManager entityManager) {
        copyNameAndLogin(entity);
        updateMainDepartment(entity);
    }

    @Override
    public void onBeforeUpdate(Employee entity, EntityManager entityManager) {
        copyNameAndLogin(entity);
        updateMainDepartment(entity);
    }
}
