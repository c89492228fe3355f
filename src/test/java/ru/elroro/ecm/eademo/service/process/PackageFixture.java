/*
 * Builds and persists the entities that the package tests share: reference data, users with roles
 * and employee cards, packages and stored files. Every builder takes the caller's EntityManager,
 * so all it makes belongs to the caller's transaction and is committed or rolled back with it.
 * Codes and logins get a random suffix from unique(), so runs against the same database do not
 * clash. as() and load() work outside that transaction: as() runs code under a user session, and
 * load() reads a package back through DataManager.
 */
package ru.elroro.ecm.eademo.service.process;

import com.telsaria.cuba.core.EntityManager;
import com.telsaria.cuba.core.app.FileStorageAPI;
import com.telsaria.cuba.core.entity.FileDescriptor;
import com.telsaria.cuba.core.global.DataManager;
import com.telsaria.cuba.core.global.FileStorageException;
import com.telsaria.cuba.security.entity.Role;
import com.telsaria.cuba.security.entity.User;
import com.telsaria.cuba.security.entity.UserRole;
import com.telsaria.cuba.security.sys.UserSessionManager;
import com.telsaria.cuba.security.sys.UserSessionSourceImpl;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import ru.elroro.ecm.eademo.Program;
import ru.elroro.ecm.eademo.entity.AttachmentType;
import ru.elroro.ecm.eademo.entity.Department;
import ru.elroro.ecm.eademo.entity.DocPackageModel;
import ru.elroro.ecm.eademo.entity.DocPackageState;
import ru.elroro.ecm.eademo.entity.Employee;
import ru.elroro.ecm.eademo.entity.EmployeeDepartment;
import ru.elroro.ecm.eademo.entity.PackageType;
import ru.elroro.ecm.eademo.entity.SignerType;

/** Reference data, users and files for the package tests, each with a code or login of its own. */
public final class PackageFixture {

    /**
     * No instances; every member is static.
     */
    private PackageFixture() {
    }

    public static String unique() {
        // The first 8 characters of a random UUID, which are hex digits, for example "3f2a9c1e".
        return UUID.randomUUID().toString().substring(0, 8);
    }

    public static Role role(EntityManager em, String name) {
        // The role is looked up by name first and created only when missing, so repeated calls
        // with the same name share one role.
        Role role = em.createQuery("select r from sec$Role r where r.name = :name", Role.class)
                .setParameter("name", name).getFirstResult();
        if (role == null) {
            role = new Role();
            role.setName(name);
            em.persist(role);
        }
        return role;
    }

    public static Department department(EntityManager em) {
        Department department = new Department();
        department.setCode("D" + unique());
        department.setName("Department");
        em.persist(department);
        return department;
    }

    /** A user with the roles named and an employee card whose main department is the one given. */
    public static Employee person(EntityManager em, Department department, String... roles) {
        String login = "p" + unique();
        User user = new User();
        user.setLogin(login);
        user.setName("User " + login);
        // Set to an empty list before the loop because the loop adds each new link to it, which
        // keeps the in-memory user in step with the persisted UserRole rows.
        user.setUserRoles(new ArrayList<>());
        em.persist(user);
        for (String name : roles) {
            UserRole userRole = new UserRole();
            userRole.setUser(user);
            userRole.setRole(role(em, name));
            em.persist(userRole);
            user.getUserRoles().add(userRole);
        }
        // The employee gets the user's login, which as() later uses to open a session.
        return employee(em, department, user);
    }

    /** An employee card of the user whose main department is the one given. */
    public static Employee employee(EntityManager em, Department department, User user) {
        Employee employee = new Employee();
        employee.setLogin(user.getLogin());
        employee.setName("Employee " + user.getLogin());
        employee.setUser(user);
        em.persist(employee);
        EmployeeDepartment link = new EmployeeDepartment();
        link.setEmployee(employee);
        link.setDepartment(department);
        // Marking the link as main makes the given department the employee's main one.
        link.setMain(true);
        em.persist(link);
        // Keeps the in-memory card in step with the persisted link, so callers can read its
        // departments without reloading it.
        employee.setDepartments(new ArrayList<>(List.of(link)));
        return employee;
    }

    public static PackageType packageType(EntityManager em) {
        PackageType type = new PackageType();
        type.setCode("T" + unique());
        type.setName("Package type");
        em.persist(type);
        return type;
    }

    /** A package of a department and a type of its own, dated 2023-05-17, in the state given. */
    public static DocPackageModel pkg(EntityManager em, DocPackageState state) {
        DocPackageModel pkg = new DocPackageModel();
        // Each package gets a fresh department and package type, so a test that changes them, as
        // SapPaymentsTest does with the type code, touches only its own package.
        pkg.setDepartment(department(em));
        pkg.setPkgType(packageType(em));
        pkg.setPkgDate(LocalDate.of(2023, 5, 17));
        pkg.setStatus(state);
        em.persist(pkg);
        return pkg;
    }

    public static AttachmentType attachmentType(EntityManager em) {
        AttachmentType type = new AttachmentType();
        type.setCode("A" + unique());
        type.setName("Attachment type");
        em.persist(type);
        return type;
    }

    public static SignerType signerType(EntityManager em) {
        SignerType type = new SignerType();
        type.setCode("S" + unique());
        type.setName("Signer type");
        em.persist(type);
        return type;
    }

    /** A file descriptor with its content kept in the file storage, as an upload does. */
    public static FileDescriptor file(EntityManager em, String name, byte[] content) {
        FileDescriptor file = new FileDescriptor();
        file.setName(name);
        // The extension is the text after the last dot, so "scan.pdf" gives "pdf"; with no dot,
        // lastIndexOf gives -1 and the whole name becomes the extension.
        file.setExtension(name.substring(name.lastIndexOf('.') + 1));
        file.setSize((long) content.length);
        file.setCreateDate(new Date());
        // The descriptor row is persisted before its content is handed to the file storage.
        em.persist(file);
        try {
            Program.bean(FileStorageAPI.class).saveFile(file, content);
        } catch (FileStorageException e) {
            // Wrapped in an unchecked exception so callers can use this inside transaction lambdas
            // without declaring FileStorageException.
            throw new IllegalStateException(e);
        }
        return file;
    }

    /** Runs the work as the employee's user, as the web client does for a signed-in user. */
    public static <T> T as(Employee employee, Supplier<T> work) {
        UserSessionSourceImpl sessions = Program.bean(UserSessionSourceImpl.class);
        // A session created for the employee's login is bound to the current thread, so service
        // calls made inside work see that user.
        sessions.setThreadSession(Program.bean(UserSessionManager.class).createSession(employee.getLogin()));
        try {
            return work.get();
        } finally {
            // Unbound in finally, even when work throws, so later code on the same thread does not
            // go on running as that user.
            sessions.setThreadSession(null);
        }
    }

    /** The package as the package card loads it. */
    public static DocPackageModel load(UUID id) {
        // Loaded with the "edit" view, so the fields of that view are filled; one() expects the
        // package to exist.
        return Program.bean(DataManager.class).load(DocPackageModel.class).id(id).view("edit").one();
    }
}
