/*
 * Declares the attribute-assignment task service under NAME: a package collection is checked for
 * whether a request can be created, given a validation result, and used to derive a package type
 * and department; tasks can also be copied, prepared, or recalled as a set.
 */
package ru.elroro.ecm.eademo.service.assignment;

import java.util.Collection;
import java.util.Set;

import ru.elroro.ecm.eademo.entity.AttributeAssignmentTask;
import ru.elroro.ecm.eademo.entity.Department;
import ru.elroro.ecm.eademo.entity.DocPackageModel;
import ru.elroro.ecm.eademo.entity.PackageType;

/**
 * Сервис для работы с задачами на проставление распределений
 */
public interface AttributeAssignmentService {
    String NAME = "eademo_AttributeAssignmentService";

    boolean canCreateRequest(Collection<DocPackageModel> packages);

    PackageType definePackageType(Collection<DocPackageModel> packages);

    Department defineDepartment(Collection<DocPackageModel> packages);

    ValidationResult getValidationMessage(Collection<DocPackageModel> packages);

    AttributeAssignmentTask createCopyFrom(AttributeAssignmentTask sourceTask);

    void recallTasks(Set<AttributeAssignmentTask> tasksToRecall);

    AttributeAssignmentTask prepareTaskEntity(AttributeAssignmentTask task);
}
