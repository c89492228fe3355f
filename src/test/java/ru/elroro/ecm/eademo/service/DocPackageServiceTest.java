/*
 * Builds a package type with default attachment types, signer relations, a relation option,
 * attribute options and an allowed operation, plus a department and employees around it. It then
 * drives DocPackageService and checks the packages, copies and look-ups it returns. setting() runs
 * once per test in one transaction and returns a Setting whose fields the test reads. Calls whose
 * result depends on who acts run under s.maker or s.stranger through the fixture's as helper; the
 * maker belongs to the type's department and the stranger to a new one. Prepared packages and
 * copies are checked in memory and stored only where a test persists them itself.
 */
package ru.elroro.ecm.eademo.service;

import com.telsaria.cuba.core.EntityManager;

import org.junit.jupiter.api.Test;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import ru.elroro.ecm.eademo.Program;
import ru.elroro.ecm.eademo.entity.ArchivingStatus;
import ru.elroro.ecm.eademo.entity.AttachmentStatus;
import ru.elroro.ecm.eademo.entity.AttachmentType;
import ru.elroro.ecm.eademo.entity.Department;
import ru.elroro.ecm.eademo.entity.DocAttribute;
import ru.elroro.ecm.eademo.entity.DocPackageAttributeValue;
import ru.elroro.ecm.eademo.entity.DocPackageModel;
import ru.elroro.ecm.eademo.entity.DocPackageState;
import ru.elroro.ecm.eademo.entity.Employee;
import ru.elroro.ecm.eademo.entity.OperationType;
import ru.elroro.ecm.eademo.entity.PackageAttachment;
import ru.elroro.ecm.eademo.entity.PackageRelation;
import ru.elroro.ecm.eademo.entity.PackageType;
import ru.elroro.ecm.eademo.entity.RelationOption;
import ru.elroro.ecm.eademo.entity.Signatory;
import ru.elroro.ecm.eademo.entity.SignerRelation;
import ru.elroro.ecm.eademo.entity.SignerType;
import ru.elroro.ecm.eademo.entity.beans.AttributeOption;

import static org.junit.jupiter.api.Assertions.*;
import static ru.elroro.ecm.eademo.service.process.PackageFixture.*;

/** The package service as the package card and the list call it: new packages, copies, options and look-ups. */
class DocPackageServiceTest {

    private static DocPackageService service() {
        // The bean is looked up on each call rather than kept in a field.
        return Program.bean(DocPackageService.class);
    }

    private static AttributeOption option(String name, boolean copied) {
        // Visible and enabled are always true here; only the name and the copied flag vary between
        // options.
        AttributeOption option = new AttributeOption();
        option.setName(name);
        option.setVisible(true);
        option.setEnabled(true);
        option.setCopied(copied);
        return option;
    }

    private static RelationOption relationOption(EntityManager em, PackageType type, PackageType relationType, boolean copied) {
        RelationOption option = new RelationOption();
        option.setPackageType(type);
        option.setRelationType(relationType);
        option.setCopied(copied);
        // The option is mandatory, can be head and is not plural; the prepared package's link is
        // expected to carry these same three values.
        option.setMandatory(true);
        option.setCanBeHead(true);
        option.setPlural(false);
        em.persist(option);
        return option;
    }

    private static OperationType operationType(EntityManager em) {
        OperationType operationType = new OperationType();
        // unique() keeps the code distinct from other operation types already stored.
        operationType.setCode("O" + unique());
        operationType.setName("Operation");
        em.persist(operationType);
        return operationType;
    }

    /** A package type with what a new package of it gets, and the people and department who make one. */
    private static final class Setting {
        PackageType type;
        PackageType relationType;
        AttachmentType invoice;
        AttachmentType act;
        SignerType director;
        SignerType accountant;
        /**
         * The employee fixed on the director signer relation; a new package's director signatory
         * is expected to name them.
         */
        Employee chief;
        OperationType operation;
        Department department;
        /**
         * Made in s.department, so the type's operation is open to them.
         */
        Employee maker;
        /**
         * Made in a department of its own that has no operation types.
         */
        Employee stranger;
    }

    private static Setting setting() {
        Program.get();
        return Program.inTransaction(em -> {
            Setting s = new Setting();
            // s.type is the type under test; s.relationType serves only as the type its relation
            // option points to.
            s.type = packageType(em);
            s.relationType = packageType(em);
            s.invoice = attachmentType(em);
            s.act = attachmentType(em);
            s.director = signerType(em);
            s.accountant = signerType(em);
            s.operation = operationType(em);
            s.department = department(em);
            // The department works with the same single operation that the type allows, so the
            // maker has exactly one operation to match.
            s.department.setOperationTypes(new ArrayList<>(List.of(s.operation)));
            s.chief = person(em, s.department, "Signer");
            s.maker = person(em, s.department, "Initiator");
            // The stranger's department gets no operation types, so the same package type yields
            // no operation for them.
            s.stranger = person(em, department(em), "Initiator");
            s.type.setDefaultAttachmentTypes(new ArrayList<>(List.of(s.invoice, s.act)));
            s.type.setAllowedOperationTypes(new ArrayList<>(List.of(s.operation)));
            SignerRelation director = new SignerRelation();
            director.setPackageType(s.type);
            director.setSignerType(s.director);
            // With a fixed employee, the director signatory is expected to carry the chief and not
            // be copyable.
            director.setEmployee(s.chief);
            em.persist(director);
            SignerRelation accountant = new SignerRelation();
            accountant.setPackageType(s.type);
            accountant.setSignerType(s.accountant);
            // No employee is set and the flag is on, so the accountant signatory starts empty and
            // is expected to be copyable.
            accountant.setFillEmployeeFromPackage(true);
            em.persist(accountant);
            s.type.setDefaultSignerTypes(new ArrayList<>(List.of(director, accountant)));
            s.type.setRelationOptions(new ArrayList<>(List.of(relationOption(em, s.type, s.relationType, true))));
            // List.of gives an immutable list. The test expects getAttributeOptions for this type
            // to return the options in exactly this order and to refuse add. "po" is the only
            // option not marked copied.
            s.type.setAttributeOptions(List.of(option("operationType", true), option("department", true),
                    option("amount", true), option("po", false), option("pkgNum", true), option("initiator", true)));
            return s;
        });
    }

    @Test
    void newPackageIsMadeFromItsType() {
        Setting s = setting();
        // The helper runs the call as the given employee, whose department decides the operation
        // type.
        DocPackageModel pkg = as(s.maker, () -> service().prepareDocPackage(s.type));

        assertEquals(DocPackageState.DRAFT, pkg.getStatus());
        assertEquals(s.type, pkg.getPkgType());
        // There is one attachment per default attachment type, each pointing back at the new
        // package.
        assertEquals(Set.of(s.invoice, s.act), pkg.getAttachments().stream().map(PackageAttachment::getType).collect(Collectors.toSet()));
        pkg.getAttachments().forEach(a -> assertSame(pkg, a.getDocPackageModel()));
        assertEquals(2, pkg.getSignatories().size());
        Signatory director = pkg.getSignatories().stream().filter(x -> s.director.equals(x.getSignerType())).findFirst().orElseThrow();
        assertEquals(s.chief, director.getEmployee());
        assertTrue(director.getLatest());
        assertFalse(director.getCanBeCopied());
        Signatory accountant = pkg.getSignatories().stream().filter(x -> s.accountant.equals(x.getSignerType())).findFirst().orElseThrow();
        assertNull(accountant.getEmployee());
        assertTrue(accountant.getCanBeCopied());
        assertEquals(1, pkg.getDirectLinks().size());
        PackageRelation link = pkg.getDirectLinks().get(0);
        assertEquals(s.relationType, link.getRelationType());
        assertSame(pkg, link.getParent());
        // The link is an open slot: its parent is the new package and no child has been chosen
        // yet.
        assertNull(link.getChild());
        assertTrue(link.getMandatory() && link.getCanBeHead() && !link.getPlural());
        // The only operation of the type is one the maker's department works with.
        assertEquals(s.operation, pkg.getOperationType());
        assertNull(as(s.stranger, () -> service().prepareDocPackage(s.type)).getOperationType());

        // Nothing is stored until the card is saved; then the package and all it holds are stored together.
        assertNull(Program.inTransaction(em -> em.find(DocPackageModel.class, pkg.getId())));
        pkg.setDepartment(s.department);
        // The package and each of its attachments, signatories and links are persisted explicitly
        // within one transaction.
        Program.inTransaction(em -> {
            em.persist(pkg);
            pkg.getAttachments().forEach(em::persist);
            pkg.getSignatories().forEach(em::persist);
            pkg.getDirectLinks().forEach(em::persist);
            return null;
        });
        DocPackageModel stored = load(pkg.getId());
        // The package number is expected to be present once the package is stored.
        assertNotNull(stored.getPkgNum());
        assertEquals(2, stored.getAttachments().size());
        assertEquals(2, stored.getSignatories().size());
        assertEquals(1, stored.getDirectLinks().size());
    }

    @Test
    void copyTakesWhatTheTypeMarksCopied() {
        Setting s = setting();
        Department department = s.department;
        UUID sourceId = Program.inTransaction(em -> {
            PackageType uncopied = packageType(em);
            PackageType type = em.find(PackageType.class, s.type.getId());
            // A second relation option, not marked copied, adds a slot for another type, so the
            // source's type now has two options.
            type.getRelationOptions().add(relationOption(em, type, uncopied, false));
            DocPackageModel source = new DocPackageModel();
            source.setPkgType(type);
            // The source is VERIFIED, so the copy's DRAFT status shows that status is reset rather
            // than taken over.
            source.setStatus(DocPackageState.VERIFIED);
            source.setDepartment(department);
            source.setInitiator(s.maker);
            source.setOperationType(s.operation);
            source.setAmount(new BigDecimal("1500.50"));
            source.setPo("PO-7");
            source.setComment("Source");
            em.persist(source);
            DocAttribute inherited = new DocAttribute();
            inherited.setName("Contract " + unique());
            em.persist(inherited);
            DocAttribute own = new DocAttribute();
            own.setName("Note " + unique());
            // Only this attribute is marked not to be copied; the other leaves the flag unset and
            // is expected in the copy.
            own.setCopyToChild(false);
            em.persist(own);
            source.setAttributes(new ArrayList<>());
            for (DocAttribute attribute : List.of(inherited, own)) {
                DocPackageAttributeValue value = new DocPackageAttributeValue();
                value.setPkgId(source);
                value.setAttrId(attribute);
                value.setAttrValue(attribute.getName() + " value");
                em.persist(value);
                source.getAttributes().add(value);
            }
            source.setDirectLinks(new ArrayList<>());
            // One child package is made per relation type, so the source fills both slots with a
            // link each.
            for (PackageType relationType : List.of(s.relationType, uncopied)) {
                DocPackageModel child = new DocPackageModel();
                child.setPkgType(relationType);
                child.setDepartment(department);
                child.setStatus(DocPackageState.DRAFT);
                em.persist(child);
                PackageRelation link = new PackageRelation();
                link.setParent(source);
                link.setChild(child);
                link.setRelationType(relationType);
                link.setMandatory(true);
                em.persist(link);
                source.getDirectLinks().add(link);
            }
            return source.getId();
        });
        // The copy is made from a freshly loaded source, not from the object built in the
        // transaction.
        DocPackageModel source = load(sourceId);

        DocPackageModel copy = as(s.maker, () -> service().createCopyFrom(source));
        assertNotEquals(source.getId(), copy.getId());
        assertEquals(DocPackageState.DRAFT, copy.getStatus());
        assertEquals(s.operation, copy.getOperationType());
        assertEquals(new BigDecimal("1500.50"), copy.getAmount());
        assertEquals(department, copy.getDepartment());
        // po is the one option marked not copied; the comment, number and initiator are expected
        // to be empty as well.
        assertNull(copy.getPo());
        assertNull(copy.getComment());
        assertNull(copy.getPkgNum());
        assertNull(copy.getInitiator());
        // Only the inherited value is copied, and it is re-pointed at the copy.
        assertEquals(1, copy.getAttributes().size());
        DocPackageAttributeValue value = copy.getAttributes().get(0);
        assertSame(copy, value.getPkgId());
        assertTrue(value.getAttrValue().startsWith("Contract "));
        // The copied link fills the slot that the type's relation option makes; the other link is not copied.
        Map<PackageType, DocPackageModel> links = new HashMap<>();
        // Links are keyed by relation type so each slot's child can be compared.
        copy.getDirectLinks().forEach(l -> links.put(l.getRelationType(), l.getChild()));
        assertEquals(2, copy.getDirectLinks().size());
        // There are two links, one per relation option. Only the copied option's link keeps the
        // source's child, and the other slot's child is null, as the count below confirms.
        assertEquals(source.getDirectLinks().stream().filter(l -> l.getRelationType().equals(s.relationType))
                .findFirst().orElseThrow().getChild(), links.get(s.relationType));
        assertEquals(1, links.values().stream().filter(Objects::nonNull).count());
        copy.getDirectLinks().forEach(l -> assertSame(copy, l.getParent()));

        // Someone of another department gets the copy without the department.
        assertNull(as(s.stranger, () -> service().createCopyFrom(source)).getDepartment());
        // The source is untouched.
        assertEquals(2, load(sourceId).getAttributes().size());
    }

    @Test
    void attachmentCopyTakesTheListedAttributesOnly() {
        Setting s = setting();
        PackageAttachment source = Program.inTransaction(em -> {
            DocPackageModel pkg = new DocPackageModel();
            pkg.setPkgType(s.type);
            pkg.setDepartment(department(em));
            pkg.setStatus(DocPackageState.DRAFT);
            em.persist(pkg);
            PackageAttachment attachment = new PackageAttachment();
            attachment.setDocPackageModel(pkg);
            attachment.setType(s.invoice);
            attachment.setFile(file(em, "invoice.pdf", "invoice".getBytes()));
            attachment.setAmount(new BigDecimal("10.00"));
            attachment.setNumber("INV-1");
            attachment.setDate(LocalDate.of(2024, 3, 5));
            attachment.setBarcode("h" + unique());
            attachment.setHasOriginal(true);
            // The first constant is used so the test holds whatever the constants are named.
            attachment.setArchivingStatus(ArchivingStatus.values()[0]);
            attachment.setStatus(AttachmentStatus.VERIFIED);
            attachment.setDescription("Invoice for March");
            // The copy is expected to drop this link, as it drops the type, file and checksum.
            attachment.setDiadocLink("box;message;entity");
            em.persist(attachment);
            return attachment;
        });

        // copyAttachment runs without an acting employee. The copy is expected to share the
        // package and the descriptive fields but start with no type, file, checksum or link.
        PackageAttachment copy = service().copyAttachment(source);
        assertNotEquals(source.getId(), copy.getId());
        assertEquals(source.getDocPackageModel(), copy.getDocPackageModel());
        assertEquals(new BigDecimal("10.00"), copy.getAmount());
        assertEquals("INV-1", copy.getNumber());
        assertEquals(LocalDate.of(2024, 3, 5), copy.getDate());
        assertEquals(source.getBarcode(), copy.getBarcode());
        assertTrue(copy.getHasOriginal());
        assertEquals(ArchivingStatus.values()[0], copy.getArchivingStatus());
        assertEquals(AttachmentStatus.VERIFIED, copy.getStatus());
        assertEquals("Invoice for March", copy.getDescription());
        assertNull(copy.getType());
        assertNull(copy.getFile());
        assertNull(copy.getCheckSum());
        assertNull(copy.getDiadocLink());
    }

    @Test
    void attributeOptionsComeFromTheTypeOrTheDefaults() {
        Setting s = setting();
        List<String> defaults = service().getDefaultAttributeOptions().stream()
                .map(AttributeOption::getName).collect(Collectors.toList());
        // containsAll is used, so the defaults may hold more options than these six, in any order.
        assertTrue(defaults.containsAll(List.of("pkgNum", "pkgDate", "operationType", "department", "amount", "sapDocs")));

        List<AttributeOption> ofType = service().getAttributeOptions(s.type);
        assertEquals(List.of("operationType", "department", "amount", "po", "pkgNum", "initiator"),
                ofType.stream().map(AttributeOption::getName).collect(Collectors.toList()));
        // The returned list is expected to refuse changes, so callers cannot alter the type's
        // options through it.
        assertThrows(UnsupportedOperationException.class, () -> ofType.add(option("lot", true)));
        // Typed as the JMX console takes it: the type's id picks the overload for a type.
        String printed = Program.get().execute("call eademo_DocPackageService getAttributeOptions " + s.type.getId());
        // The console prints the options as text with a "name": "po" entry, which is one of the
        // type's own options.
        assertTrue(printed.contains("\"name\": \"po\""), printed);

        DocPackageModel withoutType = new DocPackageModel();
        // A package with no type falls back to the default options, in the same order as
        // getDefaultAttributeOptions.
        assertEquals(defaults, service().getAttributeOptions(withoutType).stream()
                .map(AttributeOption::getName).collect(Collectors.toList()));
    }

    @Test
    void mappingCodeNamesTheCodeOfTheGroup() {
        Program.get();
        // The mapping config is seeded from its default only when no row with this code exists;
        // the MBean call is expected to answer "Done", and the look-ups below then have data to
        // read.
        if (Program.inTransaction(em -> em.createQuery("select c from eademo_ApplicatonJsonConfig c where c.code = 'appMappingConfigCode'")
                .getFirstResult()) == null) {
            assertEquals("Done", Program.get().execute("call eademo_ExtDeployerMBean updateApplicationMappingConfigFromDefault"));
        }
        // A mapping code has the form group.code, and the answer is the non-blank code it maps to.
        String code = service().getCodeByMappingCode("attachmentType.forScan");
        assertFalse(code.isBlank());
        // A third segment is expected to be ignored, since the same group and code give the same
        // answer.
        assertEquals(code, service().getCodeByMappingCode("attachmentType.forScan.extra"));
        // A bare group, an unknown group and an unknown code within a known group are each
        // expected to throw.
        for (String wrong : new String[]{"attachmentType", "noSuchGroup.forScan", "attachmentType.noSuchCode"}) {
            assertThrows(RuntimeException.class, () -> service().getCodeByMappingCode(wrong), wrong);
        }
    }

    @Test
    void attachmentIsFoundByItsBarcode() {
        Setting s = setting();
        String barcode = "h" + unique();
        UUID id = Program.inTransaction(em -> {
            DocPackageModel pkg = new DocPackageModel();
            pkg.setPkgType(s.type);
            pkg.setDepartment(department(em));
            pkg.setStatus(DocPackageState.SCAN);
            em.persist(pkg);
            PackageAttachment attachment = new PackageAttachment();
            attachment.setDocPackageModel(pkg);
            attachment.setType(s.act);
            attachment.setBarcode(barcode);
            em.persist(attachment);
            return attachment.getId();
        });
        // The look-up returns the stored attachment; a barcode that no attachment carries gives
        // null rather than an exception.
        assertEquals(id, service().loadPackageAttachmentByBarcode(barcode).getId());
        assertNull(service().loadPackageAttachmentByBarcode("h" + unique()));
    }
}
