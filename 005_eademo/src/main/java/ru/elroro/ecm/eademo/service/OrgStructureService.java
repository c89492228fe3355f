/*
 * Declares the org-structure lookups under NAME: child departments, a user's department ids, and
 * the employee tied to a given user or the current one.
 */
package ru.elroro.ecm.eademo.service;

import com.telsaria.cuba.security.entity.User;

import java.util.List;
import java.util.UUID;

import ru.elroro.ecm.eademo.entity.Department;
import ru.elroro.ecm.eademo.entity.Employee;

public interface OrgStructureService {
    String NAME = "eademo_OrgStructureService";

    List<Department> getChildren(Department department);

    List<UUID> getUserDepartmentIds(User user);

    Employee getEmployeeByUser(User user);

    Employee getCurrentEmployee();
}
