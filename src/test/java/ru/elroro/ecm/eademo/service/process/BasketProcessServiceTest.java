/*
 * Tests the basket process service the way its callers use it. People are made through
 * PackageFixture in one transaction, each with roles and an optional e-mail. Baskets are committed
 * through DataManager as drafts. Files are both persisted as descriptors and written to file
 * storage, then hung on verified attachments of a draft package. Service calls whose answer
 * depends on the current user are wrapped in as(...), which runs them under that employee's user.
 * Later checks read the basket back with the "edit" view. The ZIP export keeps its result in the
 * service between prepareAttachmentsZip and getAttachmentBytes. The mail test swaps the outbox
 * property for a temporary directory and restores it afterwards.
 */
package ru.elroro.ecm.eademo.service.process;

import com.telsaria.cuba.core.EntityManager;
import com.telsaria.cuba.core.app.FileStorageAPI;
import com.telsaria.cuba.core.entity.FileDescriptor;
import com.telsaria.cuba.core.global.DataManager;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import ru.elroro.ecm.eademo.Program;
import ru.elroro.ecm.eademo.entity.AttachmentStatus;
import ru.elroro.ecm.eademo.entity.AttachmentType;
import ru.elroro.ecm.eademo.entity.Basket;
import ru.elroro.ecm.eademo.entity.BasketAttachment;
import ru.elroro.ecm.eademo.entity.BasketState;
import ru.elroro.ecm.eademo.entity.Department;
import ru.elroro.ecm.eademo.entity.DocPackageModel;
import ru.elroro.ecm.eademo.entity.DocPackageState;
import ru.elroro.ecm.eademo.entity.Employee;
import ru.elroro.ecm.eademo.entity.PackageAttachment;
import ru.elroro.ecm.eademo.entity.PackageType;
import ru.elroro.ecm.eademo.utils.CrockfordUuidEncoder;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Baskets as the basket card and the package card call the basket service: who may do what and whose list
 * holds the basket, attachments added with the equal-file check, the export of the files as one ZIP, and the
 * e-mail to a member added to or removed from the working group.
 */
class BasketProcessServiceTest {

    /**
     * A fresh directory per test; only the mail test points the outbox at it.
     */
    @TempDir
    Path outbox;

    private static String unique() {
        return PackageFixture.unique();
    }

    private static Department department(EntityManager em) {
        return PackageFixture.department(em);
    }

    /** A user with the e-mail given, an employee card in the department and the roles named. */
    private static Employee person(EntityManager em, Department department, String email, String... roles) {
        // The fixture passes the roles on; the e-mail is set on the employee's user afterwards,
        // and null leaves the user without an address.
        Employee employee = PackageFixture.person(em, department, roles);
        employee.getUser().setEmail(email);
        return employee;
    }

    /** Runs the work as the employee's user, as the web client does for a signed-in user. */
    private static <T> T as(Employee employee, Supplier<T> work) {
        return PackageFixture.as(employee, work);
    }

    /** Saves the basket as the basket card does for a new one. */
    private static Basket basket(Employee initiator, Employee dispatcher, Employee... workingGroup) {
        // A new basket starts as DRAFT. The varargs are copied into an ArrayList, so the working
        // group list can change later; with no varargs it is empty.
        Basket basket = new Basket();
        basket.setStatus(BasketState.DRAFT);
        basket.setInitiator(initiator);
        basket.setDispatcher(dispatcher);
        basket.setWorkingGroup(new ArrayList<>(List.of(workingGroup)));
        // The instance commit returns, not the one built here, is handed to the tests.
        return Program.bean(DataManager.class).commit(basket);
    }

    private static FileDescriptor file(EntityManager em, String name, String content) {
        FileDescriptor file = new FileDescriptor();
        file.setName(name);
        // The extension is the text after the last dot: "act.pdf" gives "pdf". A name with no dot,
        // such as "invoice", gives lastIndexOf -1, so substring(0) makes the extension "invoice".
        file.setExtension(name.substring(name.lastIndexOf('.') + 1));
        // The size is the character count, which equals the UTF-8 byte count for the ASCII content
        // these tests use.
        file.setSize((long) content.length());
        file.setCreateDate(new java.util.Date());
        em.persist(file);
        try {
            // saveFile throws a checked exception, so it is wrapped to let the helper run inside
            // the transaction lambda.
            Program.bean(FileStorageAPI.class).saveFile(file, content.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return file;
    }

    /** Verified attachments of one draft package, one for each file. */
    private static List<PackageAttachment> attachments(FileDescriptor... files) {
        // Each call makes its own package type and attachment type with unique codes, so repeated
        // calls do not clash. Passing the same descriptor twice gives two attachments that share
        // one file.
        return Program.inTransaction(em -> {
            Department department = department(em);
            PackageType type = new PackageType();
            type.setCode("T" + unique());
            type.setName("Acts");
            em.persist(type);
            AttachmentType attachmentType = new AttachmentType();
            attachmentType.setCode("A" + unique());
            attachmentType.setName("Act");
            em.persist(attachmentType);
            DocPackageModel pkg = new DocPackageModel();
            pkg.setPkgType(type);
            pkg.setDepartment(department);
            pkg.setStatus(DocPackageState.DRAFT);
            em.persist(pkg);
            List<PackageAttachment> result = new ArrayList<>();
            for (FileDescriptor file : files) {
                PackageAttachment attachment = new PackageAttachment();
                attachment.setDocPackageModel(pkg);
                attachment.setType(attachmentType);
                attachment.setStatus(AttachmentStatus.VERIFIED);
                attachment.setFile(file);
                em.persist(attachment);
                pkg.getAttachments().add(attachment);
                result.add(attachment);
            }
            return result;
        });
    }

    private static FileDescriptor file(String name, String content) {
        // The file is committed in its own transaction before the attachments that reference it
        // are made.
        return Program.inTransaction(em -> file(em, name, content));
    }

    @Test
    void initiatorMakesTheBasketAndItsPeopleSeeWhatTheyMayDo() {
        Program.get();
        List<Employee> people = Program.inTransaction(em -> {
            Department department = department(em);
            // Four people in one department: an initiator, a dispatcher, a working-group member
            // and one with no role.
            return List.of(person(em, department, null, "BasketInitiator"),
                    person(em, department, null, "BasketDispatcher"),
                    person(em, department, null, "BasketWorkGroup"),
                    person(em, department, null));
        });
        Employee initiator = people.get(0), dispatcher = people.get(1), member = people.get(2), outsider = people.get(3);
        BasketProcessService service = Program.bean(BasketProcessService.class);

        // getInitiator gives the current user's employee for the initiator and null for the person
        // without the role.
        assertEquals(initiator, as(initiator, service::getInitiator));
        assertNull(as(outsider, service::getInitiator));

        Basket basket = basket(initiator, dispatcher, member);
        // For a draft, the initiator may edit the form but neither add attachments nor export. The
        // dispatcher is the reverse. A member may add attachments but not export.
        BasketEditableInfo forInitiator = as(initiator, () -> service.getEditableInfo(basket));
        assertTrue(forInitiator.isFormAttributesEnable());
        assertFalse(forInitiator.isAttachmentsEnable());
        assertFalse(forInitiator.isExportFilesEnable());
        BasketEditableInfo forDispatcher = as(dispatcher, () -> service.getEditableInfo(basket));
        assertFalse(forDispatcher.isFormAttributesEnable());
        assertTrue(forDispatcher.isAttachmentsEnable());
        assertTrue(forDispatcher.isExportFilesEnable());
        BasketEditableInfo forMember = as(member, () -> service.getEditableInfo(basket));
        assertTrue(forMember.isAttachmentsEnable());
        assertFalse(forMember.isExportFilesEnable());

        // A draft is listed for its dispatcher and its member, and not for its initiator.
        assertEquals(List.of(basket), as(dispatcher, service::getBasketsForUser));
        assertEquals(List.of(basket), as(member, service::getBasketsForUser));
        assertEquals(List.of(), as(initiator, service::getBasketsForUser));

        // The dispatcher finalises it: nothing may be added any more, and it leaves the lists; the export stays.
        basket.setStatus(BasketState.FINAL);
        Basket finalised = Program.bean(DataManager.class).commit(basket);
        BasketEditableInfo afterFinal = as(dispatcher, () -> service.getEditableInfo(finalised));
        assertFalse(afterFinal.isAttachmentsEnable());
        assertTrue(afterFinal.isExportFilesEnable());
        assertEquals(List.of(), as(member, service::getBasketsForUser));

        // Reopened, it is back in the lists.
        finalised.setStatus(BasketState.DRAFT);
        Program.bean(DataManager.class).commit(finalised);
        assertEquals(List.of(basket), as(dispatcher, service::getBasketsForUser));
    }

    /** The package card's "add to basket": the same attachment or an equal file is found before adding. */
    @Test
    void attachmentGoesInOnceAndAnEqualFileIsFound() {
        Program.get();
        Employee[] people = Program.inTransaction(em -> {
            Department department = department(em);
            // The first person holds both initiator and dispatcher roles and fills both places on
            // the basket.
            return new Employee[]{person(em, department, null, "BasketInitiator", "BasketDispatcher"),
                    person(em, department, null, "BasketWorkGroup")};
        });
        Employee member = people[1];
        String content = "act " + unique();
        // act and copy hold the same content under different names; other holds different content.
        // Each content carries a unique suffix.
        List<PackageAttachment> attachments = attachments(file("act.pdf", content), file("copy.pdf", content),
                file("other.pdf", "other " + unique()));
        PackageAttachment act = attachments.get(0), copy = attachments.get(1), other = attachments.get(2);
        BasketProcessService service = Program.bean(BasketProcessService.class);
        DataManager dataManager = Program.bean(DataManager.class);
        Basket basket = basket(people[0], people[0], member);

        // The basket is reached through the member's own list, as the card does. It is then
        // reloaded with the "edit" view so its attachments are loaded.
        Basket target = as(member, service::getBasketsForUser).get(0);
        Basket reloaded = dataManager.reload(target, "edit");
        assertNull(service.getBasketAttachment(act, reloaded));
        assertFalse(service.hasEqualFile(act, reloaded.getAttachments()));
        // Added as the member, so the basket attachment records the member's login as addedBy.
        as(member, () -> {
            service.addAttachmentToBasket(act, reloaded);
            return null;
        });

        // The basket is read again, because the instance passed to the service is not shown to
        // pick up the new attachment.
        Basket filled = dataManager.reload(basket, "edit");
        BasketAttachment added = service.getBasketAttachment(act, filled);
        assertNotNull(added);
        assertEquals(member.getLogin(), added.getAddedBy());
        // copy counts as an equal file by content despite its other name; other does not.
        assertTrue(service.hasEqualFile(copy, filled.getAttachments()));
        assertFalse(service.hasEqualFile(other, filled.getAttachments()));
    }

    /** The dispatcher's export: each file once, a name met again numbered. */
    @Test
    void exportPutsTheBasketFilesInOneZip() throws Exception {
        Program.get();
        Employee initiator = Program.inTransaction(em -> person(em, department(em), null, "BasketInitiator"));
        FileDescriptor shared = file("act.pdf", "first act");
        // The shared descriptor goes in twice, a second "act.pdf" holds other content, and
        // "invoice" has no extension.
        List<PackageAttachment> attachments = attachments(shared, file("act.pdf", "second act"), shared,
                file("invoice", "invoice"));
        Basket basket = basket(initiator, null);
        BasketProcessService service = Program.bean(BasketProcessService.class);
        attachments.forEach(a -> service.addAttachmentToBasket(a, basket));
        List<PackageAttachment> inBasket = Program.bean(DataManager.class).reload(basket, "edit").getAttachments().stream()
                .map(BasketAttachment::getAttachment).collect(Collectors.toList());
        // Four basket attachments, one per package attachment, even though two share a file.
        assertEquals(4, inBasket.size());

        // prepareAttachmentsZip returns true on success and keeps the archive in the service, so
        // getAttachmentBytes must follow it.
        assertTrue(service.prepareAttachmentsZip(basket, inBasket));

        Map<String, String> entries = new HashMap<>();
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(service.getAttachmentBytes()))) {
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                entries.put(entry.getName(), new String(zip.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        // Three entries: the shared file once, the second act.pdf renamed "act (1).pdf", and
        // invoice. Which act keeps the plain name is not fixed, hence the sorted comparison.
        assertEquals(3, entries.size());
        assertEquals("invoice", entries.get("invoice"));
        assertEquals(Stream.of("first act", "second act").sorted().collect(Collectors.toList()),
                Stream.of(entries.get("act.pdf"), entries.get("act (1).pdf")).sorted().collect(Collectors.toList()));
    }

    /** After the card saves a changed working group it tells the members added and removed; one with no address gets nothing. */
    @Test
    void membersAddedOrRemovedGetTheTemplateEmail() throws Exception {
        Program.get();
        String address = "m" + unique() + "@example.org";
        Employee[] people = Program.inTransaction(em -> {
            Department department = department(em);
            return new Employee[]{person(em, department, null, "BasketInitiator"),
                    person(em, department, address, "BasketWorkGroup"),
                    person(em, department, null, "BasketWorkGroup")};
        });
        Employee member = people[1], noAddress = people[2];
        // No dispatcher, and a working group of the member with an address and one without.
        Basket basket = basket(people[0], null, member, noAddress);
        BasketProcessService service = Program.bean(BasketProcessService.class);

        String previous = System.getProperty("cuba.email.outboxDir");
        System.setProperty("cuba.email.outboxDir", outbox.toString());
        try {
            service.sendNotification(basket, member, true);
            // The member without an address gets no file, so the outbox must hold exactly one
            // mail.
            service.sendNotification(basket, noAddress, true);
            List<Path> mails;
            try (Stream<Path> files = Files.list(outbox)) {
                mails = files.collect(Collectors.toList());
            }
            assertEquals(1, mails.size());
            String mail = Files.readString(mails.get(0));
            assertTrue(mail.contains("To: " + address), mail);
            // The subject must appear as a UTF-8 base64 encoded word of the adding subject.
            assertTrue(mail.contains("Subject: =?UTF-8?B?" + Base64.getEncoder().encodeToString(
                    "Добавление в корзину".getBytes(StandardCharsets.UTF_8)) + "?="), mail);
            String body = body(mail);
            assertTrue(body.contains("Вы добавлены в корзину № " + basket.getNumber()), body);
            // The basket link carries the Crockford-encoded basket id, not the raw UUID.
            assertTrue(body.contains("#main/0/basket/edit?id=" + CrockfordUuidEncoder.encode(basket.getId())), body);
            assertTrue(body.contains("User " + member.getLogin()), body);

            // The first mail is deleted so the next listing holds only the removal mail.
            Files.delete(mails.get(0));
            service.sendNotification(basket, member, false);
            try (Stream<Path> files = Files.list(outbox)) {
                mails = files.collect(Collectors.toList());
            }
            assertTrue(body(Files.readString(mails.get(0))).contains("Вы исключены из корзины № " + basket.getNumber()));
        } finally {
            if (previous == null) {
                System.clearProperty("cuba.email.outboxDir");
            } else {
                System.setProperty("cuba.email.outboxDir", previous);
            }
        }
    }

    /** The text of the message's first part, which the outbox keeps in base64. */
    private static String body(String mail) {
        // Takes the text after the first base64 transfer-encoding header and cuts it at the first
        // "--", the start of the next boundary. The MIME decoder skips the line breaks left before
        // it.
        String part = mail.split("Content-Transfer-Encoding: base64\r\n\r\n")[1];
        return new String(Base64.getMimeDecoder().decode(part.substring(0, part.indexOf("--"))), StandardCharsets.UTF_8);
    }
}
