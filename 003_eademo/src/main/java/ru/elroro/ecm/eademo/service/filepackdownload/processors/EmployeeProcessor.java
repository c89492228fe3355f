/*
 * Creates an Employee from one upload row and links it to one or more departments through
 * EmployeeDepartment records. The tab number is required, the user is found by login, and the
 * departments column is resolved by code into an ordered list that must not be empty. The employee
 * is merged first so the link records can refer to the managed instance. Each link is then
 * persisted, and the employee is merged again with the full list. The first listed department is
 * both the main department and the only link flagged as main.
 */
package ru.elroro.ecm.eademo.service.filepackdownload.processors;

import com.telsaria.cuba.core.EntityManager;
import com.telsaria.cuba.core.Persistence;
import com.telsaria.cuba.core.global.Metadata;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

import ru.elroro.ecm.eademo.entity.Department;
import ru.elroro.ecm.eademo.entity.Employee;
import ru.elroro.ecm.eademo.entity.EmployeeDepartment;
import ru.elroro.ecm.eademo.service.filepackdownload.IUploadInfo;
import ru.elroro.ecm.eademo.service.filepackdownload.IUploadProcessor;
import ru.elroro.ecm.eademo.service.filepackdownload.UploadException;
import ru.elroro.ecm.eademo.service.filepackdownload.UploadUtils;

@Component
public class EmployeeProcessor implements IUploadProcessor {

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

            Employee employee = metadata.create(Employee.class);

            employee.setTabNumber(UploadUtils.getRequiredField(attributeValues, "tabNumber"));

            // The user cell is passed as read; how a missing or unknown login is handled is up to
            // AttributeCreator.
            employee.setUser(attributeCreator.getUserByLogin(attributeValues.get("user")));

            List<Department> departments = attributeCreator.getEntityListByCodes(Department.class, attributeValues.get("departments"));

            // The UploadException thrown here is wrapped again by the catch below, so its message
            // survives but the caller sees it nested as the cause.
            if(departments.isEmpty()) {
                throw new UploadException("departments cannot be empty");
            }

            // An empty list is set before the first merge so the employee is saved without links;
            // the real links are attached only once the employee is managed.
            employee.setDepartments(new ArrayList<>());

            // the first department is the main one
            EntityManager em = persistence.getEntityManager();

            employee.setMainDepartment(departments.get(0));
            // The merge result replaces the local reference because the link records must point at
            // the instance the entity manager tracks, not at the new object.
            employee = em.merge(employee);

            List<EmployeeDepartment> employeeDepartments = new ArrayList<>();
            for(int i=0;i<departments.size();i++) {
                EmployeeDepartment ed = metadata.create(EmployeeDepartment.class);
                ed.setEmployee(employee);
                ed.setDepartment(departments.get(i));
                // For departments [A, B], A's link gets main set to true and B's gets false,
                // matching the main department chosen above.
                ed.setMain(i == 0);
                employeeDepartments.add(ed);
            }

            employee.setDepartments(employeeDepartments);

            // persist the department links before merging the employee again
            employee.getDepartments().forEach(em::persist);

            // The second merge stores the link list on the managed employee; its result is not
            // needed because the instance is already managed.
            em.merge(employee);

        } catch (Exception e) {

            throw new UploadException(e.getMessage(), e);
        }

        return 1;
    }
}
