/*
 * Runs FilePackDownloadService's xlsx import the way the administrator's screen calls it, one
 * processor at a time. Each test first persists the records its processor looks up by code, login
 * or name, then builds a workbook in memory and passes it to run. run reads back the refused rows,
 * and the test then checks which rows landed in the database. A header row comes first, then the
 * row of attribute names, then data rows keyed in their first cell by values from unique. Nothing
 * is removed afterwards; the random values keep the tests and repeated runs from colliding in the
 * shared database.
 */
package ru.elroro.ecm.eademo.service.filepackdownload;

import com.telsaria.cuba.core.EntityManager;
import com.telsaria.cuba.core.global.PasswordEncryption;
import com.telsaria.cuba.security.entity.Group;
import com.telsaria.cuba.security.entity.Role;
import com.telsaria.cuba.security.entity.User;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

import ru.elroro.ecm.eademo.Program;
import ru.elroro.ecm.eademo.entity.AttachmentType;
import ru.elroro.ecm.eademo.entity.ContractType;
import ru.elroro.ecm.eademo.entity.Contractor;
import ru.elroro.ecm.eademo.entity.Department;
import ru.elroro.ecm.eademo.entity.DocPackageModel;
import ru.elroro.ecm.eademo.entity.Employee;
import ru.elroro.ecm.eademo.entity.EmployeeDepartment;
import ru.elroro.ecm.eademo.entity.FixedAsset;
import ru.elroro.ecm.eademo.entity.OperationType;
import ru.elroro.ecm.eademo.entity.PackageType;
import ru.elroro.ecm.eademo.entity.SecurityWarrant;
import ru.elroro.ecm.eademo.entity.SignerType;
import ru.elroro.ecm.eademo.service.FilePackDownloadService;
import ru.elroro.ecm.eademo.service.upload.FileEntry;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The xlsx import as the administrator's screen calls it: a processor key and a sheet whose second row names
 * the attributes; the rows land and the rows refused come back in a workbook, each with its reason.
 */
class FilePackDownloadServiceTest {

    private static String unique(String prefix) {
        // The prefix plus the first eight hex characters of a random UUID; "OT-" gives an
        // 11-character code such as "OT-" followed by eight characters.
        return prefix + UUID.randomUUID().toString().substring(0, 8);
    }

    /**
     * The sheet the screen uploads: a human header, the attribute names (data row number 2), then the rows; an
     * empty string leaves the cell out, as a spreadsheet does.
     */
    private static FileEntry xlsx(String[]... rows) {
        // Both the workbook and the stream are closed by try-with-resources after the bytes are
        // taken.
        try (XSSFWorkbook book = new XSSFWorkbook(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            Sheet sheet = book.createSheet();
            for (int i = 0; i < rows.length; i++) {
                Row row = sheet.createRow(i);
                for (int j = 0; j < rows[i].length; j++) {
                    // An empty string creates no cell at all, so the processor meets a missing
                    // cell. For example, {inn3, "", "7701001", ""} leaves the name cell absent.
                    if (!rows[i][j].isEmpty()) {
                        row.createCell(j).setCellValue(rows[i][j]);
                    }
                }
            }
            book.write(out);
            return new FileEntry("import.xlsx", out.toByteArray());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Runs the import as the screen does and answers the refused rows: the first cell of each, and its reason. */
    private static Map<String, String> run(String processor, String rootFolder, String json, FileEntry file) {
        // The 2 is the number of the row holding attribute names, the second row of the sheet; the
        // first test shows that a number past the sheet's rows is refused.
        FileEntry result = Program.bean(FilePackDownloadService.class).process(file, rootFolder, json, false, 2, processor);
        Map<String, String> refused = new HashMap<>();
        // A null result means no row was refused, and the map stays empty.
        if (result == null) {
            return refused;
        }
        try (XSSFWorkbook book = new XSSFWorkbook(new ByteArrayInputStream(result.getBytes()))) {
            Sheet sheet = book.getSheetAt(0);
            // getLastCellNum is one past the header's last cell index, so +1 skips a column. A
            // six-column header gives 6, and the reason column is index 7, with index 6 left
            // empty.
            int reasonColumn = sheet.getRow(0).getLastCellNum() + 1;
            // The attribute-names row is expected to carry the marker IGNORE in the reason column;
            // the refused rows follow it.
            assertEquals("IGNORE", sheet.getRow(1).getCell(reasonColumn).getStringCellValue());
            for (int i = 2; i <= sheet.getLastRowNum(); i++) {
                Row row = sheet.getRow(i);
                // Keyed by the first cell, which the tests fill with unique values, so no two
                // refused rows share a key.
                refused.put(row.getCell(0).getStringCellValue(), row.getCell(reasonColumn).getStringCellValue());
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return refused;
    }

    private static <T> T first(String jpql, Class<T> type, String value) {
        // getFirstResult gives null when nothing matches, which the tests use to show that a
        // refused row saved nothing.
        return Program.inTransaction(em -> em.createQuery(jpql, type).setParameter("v", value).getFirstResult());
    }

    private static <T> T persist(Function<EntityManager, T> make) {
        // Program.get() comes before the transaction, as the tests that persist nothing also call
        // it before using the program's beans.
        Program.get();
        return Program.inTransaction(make);
    }

    private static Department department(EntityManager em, String code) {
        Department department = new Department();
        // The name is derived from the code, for example code "D-1a2b3c4d" gives name "Department
        // D-1a2b3c4d".
        department.setName("Department " + code);
        department.setCode(code);
        em.persist(department);
        return department;
    }

    private static User user(EntityManager em, String login) {
        User user = new User();
        // The login doubles as the name; no password is set here.
        user.setLogin(login);
        user.setName(login);
        em.persist(user);
        return user;
    }

    /** An employee of a new user, with the department as the main one. */
    private static void employee(EntityManager em, String login, Department department) {
        Employee employee = new Employee();
        employee.setUser(user(em, login));
        employee.setLogin(login);
        EmployeeDepartment link = new EmployeeDepartment();
        link.setEmployee(employee);
        link.setDepartment(department);
        link.setMain(true);
        // The link is persisted before the employee within the one transaction. The list is
        // mutable, so the program can add to it.
        em.persist(link);
        employee.setDepartments(new ArrayList<>(List.of(link)));
        em.persist(employee);
    }

    /**
     * Both types are named by their own codes, since only the codes are looked up by the import.
     */
    private static void packageAndOperationType(EntityManager em, String packageTypeCode, String operationTypeCode) {
        PackageType packageType = new PackageType();
        packageType.setName(packageTypeCode);
        packageType.setCode(packageTypeCode);
        em.persist(packageType);
        OperationType operationType = new OperationType();
        operationType.setName(operationTypeCode);
        operationType.setCode(operationTypeCode);
        em.persist(operationType);
    }

    @Test
    void screenListsEveryProcessorAndRefusesAWrongDataRow() throws IOException {
        Program.get();
        FilePackDownloadService service = Program.bean(FilePackDownloadService.class);
        Map<String, String> processors = service.supportedEntitiesMap();
        // Ten processors are listed, keyed by their display names, with the processor key as the
        // value.
        assertEquals(10, processors.size());
        assertEquals("DepartmentProcessor", processors.get("Подразделения"));
        assertEquals("UserProcessor", processors.get("Пользователи"));

        String code = unique("OT-");
        FileEntry file = xlsx(new String[]{"Code"}, new String[]{"code"}, new String[]{code});
        // The sheet has three rows, so attribute row 5 does not exist. The service throws, and the
        // cause's message names the missing attribute-name row.
        RuntimeException e = assertThrows(RuntimeException.class,
                () -> service.process(file, "", "", false, 5, "OperationTypeProcessor"));
        assertTrue(e.getCause().getMessage().startsWith("Нет строки с названиями атрибутов"), e.getCause().getMessage());

        Path upload = Files.createTempFile("import", ".xlsx");
        Files.write(upload, file.getBytes());
        // Through the screen, uploading the same file and clicking import prints a confirmation
        // dialog whose text the test checks. "click ok" then closes that dialog.
        Program.get().execute("open eademo_FilePackDownloadScreen");
        Program.get().execute("set fileUpload " + upload);
        String printed = Program.get().execute("click importBtn");
        assertTrue(printed.contains("message dialog [CONFIRMATION] For input string: \"\""), printed);
        Program.get().execute("click ok");
    }

    @Test
    void departmentsTakeTheirTypesAndParentsByCode() {
        String pt = unique("PT-"), ot = unique("OT-"), ct = unique("CT-");
        persist(em -> {
            packageAndOperationType(em, pt, ot);
            ContractType contractType = new ContractType();
            contractType.setName(ct);
            contractType.setCode(ct);
            em.persist(contractType);
            return null;
        });
        String top = unique("D-"), child = unique("D-"), bad = unique("D-");
        // "pt;NO-SUCH" lists two codes separated by a semicolon. One unknown code refuses the
        // whole row, so bad is not saved even though pt exists.
        Map<String, String> refused = run("DepartmentProcessor", "", "", xlsx(
                new String[]{"Code", "Name", "Package types", "Operation types", "Contract types", "Parent"},
                new String[]{"code", "name", "packageTypes", "operationTypes", "contractTypes", "parent"},
                new String[]{top, "Top", pt, ot, ct, ""},
                new String[]{child, "Child", "", "", "", top},
                new String[]{bad, "Bad", pt + ";NO-SUCH", "", "", ""}));

        assertEquals(Map.of(bad, "Cannot find PackageType with code NO-SUCH"), refused);
        Program.inTransaction(em -> {
            Department topDepartment = em.createQuery("select d from eademo_Department d where d.code = :v", Department.class)
                    .setParameter("v", top).getSingleResult();
            assertEquals(pt, topDepartment.getPackageTypes().get(0).getCode());
            assertEquals(ot, topDepartment.getOperationTypes().get(0).getCode());
            assertEquals(ct, topDepartment.getContractTypes().get(0).getCode());
            Department childDepartment = em.createQuery("select d from eademo_Department d where d.code = :v", Department.class)
                    .setParameter("v", child).getSingleResult();
            assertEquals(top, childDepartment.getParent().getCode());
            return null;
        });
        assertNull(first("select d from eademo_Department d where d.code = :v", Department.class, bad));
    }

    @Test
    void contractorsNeedAName() {
        Program.get();
        String inn1 = unique("7"), inn2 = unique("7"), inn3 = unique("7");
        Map<String, String> refused = run("ContractorProcessor", "", "", xlsx(
                new String[]{"INN", "Name", "KPP", "Supplier code"},
                new String[]{"inn", "name", "kpp", "supplierCode"},
                new String[]{inn1, "Horns and hooves", "7701001", "S1"},
                new String[]{inn2, "Roga", "", ""},
                new String[]{inn3, "", "7701001", ""}));

        assertEquals(Map.of(inn3, "No name value"), refused);
        Contractor contractor = first("select c from eademo_Contractor c where c.inn = :v", Contractor.class, inn1);
        assertEquals("Horns and hooves", contractor.getName());
        assertEquals("S1", contractor.getSupplierCode());
        assertNotNull(first("select c from eademo_Contractor c where c.inn = :v", Contractor.class, inn2));
        assertNull(first("select c from eademo_Contractor c where c.inn = :v", Contractor.class, inn3));
    }

    /** These two processors check nothing in a row: every row with a name and a code lands. */
    @Test
    void operationAndSignerTypesLand() {
        Program.get();
        String ot1 = unique("OT-"), ot2 = unique("OT-"), st1 = unique("ST-"), st2 = unique("ST-");
        assertEquals(Map.of(), run("OperationTypeProcessor", "", "", xlsx(
                new String[]{"Code", "Name"}, new String[]{"code", "name"},
                new String[]{ot1, "Payment"}, new String[]{ot2, "Receipt"})));
        assertEquals(Map.of(), run("SignerTypeProcessor", "", "", xlsx(
                new String[]{"Code", "Name"}, new String[]{"code", "name"},
                new String[]{st1, "Director"}, new String[]{st2, "Accountant"})));

        assertEquals("Receipt", first("select t from eademo_OperationType t where t.code = :v", OperationType.class, ot2).getName());
        assertEquals("Director", first("select t from eademo_SignerType t where t.code = :v", SignerType.class, st1).getName());
    }

    @Test
    void fixedAssetsAndContractTypesFindTheirParents() {
        Program.get();
        String fa1 = unique("FA-"), fa2 = unique("FA-"), fa3 = unique("FA-");
        // Parents are found by num, and fa2 points at fa1 from an earlier row. The unknown parent
        // in the last row is refused with a reason naming the num field.
        Map<String, String> refused = run("FixedAssetProcessor", "", "", xlsx(
                new String[]{"Number", "Name", "Parent"}, new String[]{"num", "name", "parent"},
                new String[]{fa1, "Building", ""},
                new String[]{fa2, "Lift", fa1},
                new String[]{fa3, "Roof", "NO-SUCH"}));
        assertEquals(Map.of(fa3, "Cannot find FixedAsset with num NO-SUCH"), refused);
        assertEquals(fa1, first("select f from eademo_FixedAsset f where f.num = :v", FixedAsset.class, fa2).getParent().getNum());
        assertNull(first("select f from eademo_FixedAsset f where f.num = :v", FixedAsset.class, fa3));

        String ct1 = unique("CT-"), ct2 = unique("CT-"), ct3 = unique("CT-");
        // The same pattern for contract types, whose parents are looked up by code instead of num.
        refused = run("ContractTypeProcessor", "", "", xlsx(
                new String[]{"Code", "Name", "Parent"}, new String[]{"code", "name", "parent"},
                new String[]{ct1, "Supply", ""},
                new String[]{ct2, "Supply of goods", ct1},
                new String[]{ct3, "Lease", "NO-SUCH"}));
        assertEquals(Map.of(ct3, "Cannot find ContractType with code NO-SUCH"), refused);
        assertEquals(ct1, first("select c from eademo_ContractType c where c.code = :v", ContractType.class, ct2).getParent().getCode());
        assertNull(first("select c from eademo_ContractType c where c.code = :v", ContractType.class, ct3));
    }

    @Test
    void powersOfAttorneyRefuseAStartAfterTheEnd() {
        String login = unique("u"), dept = unique("D-"), st = unique("ST-");
        persist(em -> {
            employee(em, login, department(em, dept));
            SignerType signerType = new SignerType();
            signerType.setName(st);
            signerType.setCode(st);
            em.persist(signerType);
            return null;
        });
        String w1 = unique("W-"), w2 = unique("W-"), w3 = unique("W-");
        // w1 fills every field, w2 leaves every optional one out, and w3 has its start after its
        // end; only w3 is expected to be refused.
        Map<String, String> refused = run("SecurityWarrantProcessor", "", "", xlsx(
                new String[]{"Name", "From", "To", "Employees", "Departments", "Signer types"},
                new String[]{"name", "startDate", "endDate", "employees", "departments", "signerTypes"},
                new String[]{w1, "2024-01-01", "2024-12-31", login, dept, st},
                new String[]{w2, "", "", "", "", ""},
                new String[]{w3, "2024-12-31", "2024-01-01", "", "", ""}));

        assertEquals(Map.of(w3, "Start date is after end date!"), refused);
        Program.inTransaction(em -> {
            SecurityWarrant warrant = em.createQuery("select w from eademo_SecurityWarrant w where w.name = :v", SecurityWarrant.class)
                    .setParameter("v", w1).getSingleResult();
            // Dates are read from ISO text; the end date comes back as the same text through
            // LocalDate-style toString.
            assertEquals("2024-12-31", warrant.getEndDate().toString());
            assertEquals(login, warrant.getEmployees().get(0).getLogin());
            assertEquals(dept, warrant.getDepartments().get(0).getCode());
            assertEquals(st, warrant.getSignerTypes().get(0).getCode());
            return null;
        });
        assertNotNull(first("select w from eademo_SecurityWarrant w where w.name = :v", SecurityWarrant.class, w2));
        assertNull(first("select w from eademo_SecurityWarrant w where w.name = :v", SecurityWarrant.class, w3));
    }

    @Test
    void employeesNeedADepartmentAndTheFirstIsTheMainOne() {
        String u1 = unique("u"), u2 = unique("u"), u3 = unique("u"), d1 = unique("D-"), d2 = unique("D-");
        // The users and departments exist before the import, but no employees; the processor makes
        // the employees and finds their users by login.
        persist(em -> {
            user(em, u1);
            user(em, u2);
            user(em, u3);
            department(em, d1);
            department(em, d2);
            return null;
        });
        Map<String, String> refused = run("EmployeeProcessor", "", "", xlsx(
                new String[]{"User", "Personnel number", "Departments"},
                new String[]{"user", "tabNumber", "departments"},
                new String[]{u1, "T1", d2 + ";" + d1},
                new String[]{u2, "T2", d1},
                new String[]{u3, "T3", ""}));

        assertEquals(Map.of(u3, "departments cannot be empty"), refused);
        Program.inTransaction(em -> {
            Employee employee = em.createQuery("select e from eademo_Employee e where e.user.login = :v", Employee.class)
                    .setParameter("v", u1).getSingleResult();
            assertEquals(u1, employee.getLogin());
            assertEquals("T1", employee.getTabNumber());
            assertEquals(d2, employee.getMainDepartment().getCode());
            assertEquals(2, em.createQuery("select l from eademo_EmployeeDepartment l where l.employee.id = :id", EmployeeDepartment.class)
                    .setParameter("id", employee.getId()).getResultList().size());
            return null;
        });
        assertNotNull(first("select e from eademo_Employee e where e.user.login = :v", Employee.class, u2));
        assertNull(first("select e from eademo_Employee e where e.user.login = :v", Employee.class, u3));
    }

    @Test
    void usersGetAGroupRolesAndAPasswordToChange() {
        String groupName = unique("G-"), roleName = unique("R-");
        persist(em -> {
            Group group = new Group();
            group.setName(groupName);
            em.persist(group);
            Role role = new Role();
            role.setName(roleName);
            em.persist(role);
            return null;
        });
        String l1 = unique("u"), l2 = unique("u"), l3 = unique("u"), l4 = unique("u");
        // Group and roles are looked up by name. The language column takes a language name:
        // Russian gives "ru" and English gives "en". German is refused, and an empty cell leaves
        // the language null.
        Map<String, String> refused = run("UserProcessor", "", "", xlsx(
                new String[]{"Login", "Group", "Roles", "First name", "Last name", "Language"},
                new String[]{"login", "group", "userRoles", "firstName", "lastName", "language"},
                new String[]{l1, groupName, roleName, "Ivan", "Petrov", "Russian"},
                new String[]{l2, groupName, "", "", "", "English"},
                new String[]{l3, groupName, "", "", "", "German"},
                new String[]{l4, groupName, "", "", "", ""}));

        assertEquals(Map.of(l3, "Language German is not found"), refused);
        Program.inTransaction(em -> {
            User user = em.createQuery("select u from sec$User u where u.login = :v", User.class)
                    .setParameter("v", l1).getSingleResult();
            // First and last name are joined with a space into the user's name.
            assertEquals("Ivan Petrov", user.getName());
            assertEquals("ru", user.getLanguage());
            assertEquals(groupName, user.getGroup().getName());
            assertEquals(roleName, user.getUserRoles().get(0).getRole().getName());
            assertTrue(user.getChangePasswordAtNextLogon());
            assertNotNull(user.getPassword());
            // A password is set, and it differs from the hash of the login under the user's id, so
            // the login is not the password.
            assertNotEquals(Program.bean(PasswordEncryption.class).getPasswordHash(user.getId(), l1), user.getPassword());
            return null;
        });
        assertEquals("en", first("select u from sec$User u where u.login = :v", User.class, l2).getLanguage());
        assertNull(first("select u from sec$User u where u.login = :v", User.class, l3));
        assertNull(first("select u from sec$User u where u.login = :v", User.class, l4).getLanguage());
    }

    @Test
    void documentPackagesTakeTheirFilesFromInsideTheRootFolder() throws IOException {
        String pt = unique("PT-"), at = unique("AT-"), ot = unique("OT-"), dept = unique("D-"), login = unique("u");
        // INNs start with "7" followed by eight hex characters, unique per run.
        String inn = unique("7");
        persist(em -> {
            Contractor contractor = new Contractor();
            contractor.setName("Roga");
            contractor.setInn(inn);
            em.persist(contractor);
            packageAndOperationType(em, pt, ot);
            AttachmentType attachmentType = new AttachmentType();
            attachmentType.setName(at);
            attachmentType.setCode(at);
            em.persist(attachmentType);
            employee(em, login, department(em, dept));
            return null;
        });
        // The root is a new temporary folder. p1 holds invoice.pdf directly and act.pdf one folder
        // deeper, to show that the deeper file is not taken.
        Path root = Files.createTempDirectory("filepack");
        Files.createDirectories(root.resolve("p1/sub"));
        Files.write(root.resolve("p1/invoice.pdf"), "invoice".getBytes());
        Files.write(root.resolve("p1/sub/act.pdf"), "act".getBytes());
        // The JSON gives the defaults that every package of the run takes: package type, operation
        // type, attachment type, initiator login and department code.
        String json = String.format("{\"packageType\":\"%s\",\"operationType\":\"%s\",\"attachmentType\":\"%s\","
                + "\"initiator\":\"%s\",\"department\":\"%s\"}", pt, ot, at, login, dept);
        String c1 = unique("P-"), c2 = unique("P-"), c3 = unique("P-");

        Map<String, String> refused = run("DocPackageProcessor", root.toString(), json, xlsx(
                new String[]{"Comment", "Files", "Amount", "Date", "Contractor INN"},
                new String[]{"comment", "attachments", "amount", "pkgDate", "contractor.inn"},
                new String[]{c1, "p1", "1234,50", "2024-03-15", inn},
                new String[]{c2, "", "10", "", ""},
                new String[]{c3, "../outside", "", "", ""}));

        assertEquals(Map.of(c3, "Attachment path ../outside is outside of root folder"), refused);
        Program.inTransaction(em -> {
            DocPackageModel model = em.createQuery("select p from eademo_DocPackageModel p where p.comment = :v", DocPackageModel.class)
                    .setParameter("v", c1).getSingleResult();
            assertEquals(pt, model.getPkgType().getCode());
            assertEquals(login, model.getInitiator().getLogin());
            assertEquals("1234.50", model.getAmount().toPlainString());
            assertEquals("2024-03-15", model.getPkgDate().toString());
            assertEquals(inn, model.getContractor().getInn());
            // Not a deep search: only the files right in the folder.
            assertEquals(1, model.getAttachments().size());
            assertEquals("invoice.pdf", model.getAttachments().get(0).getFile().getName());
            assertEquals(at, model.getAttachments().get(0).getType().getCode());
            return null;
        });
        assertNotNull(first("select p from eademo_DocPackageModel p where p.comment = :v", DocPackageModel.class, c2));
        assertNull(first("select p from eademo_DocPackageModel p where p.comment = :v", DocPackageModel.class, c3));
    }
}
