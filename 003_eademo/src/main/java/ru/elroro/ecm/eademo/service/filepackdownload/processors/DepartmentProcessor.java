/*
 * Creates one Department from a row of upload attributes, resolving related reference entities
 * before storing it. Name and code are both read as required fields. Package, operation and
 * contract types come from code lists resolved by AttributeCreator. An optional parent is resolved
 * by code through the same helper at the moment this row is processed, so it can only point at a
 * department that lookup can already see. Failures in any step surface as an UploadException
 * carrying the original cause, and success counts as one record.
 */
package ru.elroro.ecm.eademo.service.filepackdownload.processors;

import com.telsaria.cuba.core.Persistence;
import com.telsaria.cuba.core.global.Metadata;

import java.util.Map;

import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

import ru.elroro.ecm.eademo.entity.ContractType;
import ru.elroro.ecm.eademo.entity.Department;
import ru.elroro.ecm.eademo.entity.OperationType;
import ru.elroro.ecm.eademo.entity.PackageType;
import ru.elroro.ecm.eademo.service.filepackdownload.IUploadInfo;
import ru.elroro.ecm.eademo.service.filepackdownload.IUploadProcessor;
import ru.elroro.ecm.eademo.service.filepackdownload.UploadException;
import ru.elroro.ecm.eademo.service.filepackdownload.UploadUtils;

@Component
public class DepartmentProcessor implements IUploadProcessor {

    @Inject
    protected Metadata metadata;

    @Inject
    protected Persistence persistence;

    @Inject
    protected AttributeCreator attributeCreator;

    @Override
    public IUploadInfo prepareUploadInfo(Map<String, String> properties) {
        return null;
    }

    @Override
    public int process(Map<String, String> attributeValues, String folderName, boolean recursive, IUploadInfo uploaderInfo) throws UploadException {

        try {

            Department department = metadata.create(Department.class);

            department.setName(UploadUtils.getRequiredField(attributeValues, "name"));
            department.setCode(UploadUtils.getRequiredField(attributeValues, "code"));

            // Each list is built from the raw string under its key, passed as is (null when the
            // column is absent), and AttributeCreator decides how that string is split and
            // resolved.
            department.setPackageTypes(attributeCreator.getEntityListByCodes(PackageType.class, attributeValues.get("packageTypes")));
            department.setOperationTypes(attributeCreator.getEntityListByCodes(OperationType.class, attributeValues.get("operationTypes")));
            department.setContractTypes(attributeCreator.getEntityListByCodes(ContractType.class, attributeValues.get("contractTypes")));

            String parent = attributeValues.get("parent");
            // A missing or empty parent column leaves the parent unset; only a non-empty code
            // triggers the lookup.
            if(StringUtils.isNotEmpty(parent)) {
                department.setParent(attributeCreator.getEntityByCode(Department.class, parent));
            }

            persistence.getEntityManager().persist(department);

        } catch (Exception e) {

            throw new UploadException(e.getMessage(), e);

        }

        // One department is created per call, so 1 is returned whenever no exception was thrown.
        return 1;
    }
}
