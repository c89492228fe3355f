/*
 * Reads departments and employees from the organization structure; each query runs in a
 * transaction that closes without commit because nothing is written. Subdepartments come from
 * hierarchy rows that pair a department with a top department. Memberships come from rows keyed by
 * user id. Employees link to users directly. getCurrentEmployee reuses getEmployeeByUser with the
 * session's user.
 */
package ru.elroro.ecm.eademo.service;

import com.telsaria.cuba.core.Persistence;
import com.telsaria.cuba.core.Transaction;
import com.telsaria.cuba.core.entity.BaseUuidEntity;
import com.telsaria.cuba.core.global.UserSessionSource;
import com.telsaria.cuba.security.entity.User;

import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

import ru.elroro.ecm.eademo.entity.Department;
import ru.elroro.ecm.eademo.entity.Employee;

@Component(OrgStructureWorker.NAME)
public class OrgStructureWorkerBean implements OrgStructureWorker {
    @Inject
    protected Persistence persistence;
    @Inject
    protected UserSessionSource userSessionSource;

    @Override
    public List<Department> getChildren(Department department) {
        // Returns departments whose hierarchy row names this department as top. The inequality
        // drops the department itself if a row pairs it with itself.
        try (Transaction tx = persistence.createTransaction()) {
            return persistence.getEntityManager()
                    .createQuery("select d from eademo_Department d " +
                            "where d.id in (select h.departmentId from eademo_DepartmentHierarchy h " +
                            "where h.departmentId <> :departmentId " +
                            "and h.topDepartmentId = :departmentId)", Department.class)
                    .setParameter("departmentId", department.getId())
                    .getResultList();
        }
    }

    @Override
    public List<UUID> getUserDepartmentIds(User user) {
        // The IN subquery lists each department once even when the user has several memberships in
        // it. The entities are then reduced to their ids, and the list is empty when there are no
        // memberships.
        try (Transaction tx = persistence.createTransaction()) {
            return persistence.getEntityManager()
                    .createQuery("select d " +
                            "from eademo_Department d " +
                            "where d.id in (select m.departmentId from eademo_DepartmentMembership m where m.userId = :userId)", Department.class)
                    .setParameter("userId", user.getId())
                    .getResultList()
                    .stream().map(BaseUuidEntity::getId).collect(Collectors.toList());
        }
    }

    @Override
    public Employee getEmployeeByUser(User user) {
        try (Transaction tx = persistence.createTransaction()) {
            // Loads through the department-info view. Only the first match is returned, or null if
            // none.
            return persistence.getEntityManager()
                    .createQuery("select e from eademo_Employee e where e.user.id=:userId", Employee.class)
                    .setViewName("department-info")
                    .setParameter("userId", user.getId())
                    .getFirstResult();
        }
    }


    @Override
    public Employee getCurrentEmployee() {
        // When substitution is active, the substituted user is used instead of the logged-in one.
        User user = userSessionSource.getUserSession().getCurrentOrSubstitutedUser();
        return getEmployeeByUser(user);
    }


}
