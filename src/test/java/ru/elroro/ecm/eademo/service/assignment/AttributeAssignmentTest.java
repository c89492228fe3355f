/*
 * Drives the attribute-assignment service and its processor against the database. Package
 * selections are checked for eligibility, and tasks are saved the way the task card saves them.
 * The processor and the clean-up are triggered through the management command, and the packages
 * and task rows are then read back. Each test builds a fresh World of uniquely coded reference
 * data, so codes and names from one test never match another's. A task is prepared by the service,
 * given packages, flags, data and two signer forms, and committed together with its data and forms
 * in one transaction. load rereads the task and reads its errors while the transaction is still
 * open.
 */
package ru.elroro.ecm.eademo.service.assignment;

import com.telsaria.cuba.core.EntityManager;
import com.telsaria.cuba.core.global.DataManager;
import com.telsaria.cuba.security.entity.User;

import org.junit.jupiter.api.Test;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import ru.elroro.ecm.eademo.Program;
import ru.elroro.ecm.eademo.entity.AttributeAssignmentData;
import ru.elroro.ecm.eademo.entity.AttributeAssignmentSignerForm;
import ru.elroro.ecm.eademo.entity.AttributeAssignmentTask;
import ru.elroro.ecm.eademo.entity.AttributeAssignmentsState;
import ru.elroro.ecm.eademo.entity.Contractor;
import ru.elroro.ecm.eademo.entity.Department;
import ru.elroro.ecm.eademo.entity.DocPackageModel;
import ru.elroro.ecm.eademo.entity.DocPackageState;
import ru.elroro.ecm.eademo.entity.Employee;
import ru.elroro.ecm.eademo.entity.EmployeeDepartment;
import ru.elroro.ecm.eademo.entity.OperationType;
import ru.elroro.ecm.eademo.entity.PackageType;
import ru.elroro.ecm.eademo.entity.Signatory;
import ru.elroro.ecm.eademo.entity.SignerType;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Attribute-assignment tasks as the package list, the task card and the task list call the service, and as
 * the scheduled call of the processor (call eademo_AttributeAssignmentProcessorMBean process) runs them.
 */
class AttributeAssignmentTest {

    /** Reference data of one test: a department with its people, a package type and what a task fills in. */
    private static class World {
        /**
         * Filled once in world() and only read afterwards. otherDepartment and otherType exist to
         * make packages that do not match the task.
         */
        Department department;
        Department otherDepartment;
        PackageType type;
        PackageType otherType;
        OperationType operationType;
        Contractor contractor;
        SignerType accountantSigner;
        SignerType directorSigner;
        Employee initiator;
        Employee accountant;
        Employee director;
    }

    /**
     * The first eight characters of a random UUID. Every code and some names are built from it, so
     * reference data from different tests and runs does not clash.
     */
    private static String unique() {
        return UUID.randomUUID().toString().substring(0, 8);
    }

    /**
     * The name is derived from the unique code, so it is distinct too. The selection test compares
     * messages that contain names like this.
     */
    private static Department department(EntityManager em) {
        Department department = new Department();
        department.setCode("D" + unique());
        department.setName("Department " + department.getCode());
        em.persist(department);
        return department;
    }

    private static PackageType packageType(EntityManager em) {
        PackageType type = new PackageType();
        type.setCode("T" + unique());
        type.setName("Type " + type.getCode());
        em.persist(type);
        return type;
    }

    private static SignerType signerType(EntityManager em) {
        SignerType type = new SignerType();
        type.setCode("S" + unique());
        type.setName("Signer " + type.getCode());
        em.persist(type);
        return type;
    }

    /**
     * Creates a user and an employee with the same login, plus a single main link to the
     * department. The link list is set on the returned object, so callers see the link without
     * reloading.
     */
    private static Employee employee(EntityManager em, Department department) {
        String login = "a" + unique();
        User user = new User();
        user.setLogin(login);
        user.setName(login);
        em.persist(user);
        Employee employee = new Employee();
        employee.setLogin(login);
        employee.setName("Employee " + login);
        employee.setUser(user);
        employee.setMainDepartment(department);
        em.persist(employee);
        EmployeeDepartment link = new EmployeeDepartment();
        link.setEmployee(employee);
        link.setDepartment(department);
        link.setMain(true);
        em.persist(link);
        employee.setDepartments(new ArrayList<>(List.of(link)));
        return employee;
    }

    /**
     * Program.get() runs first so the beans are available. All reference data then commits in one
     * transaction, and all three employees belong to the task's department.
     */
    private static World world() {
        Program.get();
        return Program.inTransaction(em -> {
            World w = new World();
            w.department = department(em);
            w.otherDepartment = department(em);
            w.type = packageType(em);
            w.otherType = packageType(em);
            w.operationType = new OperationType();
            w.operationType.setCode("O" + unique());
            w.operationType.setName("Operation");
            em.persist(w.operationType);
            w.contractor = new Contractor();
            w.contractor.setName("Contractor " + unique());
            w.contractor.setInn("7" + unique());
            em.persist(w.contractor);
            w.accountantSigner = signerType(em);
            w.directorSigner = signerType(em);
            w.initiator = employee(em, w.department);
            w.accountant = employee(em, w.department);
            w.director = employee(em, w.department);
            return w;
        });
    }

    /** A package as the package card saves it; each signer type given gets a latest signatory with no employee. */
    private static DocPackageModel pkg(PackageType type, Department department, DocPackageState status,
                                       SignerType... signers) {
        // Signatories are persisted after the package so they can point to it, and are also added
        // to the package's list so the returned object shows them. None has an employee; the tests
        // use that empty slot to see whether processing fills it or leaves it.
        return Program.inTransaction(em -> {
            DocPackageModel pkg = new DocPackageModel();
            pkg.setPkgType(type);
            pkg.setDepartment(department);
            pkg.setStatus(status);
            pkg.setSignatories(new ArrayList<>());
            em.persist(pkg);
            for (SignerType signerType : signers) {
                Signatory signatory = new Signatory();
                signatory.setDocPackageModel(pkg);
                signatory.setSignerType(signerType);
                em.persist(signatory);
                pkg.getSignatories().add(signatory);
            }
            return pkg;
        });
    }

    /** A task as the task card saves it for the packages: prepared by the service, then queued (WAIT). */
    private static AttributeAssignmentTask task(World w, List<DocPackageModel> packages, boolean needAdd,
                                                boolean needReplace, boolean needProcessAfter,
                                                AttributeAssignmentsState status) {
        // prepareTaskEntity receives a freshly created entity, and its return value is used from
        // here on, including the data object read from it below.
        AttributeAssignmentService service = Program.bean(AttributeAssignmentService.class);
        AttributeAssignmentTask task = service.prepareTaskEntity(Program.bean(DataManager.class).create(AttributeAssignmentTask.class));
        task.setPackages(new ArrayList<>(packages));
        // The type and department are whatever the service derives from the packages. The purge
        // test passes an empty list, and whatever the service returns for that is stored.
        task.setPackageType(service.definePackageType(packages));
        task.setDepartment(service.defineDepartment(packages));
        task.setNeedAdd(needAdd);
        task.setNeedReplace(needReplace);
        task.setNeedProcessAfter(needProcessAfter);
        AttributeAssignmentData data = task.getData();
        data.setOperationType(w.operationType);
        data.setInitiator(w.initiator);
        data.setContractor(w.contractor);
        // One form per signer type: accountant for accountantSigner and director for
        // directorSigner. The processing test expects exactly these pairs in the latest
        // signatories.
        List<AttributeAssignmentSignerForm> forms = new ArrayList<>();
        forms.add(signerForm(data, w.accountantSigner, w.accountant));
        forms.add(signerForm(data, w.directorSigner, w.director));
        data.setSignerForms(forms);
        // WAIT queues the task for the processor. The other states build tasks that look as if
        // they had already run or stopped.
        task.setStatus(status);
        task.setLastStatusChange(LocalDateTime.now());
        return save(task);
    }

    private static AttributeAssignmentSignerForm signerForm(AttributeAssignmentData data, SignerType type, Employee employee) {
        AttributeAssignmentSignerForm form = Program.bean(DataManager.class).create(AttributeAssignmentSignerForm.class);
        form.setAttributeAssignmentData(data);
        form.setSignerType(type);
        form.setEmployee(employee);
        return form;
    }

    /** Saves the task with its data and signer forms, as the card's commit does. */
    private static AttributeAssignmentTask save(AttributeAssignmentTask task) {
        // The data and its forms are persisted before the task that refers to them, all in one
        // transaction. The copy test uses this save as well.
        return Program.inTransaction(em -> {
            em.persist(task.getData());
            task.getData().getSignerForms().forEach(em::persist);
            em.persist(task);
            return task;
        });
    }

    private static AttributeAssignmentTask load(AttributeAssignmentTask task) {
        return Program.inTransaction(em -> {
            AttributeAssignmentTask loaded = em.find(AttributeAssignmentTask.class, task.getId());
            // Reads the errors while the transaction is open, so the tests can read them once load
            // has returned.
            loaded.getErrors();
            return loaded;
        });
    }

    @Test
    void selectionIsCheckedWithTheReasons() {
        World w = world();
        AttributeAssignmentService service = Program.bean(AttributeAssignmentService.class);
        DocPackageModel first = pkg(w.type, w.department, DocPackageState.DRAFT);
        DocPackageModel second = pkg(w.type, w.department, DocPackageState.DRAFT);
        DocPackageModel signing = pkg(w.type, w.department, DocPackageState.SIGNING);
        DocPackageModel otherType = pkg(w.otherType, w.department, DocPackageState.DRAFT);
        DocPackageModel otherDepartment = pkg(w.type, w.otherDepartment, DocPackageState.DRAFT);
        DocPackageModel inTask = pkg(w.type, w.department, DocPackageState.DRAFT);
        DocPackageModel inFinishedTask = pkg(w.type, w.department, DocPackageState.DRAFT);
        // A task in ERROR still holds its package, while a FINISHED task does not. That is why
        // inFinishedTask belongs to the good selection and inTask does not.
        task(w, List.of(inTask), false, true, false, AttributeAssignmentsState.ERROR);
        task(w, List.of(inFinishedTask), false, true, false, AttributeAssignmentsState.FINISHED);

        List<DocPackageModel> good = List.of(first, second, inFinishedTask);
        // A good selection is all drafts of one type and one department, with none in an
        // unfinished task. Its validation result is empty.
        assertTrue(service.canCreateRequest(good));
        assertTrue(service.getValidationMessage(good).isEmpty());
        assertEquals(w.type, service.definePackageType(good));
        assertEquals(w.department, service.defineDepartment(good));
        // An empty selection is refused.
        assertFalse(service.canCreateRequest(List.of()));

        // Each bad package on its own spoils an otherwise good selection of three. Its number is
        // passed as the failure message so the failing case is named.
        for (DocPackageModel refused : List.of(signing, otherType, otherDepartment, inTask)) {
            assertFalse(service.canCreateRequest(List.of(first, second, refused)), refused.getPkgNum());
        }
        List<DocPackageModel> all = List.of(first, second, signing, otherType, otherDepartment, inTask);
        // Most packages are of the type and department, so these are the task's; the others are named.
        assertEquals(w.type, service.definePackageType(all));
        // Five of the six packages have w.type and five are in w.department, so the odd one out in
        // each case is reported rather than chosen.
        assertEquals(w.department, service.defineDepartment(all));
        // The reasons are keyed by package id and compared as exact text, including the status
        // name and the type or department name.
        Map<UUID, String> reasons = service.getValidationMessage(all).getResult();
        assertEquals(Map.of(
                signing.getId(), "Пакет " + signing.getPkgNum() + " в статусе SIGNING: назначать атрибуты можно только черновикам",
                otherType.getId(), "Пакет " + otherType.getPkgNum() + " другого типа: " + w.otherType.getName(),
                otherDepartment.getId(), "Пакет " + otherDepartment.getPkgNum() + " другого подразделения: "
                        + w.otherDepartment.getName(),
                inTask.getId(), "Пакет " + inTask.getPkgNum() + " уже есть в незавершённой задаче назначения атрибутов"),
                reasons);
    }

    /**
     * The processor fills the attributes, puts the employees of the forms into the signatories (adding the
     * signer types missing) and sends the packages on to signing.
     */
    @Test
    void processingFillsThePackagesAndSendsThemOn() {
        World w = world();
        DocPackageModel bare = pkg(w.type, w.department, DocPackageState.DRAFT);
        DocPackageModel withSigner = pkg(w.type, w.department, DocPackageState.DRAFT, w.accountantSigner);
        // needAdd, needReplace and needProcessAfter are all on. bare has no signatories and
        // withSigner has an empty accountant slot; after processing, both should hold exactly the
        // two pairs from the forms.
        AttributeAssignmentTask task = task(w, List.of(bare, withSigner), true, true, true, AttributeAssignmentsState.WAIT);

        // The database is read right after the command returns, so the test expects processing to
        // have run by then.
        assertEquals("Success", Program.get().execute("call eademo_AttributeAssignmentProcessorMBean process"));

        AttributeAssignmentTask done = load(task);
        assertEquals(AttributeAssignmentsState.FINISHED, done.getStatus());
        // A task that met no errors ends FINISHED, with Ok in its errors field.
        assertEquals("Ok", done.getErrors());
        Program.inTransaction(em -> {
            for (DocPackageModel pkg : List.of(bare, withSigner)) {
                DocPackageModel filled = em.find(DocPackageModel.class, pkg.getId());
                assertEquals(DocPackageState.SIGNING, filled.getStatus(), filled.getPkgNum());
                assertEquals(w.operationType, filled.getOperationType());
                assertEquals(w.initiator, filled.getInitiator());
                assertEquals(w.contractor, filled.getContractor());
                // Only latest signatories count. toMap throws on a duplicate signer type, so two
                // latest accountant slots on withSigner would also fail the test.
                Map<SignerType, Employee> signers = filled.getSignatories().stream().filter(Signatory::getLatest)
                        .collect(Collectors.toMap(Signatory::getSignerType, Signatory::getEmployee));
                assertEquals(Map.of(w.accountantSigner, w.accountant, w.directorSigner, w.director), signers);
            }
            return null;
        });
    }

    /** Packages that no longer fit or can't be sent on are named in the task's errors; the task ends in ERROR. */
    @Test
    void packagesThatDoNotFitAreReported() {
        World w = world();
        DocPackageModel movedOn = pkg(w.type, w.department, DocPackageState.DRAFT);
        // Without adding, the director stays out and the accountant's signatory of another signer type stays empty.
        SignerType other = Program.inTransaction(AttributeAssignmentTest::signerType);
        DocPackageModel emptySigner = pkg(w.type, w.department, DocPackageState.DRAFT, w.accountantSigner, other);
        // Adding and replacing are off; only sending the packages on is asked for.
        AttributeAssignmentTask task = task(w, List.of(movedOn, emptySigner), false, false, true, AttributeAssignmentsState.WAIT);
        // After the task is saved, the first package is moved out of DRAFT, so it no longer fits
        // when the processor reaches it.
        Program.inTransaction(em -> {
            em.find(DocPackageModel.class, movedOn.getId()).setStatus(DocPackageState.REVIEW);
            return null;
        });

        assertEquals("Success", Program.get().execute("call eademo_AttributeAssignmentProcessorMBean process"));

        AttributeAssignmentTask done = load(task);
        assertEquals(AttributeAssignmentsState.ERROR, done.getStatus());
        // The task's packages come in no set order, so the messages are compared as a set.
        Set<String> errors = Set.of(done.getErrors().split("</br>"));
        // There are three messages. movedOn gets two: one saying it was skipped, with a link to
        // its card, and one saying it was not sent on. emptySigner gets one saying it was not sent
        // on.
        assertEquals(3, errors.size(), done.getErrors());
        // The skipped message is found by a fixed word in it rather than by position. orElseThrow
        // fails the test if no message contains the word.
        String ignored = errors.stream().filter(e -> e.contains("пропущен")).findFirst().orElseThrow();
        assertTrue(ignored.startsWith("Пакет " + movedOn.getPkgNum() + " (тип " + w.type.getName()
                + ", статус REVIEW) пропущен"), ignored);
        // The message carries a link fragment to the package's edit screen, followed by an id.
        assertTrue(ignored.contains("#main/0/package/edit?id="), ignored);
        assertTrue(errors.contains("Пакет " + movedOn.getPkgNum() + " не отправлен дальше: он не подошёл к задаче"),
                done.getErrors());
        assertTrue(errors.contains("Пакет " + emptySigner.getPkgNum()
                + " не отправлен дальше: не у всех подписантов указан сотрудник"), done.getErrors());
        // emptySigner stays a draft but is filled (its initiator is set), and it keeps its two
        // signatories because adding was off. movedOn was left as it was, so its initiator is
        // still null.
        Program.inTransaction(em -> {
            DocPackageModel kept = em.find(DocPackageModel.class, emptySigner.getId());
            assertEquals(DocPackageState.DRAFT, kept.getStatus());
            assertEquals(w.initiator, kept.getInitiator());
            assertEquals(2, kept.getSignatories().size());
            assertNull(em.find(DocPackageModel.class, movedOn.getId()).getInitiator());
            return null;
        });
    }

    /** "By sample": a new task with the same settings, data and signer forms, saved as a draft of its own. */
    @Test
    void copyCarriesTheSettingsAndIsSavedAsANewDraft() {
        World w = world();
        AttributeAssignmentTask source = task(w, List.of(pkg(w.type, w.department, DocPackageState.DRAFT)),
                true, false, false, AttributeAssignmentsState.FINISHED);
        AttributeAssignmentService service = Program.bean(AttributeAssignmentService.class);

        // The source's needAdd is true and its other two flags are false. A copied true can
        // therefore be told apart from a false default.
        AttributeAssignmentTask copy = service.createCopyFrom(source);
        assertNotEquals(source.getId(), copy.getId());
        assertEquals(AttributeAssignmentsState.DRAFT, copy.getStatus());
        assertTrue(copy.getNeedAdd());
        assertFalse(copy.getNeedReplace());
        assertFalse(copy.getNeedProcessAfter());
        assertEquals(w.type, copy.getPackageType());
        assertEquals(w.department, copy.getDepartment());
        assertEquals(w.initiator, copy.getData().getInitiator());
        assertEquals(w.contractor, copy.getData().getContractor());
        assertEquals(Set.of(w.accountant, w.director), copy.getData().getSignerForms().stream()
                .map(AttributeAssignmentSignerForm::getEmployee).collect(Collectors.toSet()));

        // The copy is saved with an empty package list.
        copy.setPackages(new ArrayList<>());
        save(copy);
        AttributeAssignmentTask saved = load(copy);
        // Counts the forms inside a transaction, reaching them through the data of a freshly found
        // task.
        int forms = Program.inTransaction(em -> em.find(AttributeAssignmentTask.class, copy.getId())
                .getData().getSignerForms().size());
        assertEquals(2, forms);
        assertEquals(AttributeAssignmentsState.DRAFT, saved.getStatus());
    }

    /**
     * The task list's recall: a queued task goes back to draft. A task that the list still shows queued but the
     * processor has finished meanwhile is read anew, left out, and stays finished.
     */
    @Test
    void recallTakesBackQueuedTasks() {
        World w = world();
        AttributeAssignmentService service = Program.bean(AttributeAssignmentService.class);
        AttributeAssignmentTask queued = task(w, List.of(pkg(w.type, w.department, DocPackageState.DRAFT)),
                false, true, false, AttributeAssignmentsState.WAIT);
        AttributeAssignmentTask shownQueued = task(w, List.of(pkg(w.type, w.department, DocPackageState.DRAFT)),
                false, true, false, AttributeAssignmentsState.WAIT);
        // Only the stored row becomes FINISHED with Ok. The in-memory shownQueued still says WAIT,
        // as a list that has not been refreshed would show it.
        Program.inTransaction(em -> {
            AttributeAssignmentTask finished = em.find(AttributeAssignmentTask.class, shownQueued.getId());
            finished.setStatus(AttributeAssignmentsState.FINISHED);
            finished.setErrors("Ok");
            return null;
        });

        // recallTasks receives the entities as the caller holds them. The queued task goes back to
        // DRAFT.
        service.recallTasks(Set.of(queued));
        assertEquals(AttributeAssignmentsState.DRAFT, load(queued).getStatus());

        // The service is expected to read the current status, see FINISHED and leave the task
        // alone, errors included.
        service.recallTasks(Set.of(shownQueued));
        AttributeAssignmentTask stillFinished = load(shownQueued);
        assertEquals(AttributeAssignmentsState.FINISHED, stillFinished.getStatus());
        assertEquals("Ok", stillFinished.getErrors());
    }

    /** The clean-up call removes finished tasks older than 30 days, and keeps newer ones and those in error. */
    @Test
    void purgeRemovesOldFinishedTasks() {
        World w = world();
        // Tasks without packages are enough here, because age and status are all the clean-up is
        // checked on.
        AttributeAssignmentTask oldFinished = task(w, List.of(), false, true, false, AttributeAssignmentsState.FINISHED);
        AttributeAssignmentTask newFinished = task(w, List.of(), false, true, false, AttributeAssignmentsState.FINISHED);
        AttributeAssignmentTask oldError = task(w, List.of(), false, true, false, AttributeAssignmentsState.ERROR);
        Program.inTransaction(em -> {
            // One day is 24 × 60 × 60 × 1000 = 86,400,000 ms. Creation times are pushed back 31
            // and 29 days, one day either side of the 30-day limit, so no case sits on the
            // boundary.
            long day = 24L * 60 * 60 * 1000;
            em.find(AttributeAssignmentTask.class, oldFinished.getId()).setCreateTs(new Date(System.currentTimeMillis() - 31 * day));
            em.find(AttributeAssignmentTask.class, newFinished.getId()).setCreateTs(new Date(System.currentTimeMillis() - 29 * day));
            em.find(AttributeAssignmentTask.class, oldError.getId()).setCreateTs(new Date(System.currentTimeMillis() - 31 * day));
            return null;
        });

        assertEquals("Success", Program.get().execute("call eademo_AttributeAssignmentProcessorMBean cleanOldTasks"));

        // Only the three ids made here are queried, so other tasks in the database do not affect
        // the result. oldFinished must be gone, while the newer finished task and the old ERROR
        // task are kept.
        List<UUID> left = Program.inTransaction(em -> em.createQuery(
                "select t.id from eademo_AttributeAssignmentTask t where t.id in :ids", UUID.class)
                .setParameter("ids", List.of(oldFinished.getId(), newFinished.getId(), oldError.getId())).getResultList());
        // Set.copyOf makes the comparison independent of the order the query returns rows in.
        assertEquals(Set.of(newFinished.getId(), oldError.getId()), Set.copyOf(left));
    }
}
