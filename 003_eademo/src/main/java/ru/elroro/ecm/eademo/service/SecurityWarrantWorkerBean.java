/*
 * Decides what an employee may do on a document package, using their user's roles and dated
 * warrant records. An employee with the useWarrant flag set has roles and signer types limited to
 * warrants in force now that match the package's type, department, operation type and contract
 * type. An employee without the flag keeps all user roles and is treated as a full signer. Both
 * checkSignatory overloads first compare signer types and, for a full signer, fall back to a role
 * check requiring Signer. Three private loaders share one query shape and differ only in the
 * selected column and key filter.
 */
package ru.elroro.ecm.eademo.service;

import com.telsaria.cuba.core.Persistence;
import com.telsaria.cuba.core.Transaction;
import com.telsaria.cuba.core.TypedQuery;
import com.telsaria.cuba.core.global.DataManager;
import com.telsaria.cuba.core.global.TimeSource;
import com.telsaria.cuba.security.entity.User;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

import ru.elroro.ecm.eademo.entity.Basket;
import ru.elroro.ecm.eademo.entity.DocPackageModel;
import ru.elroro.ecm.eademo.entity.Employee;
import ru.elroro.ecm.eademo.entity.Signatory;
import ru.elroro.ecm.eademo.entity.SignerType;

@Component(SecurityWarrantWorker.NAME)
public class SecurityWarrantWorkerBean implements SecurityWarrantWorker {
    @Inject
    private Persistence persistence;
    /**
     * Supplies the moment compared with warrant start and end dates in every loader query.
     */
    @Inject
    private TimeSource timeSource;
    /**
     * Reloads employees and users through named views before their attributes and roles are read.
     */
    @Inject
    private DataManager dataManager;

    @Override
    public Set<String> getUserRolesForPackage(DocPackageModel model, Employee empl) {
        // No employee means an empty role set, so a check such as the Signer test fails.
        if (empl == null) return new HashSet<>();
        // The employee is reloaded with department-info, and its user with user.edit, before
        // useWarrant and the role links are read.
        Employee employee = dataManager.reload(empl, "department-info");
        User user = dataManager.reload(employee.getUser(), "user.edit");
        //Если нет доверенности - используем стандартные роли пользователя
        Set<String> userRoles = user.getUserRoles().stream()
                .map(userRole -> userRole.getRole().getName())
                .collect(Collectors.toSet());
        // Boolean.TRUE.equals treats a null flag the same as false.
        if (Boolean.TRUE.equals(employee.getUseWarrant())) {
            Set<String> rolesFromWarrants = loadRolesFromWarrants(model, employee);
            if (rolesFromWarrants.isEmpty()) {
                // A warrant-bound employee with no matching warrant gets no roles at all rather
                // than the user's own roles.
                return new HashSet<>();
            } else {
                // The warrant role _all_ leaves the user's roles whole. Otherwise only roles also
                // granted by a warrant remain: user roles {Signer, Reader} and warrant roles
                // {Reader, Approver} give {Reader}. retainAll changes only the locally collected
                // set.
                if (!rolesFromWarrants.contains("_all_")) {
                    userRoles.retainAll(rolesFromWarrants);
                }
                return userRoles;
            }
        } else {
            return userRoles;
        }
    }

    @Override
    public Set<UUID> getEmployeesForSignForPackage(DocPackageModel model, SignerType signerType) {
        // Reverse lookup over warrant rows alone; no employee's useWarrant flag or user roles are
        // consulted.
        return loadEmployeesFromWarrants(model, signerType);
    }

    @Override
    public UserSignerTypeHolder getUserSignerTypesForPackage(DocPackageModel model, Employee empl) {
        // A null employee gets a holder built from false and an empty set, so no signer type can
        // match.
        if (empl == null) return new UserSignerTypeHolder(false, new HashSet<>());
        Employee employee = dataManager.reload(empl, "department-info");
        if (Boolean.TRUE.equals(employee.getUseWarrant())) {
            Set<UUID> signerTypesFromWarrants = loadSignerTypesFromWarrants(model, employee);
            if (signerTypesFromWarrants.isEmpty()) {
                // A warrant-bound employee with no current matching warrant may sign as no type.
                return new UserSignerTypeHolder(false, new HashSet<>());
            } else {
                // A matching warrant row with a null signer type id puts null into the set and
                // grants every type. For example, {X, null} gives the holder built from true and
                // null.
                if (signerTypesFromWarrants.contains(null)) {
                    return new UserSignerTypeHolder(true, null);
                }
                return new UserSignerTypeHolder(false, signerTypesFromWarrants);
            }
        } else {
            //Даем атрибуты полного подписанта
            return new UserSignerTypeHolder(true, null);
        }
    }

    @Override
    public boolean checkSignatory(DocPackageModel entity, Signatory signatory) {
        UserSignerTypeHolder userSignerTypesForPackage = getUserSignerTypesForPackage(entity, signatory.getEmployee());
        // A warrant-limited employee passes only if the signatory's signer type id is among the
        // allowed ids. With allowed {X, Y}, signer type Y passes and Z fails.
        if (!userSignerTypesForPackage.isAllTypes()) {
            Optional<UUID> any = userSignerTypesForPackage.getSignerTypeIds().stream().filter(st -> signatory.getSignerType().getId().equals(st)).findAny();
            return any.isPresent();
        } else {
            // Полный подписант может поставить подпись только если в ролях у него есть "Signer"
            Set<String> roles = getUserRolesForPackage(entity, signatory.getEmployee());
            return roles.contains("Signer");
        }
    }

    @Override
    public boolean checkSignatory(DocPackageModel entity, Employee employee, SignerType signerType) {
        // Same rule as the Signatory overload, with employee and signer type passed separately.
        UserSignerTypeHolder userSignerTypesForPackage = getUserSignerTypesForPackage(entity, employee);
        if (!userSignerTypesForPackage.isAllTypes()) {
            Optional<UUID> any = userSignerTypesForPackage.getSignerTypeIds().stream().filter(st -> signerType.getId().equals(st)).findAny();
            return any.isPresent();
        } else {
            // Полный подписант может поставить подпись только если в ролях у него есть "Signer"
            Set<String> roles = getUserRolesForPackage(entity, employee);
            return roles.contains("Signer");
        }
    }

    @Override
    public Set<String> getUserRolesForBasket(Basket basket, Employee empl) {
        if (empl == null) return new HashSet<>();
        Employee employee = dataManager.reload(empl, "edit-with-roles");
        User user = dataManager.reload(employee.getUser(), "user.edit");
        Set<String> userRoles = user.getUserRoles().stream()
                .map(userRole -> userRole.getRole().getName())
                .collect(Collectors.toSet());
        return userRoles;
    }

    /**
     * The query text and the parameter bindings are built under the same four null checks, so
     * every named parameter appears in both or in neither. Changing one side alone leaves a
     * parameter unbound or unused.
     */
    private Set<String> loadRolesFromWarrants(DocPackageModel model, Employee employee) {
        try (Transaction tx = persistence.createTransaction()) {
            StringBuilder query = new StringBuilder();
            query.append("select e.roleName from eademo_SecurityWarrantUserRole e where");
            // Opens the where clause without "and", so every later clause can start with "and". A
            // warrant is in force from its start date inclusive to its end date exclusive, and a
            // null date leaves that side open; an end date equal to now already excludes it.
            query.append(" (e.startDate is null or e.startDate <= :currentTime)");
            query.append(" and (e.endDate is null or e.endDate > :currentTime)");
            // A set model attribute matches warrants naming that id or leaving the column null. An
            // unset attribute adds no clause, so warrants with any value there match.
            if (model.getPkgType() != null) {
                query.append(" and (e.packageTypeId is null or e.packageTypeId = :packageTypeId)");
            }
            if (model.getDepartment() != null) {
                query.append(" and (e.departmentId is null or e.departmentId = :departmentId)");
            }
            if (model.getOperationType() != null) {
                query.append(" and (e.operationTypeId is null or e.operationTypeId = :operationTypeId)");
            }
            if (model.getContractType() != null) {
                query.append(" and (e.contractTypeId is null or e.contractTypeId = :contractTypeId)");
            }
            // Only warrants of this employee count.
            query.append(" and e.employeeId = :employeeId");

            TypedQuery<String> typedQuery = persistence.getEntityManager().createQuery(query.toString(), String.class)
                    .setParameter("currentTime", timeSource.currentTimestamp())
                    .setParameter("employeeId", employee.getId());
            if (model.getPkgType() != null) {
                typedQuery.setParameter("packageTypeId", model.getPkgType().getId());
            }
            if (model.getDepartment() != null) {
                typedQuery.setParameter("departmentId", model.getDepartment().getId());
            }
            if (model.getOperationType() != null) {
                typedQuery.setParameter("operationTypeId", model.getOperationType().getId());
            }
            if (model.getContractType() != null) {
                typedQuery.setParameter("contractTypeId", model.getContractType().getId());
            }

            // The HashSet merges a role name granted by several overlapping warrants into one
            // entry.
            return new HashSet<>(typedQuery.getResultList());
        }
    }

    /**
     * Same query shape as loadRolesFromWarrants but selects signer type ids. A row with a null
     * signerTypeId yields a null element, which getUserSignerTypesForPackage reads as all types.
     */
    private Set<UUID> loadSignerTypesFromWarrants(DocPackageModel model, Employee employee) {
        try (Transaction tx = persistence.createTransaction()) {
            StringBuilder query = new StringBuilder();
            query.append("select e.signerTypeId from eademo_SecurityWarrantUserSignerType e where");
            query.append(" (e.startDate is null or e.startDate <= :currentTime)");
            query.append(" and (e.endDate is null or e.endDate > :currentTime)");
            if (model.getPkgType() != null) {
                query.append(" and (e.packageTypeId is null or e.packageTypeId = :packageTypeId)");
            }
            if (model.getDepartment() != null) {
                query.append(" and (e.departmentId is null or e.departmentId = :departmentId)");
            }
            if (model.getOperationType() != null) {
                query.append(" and (e.operationTypeId is null or e.operationTypeId = :operationTypeId)");
            }
            if (model.getContractType() != null) {
                query.append(" and (e.contractTypeId is null or e.contractTypeId = :contractTypeId)");
            }
            query.append(" and e.employeeId = :employeeId");

            TypedQuery<UUID> typedQuery = persistence.getEntityManager().createQuery(query.toString(), UUID.class)
                    .setParameter("currentTime", timeSource.currentTimestamp())
                    .setParameter("employeeId", employee.getId());
            if (model.getPkgType() != null) {
                typedQuery.setParameter("packageTypeId", model.getPkgType().getId());
            }
            if (model.getDepartment() != null) {
                typedQuery.setParameter("departmentId", model.getDepartment().getId());
            }
            if (model.getOperationType() != null) {
                typedQuery.setParameter("operationTypeId", model.getOperationType().getId());
            }
            if (model.getContractType() != null) {
                typedQuery.setParameter("contractTypeId", model.getContractType().getId());
            }

            return new HashSet<>(typedQuery.getResultList());
        }
    }

    /**
     * Same filters, but keyed on signer type instead of employee. For signer type X, warrants (E1,
     * X), (E2, null) and (null, X) give {E1, E2}.
     */
    private Set<UUID> loadEmployeesFromWarrants(DocPackageModel model, SignerType signerType) {
        try (Transaction tx = persistence.createTransaction()) {
            StringBuilder query = new StringBuilder();
            query.append("select e.employeeId from eademo_SecurityWarrantUserSignerType e where");
            query.append(" (e.startDate is null or e.startDate <= :currentTime)");
            query.append(" and (e.endDate is null or e.endDate > :currentTime)");
            if (model.getPkgType() != null) {
                query.append(" and (e.packageTypeId is null or e.packageTypeId = :packageTypeId)");
            }
            if (model.getDepartment() != null) {
                query.append(" and (e.departmentId is null or e.departmentId = :departmentId)");
            }
            if (model.getOperationType() != null) {
                query.append(" and (e.operationTypeId is null or e.operationTypeId = :operationTypeId)");
            }
            if (model.getContractType() != null) {
                query.append(" and (e.contractTypeId is null or e.contractTypeId = :contractTypeId)");
            }
            // A warrant with a null signer type covers the given type. Rows without an employee
            // are dropped because there is no id to return.
            query.append(" and (e.signerTypeId is null or e.signerTypeId = :signerTypeId) and e.employeeId is not null");

            TypedQuery<UUID> typedQuery = persistence.getEntityManager().createQuery(query.toString(), UUID.class)
                    .setParameter("currentTime", timeSource.currentTimestamp())
                    .setParameter("signerTypeId", signerType.getId());
            if (model.getPkgType() != null) {
                typedQuery.setParameter("packageTypeId", model.getPkgType().getId());
            }
            if (model.getDepartment() != null) {
                typedQuery.setParameter("departmentId", model.getDepartment().getId());
            }
            if (model.getOperationType() != null) {
                typedQuery.setParameter("operationTypeId", model.getOperationType().getId());
            }
            if (model.getContractType() != null) {
                typedQuery.setParameter("contractTypeId", model.getContractType().getId());
            }

            // An employee with several qualifying warrants appears once.
            return new HashSet<>(typedQuery.getResultList());
        }
    }

}
