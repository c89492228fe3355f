/*
 * Creates a SecurityWarrant from one upload row: a required name, an optional validity period, a
 * description and several lists of linked entities resolved through AttributeCreator. Dates are
 * parsed with AttributeCreator.DATE_FORMATTER, and when both are present the start may not come
 * after the end. Employees are matched by login and system user roles by name. Departments and
 * package, operation, contract and signer types are matched by code. An UploadException raised
 * inside is rethrown unchanged rather than wrapped a second time.
 */
package ru.elroro.ecm.eademo.service.filepackdownload.processors;

import com.telsaria.cuba.core.Persistence;
import com.telsaria.cuba.core.global.Metadata;

import java.time.LocalDate;
import java.util.Map;

import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

import ru.elroro.ecm.eademo.entity.ContractType;
import ru.elroro.ecm.eademo.entity.Department;
import ru.elroro.ecm.eademo.entity.OperationType;
import ru.elroro.ecm.eademo.entity.PackageType;
import ru.elroro.ecm.eademo.entity.SecurityWarrant;
import ru.elroro.ecm.eademo.entity.SignerType;
import ru.elroro.ecm.eademo.service.filepackdownload.IUploadInfo;
import ru.elroro.ecm.eademo.service.filepackdownload.IUploadProcessor;
import ru.elroro.ecm.eademo.service.filepackdownload.UploadException;
import ru.elroro.ecm.eademo.service.filepackdownload.UploadUtils;

@Component
public class SecurityWarrantProcessor implements IUploadProcessor {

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

            SecurityWarrant securityWarrant = metadata.create(SecurityWarrant.class);

            securityWarrant.setName(UploadUtils.getRequiredField(attributeValues, "name"));

            // Each date is optional. A present value in another pattern makes LocalDate.parse
            // throw DateTimeParseException, which the catch turns into an UploadException.
            if(StringUtils.isNotEmpty(attributeValues.get("startDate"))) {
                securityWarrant.setStartDate(LocalDate.parse(attributeValues.get("startDate"), AttributeCreator.DATE_FORMATTER));
            }

            if(StringUtils.isNotEmpty(attributeValues.get("endDate"))) {
                securityWarrant.setEndDate(LocalDate.parse(attributeValues.get("endDate"), AttributeCreator.DATE_FORMATTER));
            }

            // The order check runs only when both dates are set. Because isAfter is strict, a
            // start and end on the same day are accepted, while a start one day after the end is
            // rejected.
            if(securityWarrant.getEndDate() != null && securityWarrant.getStartDate() != null) {
                if(securityWarrant.getStartDate().isAfter(securityWarrant.getEndDate())) {
                    throw new UploadException("Start date is after end date!");
                }
            }

            securityWarrant.setWarrantDocDesc(UploadUtils.getNonRequiredField(attributeValues, "warrantDocDesc"));

            // Employees are resolved by login and roles further down by name, unlike the
            // code-based lists between them.
            securityWarrant.setEmployees(attributeCreator.getEmployeeListByLogins(attributeValues.get("employees")));

            securityWarrant.setDepartments(attributeCreator.getEntityListByCodes(Department.class, attributeValues.get("departments")));

            securityWarrant.setPackageTypes(attributeCreator.getEntityListByCodes(PackageType.class, attributeValues.get("packageTypes")));

            securityWarrant.setOperationTypes(attributeCreator.getEntityListByCodes(OperationType.class, attributeValues.get("operationTypes")));

            securityWarrant.setContractTypes(attributeCreator.getEntityListByCodes(ContractType.class, attributeValues.get("contractTypes")));

            securityWarrant.setSignerTypes(attributeCreator.getEntityListByCodes(SignerType.class, attributeValues.get("signerTypes")));

            securityWarrant.setSystemUserRoles(attributeCreator.getSystemUserRolesByName(attributeValues.get("systemUserRoles")));

            persistence.getEntityManager().persist(securityWarrant);

        } catch (Exception e) {

            // Rethrowing as is keeps the date-order message at the top level instead of nesting it
            // inside a second UploadException.
            if(e instanceof UploadException) {
                throw e;
            }

            throw new UploadException(e.getMessage(), e);
        }

        // One warrant is created per call, so 1 is returned on success.
        return 1;
    }
}
