/*
 * Checks what the warrant service answers for the package card and the signer card. It covers the
 * platform roles an employee has for a package, the signer types he may sign as, whether a
 * signatory is allowed, and which employees are offered for a signer type. Each test persists
 * departments, package types and signer types through the shared fixture, then employees with
 * warrants in one transaction. It then asks the service about unsaved packages built from only a
 * type and a department. The warrants vary in package type, department, start and end dates,
 * canceled flag, roles and signer types, so that each assertion isolates one of these.
 */
package ru.elroro.ecm.eademo.service;

import com.telsaria.cuba.core.EntityManager;

import org.junit.jupiter.api.Test;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import ru.elroro.ecm.eademo.Program;
import ru.elroro.ecm.eademo.entity.Department;
import ru.elroro.ecm.eademo.entity.DocPackageModel;
import ru.elroro.ecm.eademo.entity.Employee;
import ru.elroro.ecm.eademo.entity.PackageType;
import ru.elroro.ecm.eademo.entity.SecurityWarrant;
import ru.elroro.ecm.eademo.entity.Signatory;
import ru.elroro.ecm.eademo.entity.SignerType;
import ru.elroro.ecm.eademo.entity.SystemUserRole;
import ru.elroro.ecm.eademo.service.process.PackageFixture;

import static org.junit.jupiter.api.Assertions.*;
import static ru.elroro.ecm.eademo.service.process.PackageFixture.*;

/** Powers of attorney as the package card and the signer card ask for them: roles, signer types, signers offered. */
class SecurityWarrantServiceTest {

    /**
     * Warrant periods are set as day offsets from this date, so the in-force checks do not depend
     * on a fixed calendar date.
     */
    private static final LocalDate TODAY = LocalDate.now();

    private static SecurityWarrantService service() {
        return Program.get().getContext().getBean(SecurityWarrantService.NAME, SecurityWarrantService.class);
    }

    /** An employee in the department with the platform roles named; signs only by warrant when useWarrant. */
    private static Employee employee(EntityManager em, Department department, boolean useWarrant, String... roles) {
        // person gives the employee the named roles. useWarrant is set on top of that.
        Employee employee = person(em, department, roles);
        employee.setUseWarrant(useWarrant);
        return employee;
    }

    /** A warrant of the employee for the package type and department (null: any), with roles and signer types. */
    private static SecurityWarrant warrant(EntityManager em, Employee employee, PackageType type, Department department,
                                           LocalDate start, LocalDate end, List<String> roles, List<SignerType> signerTypes) {
        // A null type or department becomes an empty list. The anyRole case shows that a warrant
        // with an empty department list is still limited to no department, while one with a
        // department is limited to it. Start and end may be null for an open period. A new
        // SystemUserRole is persisted for every name, and the assertions compare role names, not
        // role entities.
        SecurityWarrant warrant = new SecurityWarrant();
        warrant.setName("Warrant " + unique());
        warrant.setStartDate(start);
        warrant.setEndDate(end);
        warrant.setEmployees(new ArrayList<>(List.of(employee)));
        warrant.setPackageTypes(type == null ? new ArrayList<>() : new ArrayList<>(List.of(type)));
        warrant.setDepartments(department == null ? new ArrayList<>() : new ArrayList<>(List.of(department)));
        List<SystemUserRole> systemRoles = new ArrayList<>();
        for (String name : roles) {
            SystemUserRole systemRole = new SystemUserRole();
            systemRole.setName(name);
            systemRole.setTitle(name);
            em.persist(systemRole);
            systemRoles.add(systemRole);
        }
        warrant.setSystemUserRoles(systemRoles);
        warrant.setSignerTypes(new ArrayList<>(signerTypes));
        em.persist(warrant);
        return warrant;
    }

    /** A new package, as the package card holds it before the first save. */
    private static DocPackageModel pkg(PackageType type, Department department) {
        // The package is not persisted, so the service must work from the type and department
        // alone.
        DocPackageModel model = new DocPackageModel();
        model.setPkgType(type);
        model.setDepartment(department);
        return model;
    }

    @Test
    void rolesComeFromWarrantsInForceForThePackage() {
        Program.get();
        Department department = Program.inTransaction(PackageFixture::department);
        Department otherDepartment = Program.inTransaction(PackageFixture::department);
        PackageType current = Program.inTransaction(PackageFixture::packageType);
        PackageType expired = Program.inTransaction(PackageFixture::packageType);
        PackageType future = Program.inTransaction(PackageFixture::packageType);
        PackageType anyRole = Program.inTransaction(PackageFixture::packageType);
        PackageType canceled = Program.inTransaction(PackageFixture::packageType);
        Employee byWarrant = Program.inTransaction(em -> {
            Employee employee = employee(em, department, true, "Initiator", "Signer", "Accountant");
            warrant(em, employee, current, null, TODAY.minusDays(10), TODAY.plusDays(10), List.of("Signer", "Reader"), List.of());
            warrant(em, employee, expired, null, TODAY.minusDays(10), TODAY.minusDays(1), List.of("Initiator"), List.of());
            warrant(em, employee, future, null, TODAY.plusDays(1), null, List.of("Initiator"), List.of());
            warrant(em, employee, anyRole, department, null, null, List.of(), List.of());
            warrant(em, employee, canceled, null, null, null, List.of("Accountant"), List.of()).setCanceled(true);
            return employee;
        });
        Employee withoutWarrant = Program.inTransaction(em -> employee(em, department, false, "Initiator"));

        // The warrant lists Signer and Reader, and the employee has Initiator, Signer and
        // Accountant. That leaves only Signer: the result is the overlap of the two, so Reader,
        // which the employee lacks, is not granted.
        assertEquals(Set.of("Signer"), service().getUserRolesForPackage(pkg(current, department), byWarrant));
        // The expired warrant ended yesterday and the future one starts tomorrow. Neither is in
        // force today, and this employee signs only by warrant, so he gets no roles at all for
        // those types.
        assertEquals(Set.of(), service().getUserRolesForPackage(pkg(expired, department), byWarrant));
        assertEquals(Set.of(), service().getUserRolesForPackage(pkg(future, department), byWarrant));
        // A warrant naming no roles yields all three of the employee's own roles, but only for the
        // department it lists. The same type in another department yields nothing.
        assertEquals(Set.of("Initiator", "Signer", "Accountant"),
                service().getUserRolesForPackage(pkg(anyRole, department), byWarrant));
        assertEquals(Set.of(), service().getUserRolesForPackage(pkg(anyRole, otherDepartment), byWarrant));
        // The canceled warrant gives nothing, even though its period is open and it names
        // Accountant, which the employee has.
        assertEquals(Set.of(), service().getUserRolesForPackage(pkg(canceled, department), byWarrant));
        // An employee who does not use warrants keeps his own roles whatever the warrants say,
        // even for the type whose warrant has expired for the other employee.
        assertEquals(Set.of("Initiator"), service().getUserRolesForPackage(pkg(expired, department), withoutWarrant));
    }

    @Test
    void signerMayOnlySignTheTypesOfHisWarrant() {
        Program.get();
        Department department = Program.inTransaction(PackageFixture::department);
        PackageType typed = Program.inTransaction(PackageFixture::packageType);
        PackageType untyped = Program.inTransaction(PackageFixture::packageType);
        SignerType director = Program.inTransaction(PackageFixture::signerType);
        SignerType accountant = Program.inTransaction(PackageFixture::signerType);
        Employee signer = Program.inTransaction(em -> {
            Employee employee = employee(em, department, true, "Signer");
            warrant(em, employee, typed, null, null, null, List.of("Signer"), List.of(director));
            warrant(em, employee, untyped, null, null, null, List.of("Initiator"), List.of());
            return employee;
        });

        // The warrant for typed lists only director, so the holder is restricted to that one id.
        // checkSignatory therefore accepts director and refuses accountant.
        UserSignerTypeHolder holder = service().getUserSignerTypesForPackage(pkg(typed, department), signer);
        assertFalse(holder.isAllTypes());
        assertEquals(Set.of(director.getId()), holder.getSignerTypeIds());
        assertTrue(service().checkSignatory(pkg(typed, department), signer, director));
        assertFalse(service().checkSignatory(pkg(typed, department), signer, accountant));

        // A warrant with no signer types allows every type, but a full signer also needs the Signer role.
        assertTrue(service().getUserSignerTypesForPackage(pkg(untyped, department), signer).isAllTypes());
        Signatory signatory = new Signatory();
        signatory.setEmployee(signer);
        signatory.setSignerType(accountant);
        // The signatory supplies both the employee and the signer type. The untyped warrant grants
        // only Initiator, so accountant is refused even though its signer types are unrestricted.
        assertFalse(service().checkSignatory(pkg(untyped, department), signatory));
    }

    @Test
    void signersOfferedAreThoseWithAWarrantForTheType() {
        Program.get();
        Department department = Program.inTransaction(PackageFixture::department);
        PackageType type = Program.inTransaction(PackageFixture::packageType);
        SignerType director = Program.inTransaction(PackageFixture::signerType);
        SignerType accountant = Program.inTransaction(PackageFixture::signerType);
        // The ids are returned in an array because the employees are created inside the
        // transaction lambda.
        UUID[] ids = Program.inTransaction(em -> {
            Employee directorOnly = employee(em, department, true, "Signer");
            warrant(em, directorOnly, type, null, null, null, List.of("Signer"), List.of(director));
            Employee anyType = employee(em, department, true, "Signer");
            warrant(em, anyType, type, department, null, null, List.of("Signer"), List.of());
            Employee expired = employee(em, department, true, "Signer");
            warrant(em, expired, type, null, null, TODAY.minusDays(1), List.of("Signer"), List.of(director));
            return new UUID[]{directorOnly.getId(), anyType.getId(), expired.getId()};
        });

        // directorOnly should be offered for director only, and anyType, whose warrant lists no
        // signer types, for both. expired, whose warrant ended yesterday, should be offered for
        // neither.
        Set<UUID> forDirector = service().getEmployeesForSignForPackage(pkg(type, department), director);
        Set<UUID> forAccountant = service().getEmployeesForSignForPackage(pkg(type, department), accountant);
        // The checks use contains rather than equality, so only these three employees are asserted
        // on.
        assertTrue(forDirector.containsAll(List.of(ids[0], ids[1])));
        assertFalse(forDirector.contains(ids[2]));
        assertTrue(forAccountant.contains(ids[1]));
        assertFalse(forAccountant.contains(ids[0]));
    }
}
