/*
 * Supports building and managing attribute assignment tasks for document packages.
 * canCreateRequest decides whether a package selection may start a task. definePackageType and
 * defineDepartment pick the most common type and department, which getValidationMessage then uses
 * to explain, per package, why a selection fails. createCopyFrom builds an unsaved copy of an
 * existing task, recallTasks returns waiting tasks to DRAFT, and prepareTaskEntity fills in the
 * current user and empty data.
 */
package ru.elroro.ecm.eademo.service.assignment;

import com.telsaria.cuba.core.EntityManager;
import com.telsaria.cuba.core.Persistence;
import com.telsaria.cuba.core.Transaction;
import com.telsaria.cuba.core.global.DataManager;
import com.telsaria.cuba.core.global.Messages;
import com.telsaria.cuba.core.global.Metadata;
import com.telsaria.cuba.core.global.TimeSource;
import com.telsaria.cuba.core.global.UserSessionSource;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Service;

import ru.elroro.ecm.eademo.entity.AttributeAssignmentData;
import ru.elroro.ecm.eademo.entity.AttributeAssignmentSignerForm;
import ru.elroro.ecm.eademo.entity.AttributeAssignmentTask;
import ru.elroro.ecm.eademo.entity.AttributeAssignmentsState;
import ru.elroro.ecm.eademo.entity.Department;
import ru.elroro.ecm.eademo.entity.DocPackageModel;
import ru.elroro.ecm.eademo.entity.DocPackageState;
import ru.elroro.ecm.eademo.entity.PackageType;

@Service("eademo_AttributeAssignmentService")
public class AttributeAssignmentServiceBean implements AttributeAssignmentService {
    @Inject
    private Metadata metadata;
    @Inject
    private UserSessionSource sessionSource;
    @Inject
    private Persistence persistence;
    @Inject
    private Messages messages;
    @Inject
    private DataManager dataManager;
    @Inject
    TimeSource timeSource;

    /**
     * A selection qualifies only if it is non-empty, every package is in DRAFT, no package is
     * linked to a task whose status is other than FINISHED, and all packages share the first
     * package's type and department.
     */
    @Override
    public boolean canCreateRequest(Collection<DocPackageModel> packages) {
        if (packages == null || packages.size() == 0)
            return false;

        if (packages.stream().anyMatch(e -> !DocPackageState.DRAFT.equals(e.getStatus()))) {
            return false;
        }

        // This transaction is only read from and is never committed; the count covers tasks in any
        // status except FINISHED, including DRAFT and ERROR.
        try (Transaction tx = persistence.createTransaction()) {
            boolean hasNotFinishedTasks = persistence.getEntityManager()
                    .createQuery("select count(t) from eademo_AttributeAssignmentTask t " +
                            "join t.packages d where d IN :packages and t.status <> 'FINISHED'", Long.class)
                    .setParameter("packages", packages)
                    .getSingleResult() > 0;
            if (hasNotFinishedTasks) {
                return false;
            }
        }

        PackageType packageType = packages.iterator().next().getPkgType();
        Department department = packages.iterator().next().getDepartment();
        return !packages.stream().anyMatch(p -> !p.getPkgType().equals(packageType)
                || !p.getDepartment().equals(department));
    }

    /**
     * Groups packages by type id and returns the type of the largest group; for example, three
     * packages of type A and two of type B give A. When groups tie, the winner depends on the hash
     * map's iteration order.
     */
    @Override
    public PackageType definePackageType(Collection<DocPackageModel> packages) {
        if (packages == null || packages.size() == 0)
            return null;

        Map<UUID, List<DocPackageModel>> collect = packages.stream()
                .collect(Collectors.groupingBy(i -> i.getPkgType().getId()));

        if (collect.size() == 1) {
            return packages.iterator().next().getPkgType();
        } else {
            Optional<List<DocPackageModel>> max = collect.values().stream()
                    .max(Comparator.comparingInt(Collection::size));
            return max.map(packageModels -> packageModels.get(0).getPkgType()).orElse(null);
        }
    }

    /**
     * Same majority rule as definePackageType, applied to departments.
     */
    @Override
    public Department defineDepartment(Collection<DocPackageModel> packages) {
        if (packages == null || packages.size() == 0)
            return null;

        Map<UUID, List<DocPackageModel>> collect = packages.stream()
                .collect(Collectors.groupingBy(i -> i.getDepartment().getId()));

        if (collect.size() == 1) {
            return packages.iterator().next().getDepartment();
        } else {
            Optional<List<DocPackageModel>> max = collect.values().stream()
                    .max(Comparator.comparingInt(Collection::size));
            return max.map(packageModels -> packageModels.get(0).getDepartment()).orElse(null);
        }
    }

    /**
     * Returns a map from package id to one message, and packages without problems get no entry.
     * The checks run in the order status, type, department, unfinished tasks, and each failing
     * check overwrites the previous message for that id, so only the last failure is reported.
     */
    @Override
    public ValidationResult getValidationMessage(Collection<DocPackageModel> packages) {
        if (packages == null || packages.size() == 0) {
            return null;
        }
        ValidationResult validationResult = new ValidationResult();
        Map<UUID, String> results = new HashMap<>();
        // Type and department are the majority values, so only packages outside the majority are
        // flagged for them.
        PackageType type = definePackageType(packages);
        Department department = defineDepartment(packages);
        try (Transaction tx = persistence.createTransaction()) {
            packages.forEach(p -> {
                if (!DocPackageState.DRAFT.equals(p.getStatus()))
                    results.put(p.getId(),
                            messages.formatMessage(getClass(), "pkgStatus", p.getPkgNum(), p.getStatus()));
                if (!type.equals(p.getPkgType()))
                    results.put(p.getId(),
                            messages.formatMessage(getClass(), "pkgType", p.getPkgNum(),
                                    p.getPkgType().getName()));
                if (!department.equals(p.getDepartment()))
                    results.put(p.getId(),
                            messages.formatMessage(getClass(), "department", p.getPkgNum(), p.getDepartment().getName()));

                // Each package runs its own count query inside the shared transaction, which is
                // never committed.
                boolean hasNotFinishedTasks = persistence.getEntityManager()
                        .createQuery("select count(t) from eademo_AttributeAssignmentTask t " +
                                "join t.packages d where d.id = :packageId and t.status <> 'FINISHED'", Long.class).
                        setParameter("packageId", p.getId()).getSingleResult() > 0;
                if (hasNotFinishedTasks) {
                    results.put(p.getId(), messages.formatMessage(getClass(), "notFinishedTasks",
                            p.getPkgNum()));
                }
            });
        }
        validationResult.setResult(results);
        return validationResult;
    }

    /**
     * Reloads the source with the edit view and builds a new task with the same flags, type,
     * department and data values, plus fresh copies of the signer forms. Packages, user and status
     * are not copied, and nothing is saved here.
     */
    @Override
    public AttributeAssignmentTask createCopyFrom(AttributeAssignmentTask from) {
        AttributeAssignmentTask fromEntity = dataManager.reload(from, "edit");
        AttributeAssignmentTask newTask = metadata.create(AttributeAssignmentTask.class);
        newTask.setNeedAdd(fromEntity.getNeedAdd());
        newTask.setNeedProcessAfter(fromEntity.getNeedProcessAfter());
        newTask.setNeedReplace(fromEntity.getNeedReplace());
        newTask.setPackageType(fromEntity.getPackageType());
        newTask.setDepartment(fromEntity.getDepartment());

        AttributeAssignmentData fromData = fromEntity.getData();
        AttributeAssignmentData toData = dataManager.create(AttributeAssignmentData.class);
        toData.setInitiator(fromData.getInitiator());
        toData.setOperationType(fromData.getOperationType());
        toData.setContractor(fromData.getContractor());
        toData.setSupplier(fromData.getSupplier());
        toData.setRecipient(fromData.getRecipient());
        toData.setCustom(fromData.getCustom());
        toData.setTask(newTask);
        newTask.setData(toData);

        // Each copied form is a new instance linked to the new data, so editing the copy leaves
        // the source forms unchanged.
        if (fromEntity.getData() != null && fromEntity.getData().getSignerForms() != null) {
            List<AttributeAssignmentSignerForm> newForms = fromEntity.getData()
                    .getSignerForms()
                    .stream()
                    .map(f ->
                    {
                        AttributeAssignmentSignerForm newForm = dataManager
                                .create(AttributeAssignmentSignerForm.class);
                        newForm.setSignerType(f.getSignerType());
                        newForm.setEmployee(f.getEmployee());
                        newForm.setAttributeAssignmentData(toData);
                        return newForm;
                    }).collect(Collectors.toList());
            toData.setSignerForms(newForms);
        }
        return newTask;
    }

    /**
     * Only tasks still in WAIT after reloading go back to DRAFT with a new status time; tasks that
     * reload as null or are in any other status are left alone. A null or empty set returns before
     * the commit.
     */
    @Override
    public void recallTasks(Set<AttributeAssignmentTask> tasks) {
        try (Transaction tx = persistence.createTransaction()) {
            EntityManager em = persistence.getEntityManager();
            if (tasks == null || tasks.isEmpty())
                return;

            tasks.stream()
                    .map(t -> em.reload(t))
                    .filter(t -> t != null && AttributeAssignmentsState.WAIT.equals(t.getStatus()))
                    .peek(t -> {
                        t.setStatus(AttributeAssignmentsState.DRAFT);
                        t.setLastStatusChange(timeSource.now().toLocalDateTime());
                    })
                    .forEach(em::merge);
            tx.commit();
        }
    }

    /**
     * Assigns the current or substituted session user and guarantees non-null data and signer
     * forms, creating data linked back to the task when it is missing. The list from
     * Collections.emptyList cannot be added to, so later code must set a new list rather than
     * append.
     */
    @Override
    public AttributeAssignmentTask prepareTaskEntity(AttributeAssignmentTask entity) {
        entity.setUser(sessionSource.getUserSession().getCurrentOrSubstitutedUser());
        AttributeAssignmentData data = entity.getData();
        if (data == null) {
            data = metadata.create(AttributeAssignmentData.class);
            data.setTask(entity);
            entity.setData(data);
        }
        if (data.getSignerForms() == null)
            data.setSignerForms(Collections.emptyList());
        return entity;
    }
}
