/*
 * Exposes organization-structure queries as a service. Each call is passed unchanged to
 * OrgStructureWorker, which runs the queries in transactions.
 */
package ru.elroro.ecm.eademo.service;

import com.telsaria.cuba.security.entity.User;

import java.util.List;
import java.util.UUID;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

import ru.elroro.ecm.eademo.entity.Department;
import ru.elroro.ecm.eademo.entity.Employee;

@Service("eademo_OrgStructureService")
public class OrgStructureServiceBean implements OrgStructureService {
    private static final Logger log = LoggerFactory.getLogger(OrgStructureServiceBean.class);
    @Inject
    protected OrgStructureWorker orgStructureWorker;

    @Override
    public List<Department> getChildren(Department department) {
        return orgStructureWorker.getChildren(department);
    }

    @Override
    public List<UUID> getUserDepartmentIds(User user) {
        return orgStructureWorker.getUserDepartmentIds(user);
    }

    @Override
    public Employee getEmployeeByUser(User user) {
        // The worker takes the first matching employee, so the result is null when no employee is
        // linked to this user.
        return orgStructureWorker.getEmployeeByUser(user);
    }

    @Override
    public Employee getCurrentEmployee() {
        // The worker resolves the session's current or substituted user, so the result depends on
        // who is calling.
        return orgStructureWorker.getCurrentEmployee();
    }
}
