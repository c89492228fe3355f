/*
 * Turns the string columns of one upload row into typed values and database entities for a
 * document package, and offers the lookups and file loading that upload processors call.
 * preparePackageAttributes is the main path: it maps each column name to a PackageAttributeName
 * and converts or looks up plain values at once. It gathers contractor fields per role into
 * ContractorHolder objects, then after the loop resolves the bank account and each contractor.
 * Every lookup runs a JPQL query through the injected Persistence and throws a RuntimeException
 * when the input is blank or nothing matches, so one bad cell fails the whole row. Multi-value
 * cells are split on semicolons and trimmed.
 */
package ru.elroro.ecm.eademo.service.filepackdownload.processors;

import com.google.common.base.Strings;
import com.telsaria.cuba.core.Persistence;
import com.telsaria.cuba.core.entity.StandardEntity;
import com.telsaria.cuba.core.global.Metadata;
import com.telsaria.cuba.security.entity.Group;
import com.telsaria.cuba.security.entity.Role;
import com.telsaria.cuba.security.entity.User;
import com.telsaria.cuba.security.entity.UserRole;

import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.Nullable;
import javax.inject.Inject;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

import ru.elroro.ecm.eademo.entity.Account;
import ru.elroro.ecm.eademo.entity.Bank;
import ru.elroro.ecm.eademo.entity.ContractType;
import ru.elroro.ecm.eademo.entity.Contractor;
import ru.elroro.ecm.eademo.entity.Currency;
import ru.elroro.ecm.eademo.entity.DocPackageState;
import ru.elroro.ecm.eademo.entity.Employee;
import ru.elroro.ecm.eademo.entity.FixedAsset;
import ru.elroro.ecm.eademo.entity.SystemUserRole;
import ru.elroro.ecm.eademo.entity.TaxControlStatus;
import ru.elroro.ecm.eademo.service.upload.FileEntry;

@Component
public class AttributeCreator {

    /**
     * Supplies the entity manager that every lookup query here runs against.
     */
    @Inject
    protected Persistence persistence;
    /**
     * Resolves an entity class to its entity name for queries and creates new UserRole instances.
     */
    @Inject
    protected Metadata metadata;

    /**
     * Used for the pkgDate column: a four-digit year, two-digit month and two-digit day joined by
     * hyphens; any other layout makes LocalDate.parse throw.
     */
    static final DateTimeFormatter DATE_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    <T extends StandardEntity> List<T> getEntityListByCodes(Class<T> entityClass, String codes) {
        List<T> result = new ArrayList<>();

        // Null or empty input gives an empty list rather than an error.
        if (StringUtils.isEmpty(codes)) {
            return result;
        }

        // Codes are trimmed, so "A; B" looks up "A" and "B"; String.split drops trailing empty
        // pieces, so "A;" gives one lookup, while "A;;B" passes an empty code that getEntityByCode
        // rejects.
        String[] split = codes.split(";");
        for (String code : split) {
            result.add(getEntityByCode(entityClass, code.trim()));
        }
        return result;
    }

    <T extends StandardEntity> T getEntityByCode(Class<T> entityClass, String code) {
        // A blank code is rejected before querying, so an empty cell is reported as an error
        // rather than silently matching nothing.
        if (Strings.isNullOrEmpty(code)) {
            throw new RuntimeException(entityClass.getSimpleName() + " code cannot be null or empty");
        }
        // The JPQL entity name comes from metadata rather than the Java class name, so the query
        // works for any StandardEntity with a code attribute; the code itself is bound as a
        // parameter.
        String entityName = metadata.getClass(entityClass).getName();
        T entity = persistence.getEntityManager()
                .createQuery("select c from " + entityName + " c where c.code= :code", entityClass)
                .setParameter("code", code)
                .getFirstResult();
        // A missing row comes back as null and is turned into an exception naming the class and
        // code.
        if (entity == null) {
            throw new RuntimeException(String.format("Cannot find %s with code %s", entityClass.getSimpleName(), code));
        }
        return entity;
    }

    /**
     * Finds an Employee by exact login; a blank login or no match throws, so callers never receive
     * null.
     */
    Employee getEmployeeByLogin(String login) {
        if (Strings.isNullOrEmpty(login)) {
            throw new RuntimeException("Login cannot be null or empty");
        }
        Employee employee = persistence.getEntityManager()
                .createQuery("select e from eademo_Employee e where e.login= :login", Employee.class)
                .setParameter("login", login)
                .getFirstResult();
        if (employee == null) {
            throw new RuntimeException(String.format("Cannot find Employee with login %s", login));
        }
        return employee;
    }

    List<Employee> getEmployeeListByLogins(String logins) {
        List<Employee> result = new ArrayList<>();

        if (StringUtils.isEmpty(logins)) {
            return result;
        }

        // Same split-and-trim scheme as getEntityListByCodes; one unknown login fails the whole
        // list.
        String[] split = logins.split(";");
        for (String login : split) {
            result.add(getEmployeeByLogin(login.trim()));
        }
        return result;
    }

    /**
     * Replaces the user's role list with new UserRole links built from semicolon-separated role
     * names; the links are created with metadata here but not persisted, and an empty names string
     * leaves the user with an empty list.
     */
    void setupUserRoles(User user, String userRoleNames) {

        List<Role> userRoleList = getUserRoleListByRoleNames(userRoleNames);
        List<UserRole> userRoles = userRoleList.stream()
                .map(role -> {
                    UserRole userRole = metadata.create(UserRole.class);
                    userRole.setRole(role);
                    userRole.setUser(user);
                    return userRole;
                })
                .collect(Collectors.toList());
        user.setUserRoles(userRoles);
    }

    /**
     * Finds a security Group by exact name, throwing for a blank name or no match.
     */
    Group getUserGroupByName(String name) {
        if (Strings.isNullOrEmpty(name)) {
            throw new RuntimeException("Group cannot be null or empty");
        }
        Group group = persistence.getEntityManager()
                .createQuery("select e from sec$Group e where e.name= :name", Group.class)
                .setParameter("name", name)
                .getFirstResult();
        if (group == null) {
            throw new RuntimeException(String.format("Cannot find Group with name %s", name));
        }
        return group;
    }

    List<SystemUserRole> getSystemUserRolesByName(String names) {
        List<SystemUserRole> result = new ArrayList<>();

        if (StringUtils.isEmpty(names)) {
            return result;
        }

        // Each trimmed name is resolved with getSystemUserRole; empty input yields an empty list.
        String[] split = names.split(";");
        for (String name : split) {
            result.add(getSystemUserRole(name.trim()));
        }
        return result;
    }

    List<Role> getUserRoleListByRoleNames(String names) {
        List<Role> result = new ArrayList<>();

        if (StringUtils.isEmpty(names)) {
            return result;
        }

        // Names are resolved one at a time; the first unknown name throws and no partial list is
        // returned.
        String[] split = names.split(";");
        for (String name : split) {
            result.add(getRoleByRoleName(name.trim()));
        }
        return result;
    }

    /**
     * Looks up a security Role by exact name; a blank name or no match throws.
     */
    Role getRoleByRoleName(String name) {
        if (Strings.isNullOrEmpty(name)) {
            throw new RuntimeException("Login cannot be null or empty");
        }
        Role userRole = persistence.getEntityManager()
                .createQuery("select e from sec$Role e where e.name= :name", Role.class)
                .setParameter("name", name)
                .getFirstResult();
        if (userRole == null) {
            throw new RuntimeException(String.format("Cannot find UserRole with name %s", name));
        }
        return userRole;
    }

    /**
     * Looks up a SystemUserRole by exact name; a blank name or no match throws.
     */
    SystemUserRole getSystemUserRole(String name) {
        if (Strings.isNullOrEmpty(name)) {
            throw new RuntimeException("Login cannot be null or empty");
        }
        SystemUserRole userRole = persistence.getEntityManager()
                .createQuery("select e from eademo_SystemUserRole e where e.name= :name", SystemUserRole.class)
                .setParameter("name", name)
                .getFirstResult();
        if (userRole == null) {
            throw new RuntimeException(String.format("Cannot find SystemUserRole with name %s", name));
        }
        return userRole;
    }

    /**
     * Looks up a FixedAsset by its num attribute; blank or unmatched numbers throw.
     */
    FixedAsset getFixedAsset(String num) {
        if (Strings.isNullOrEmpty(num)) {
            throw new RuntimeException("Fixed asset number cannot be null or empty");
        }
        FixedAsset fixedAsset = persistence.getEntityManager()
                .createQuery("select e from eademo_FixedAsset e where e.num= :num", FixedAsset.class)
                .setParameter("num", num)
                .getFirstResult();
        if (fixedAsset == null) {
            throw new RuntimeException(String.format("Cannot find FixedAsset with num %s", num));
        }
        return fixedAsset;
    }


    /**
     * A null KPP is matched with "is null" rather than "=", so a contractor with only an INN
     * is found.
     */
    Contractor getContractorByInnKpp(String inn, String kpp) {

        // An empty but non-null KPP takes the equality branch and matches only contractors stored
        // with an empty KPP.
        Contractor contractor = kpp == null ?
                persistence.getEntityManager()
                .createQuery("select e from eademo_Contractor e where e.inn= :inn and e.kpp is null", Contractor.class)
                .setParameter("inn", inn)
                .getFirstResult() :
                persistence.getEntityManager()
                .createQuery("select e from eademo_Contractor e where e.inn= :inn and e.kpp=:kpp", Contractor.class)
                .setParameter("inn", inn)
                .setParameter("kpp", kpp)
                .getFirstResult();
        // A miss in either branch throws; the message prints the kpp as null when it was absent.
        if (contractor == null) {
            throw new RuntimeException(String.format("Cannot find Contractor with inn %s, kpp %s", inn, kpp));
        }
        return contractor;
    }

    /**
     * When both SAP codes are given, both must match; otherwise the single non-empty one is used.
     * Unlike the INN lookup, it fetches the whole result list so duplicates can be detected.
     */
    Contractor getContractorBySapCode(String recipientCode, String supplierCode) {
        List<Contractor> resultList;
        String searchOptions = null;

        if (StringUtils.isNotEmpty(recipientCode) && StringUtils.isNotEmpty(supplierCode)) {
            resultList = persistence.getEntityManager()
                    .createQuery("select e from eademo_Contractor e where e.recipientCode = :recipientCode and e.supplierCode=:supplierCode", Contractor.class)
                    .setParameter("recipientCode", recipientCode)
                    .setParameter("supplierCode", supplierCode)
                    .getResultList();
            searchOptions = "recipientCode " + recipientCode + ", supplierCode " + supplierCode;
        } else if (StringUtils.isNotEmpty(recipientCode)) {
            resultList = persistence.getEntityManager()
                    .createQuery("select e from eademo_Contractor e where e.recipientCode = :recipientCode", Contractor.class)
                    .setParameter("recipientCode", recipientCode)
                    .getResultList();
            searchOptions = "recipientCode " + recipientCode;
        } else if (StringUtils.isNotEmpty(supplierCode)) {
            resultList = persistence.getEntityManager()
                    .createQuery("select e from eademo_Contractor e where e.supplierCode = :supplierCode", Contractor.class)
                    .setParameter("supplierCode", supplierCode)
                    .getResultList();
            searchOptions = "supplierCode " + supplierCode;
        } else {
            // With neither code given no query runs; the empty list makes the method throw below,
            // with searchOptions still null in the message.
            resultList = Collections.emptyList();
        }

        // Ambiguity is checked before absence: two contractors sharing the given codes fail the
        // row instead of one being picked.
        if (resultList.size() > 1) {
            throw new RuntimeException(String.format("Contractor Directory contains more than one value with parameters %s", searchOptions));
        }

        if (resultList.isEmpty()) {
            throw new RuntimeException(String.format("Cannot find Contractor with %s", searchOptions));
        }

        return resultList.get(0);
    }

    /**
     * Exactly one group must be filled: INN/KPP set with no SAP codes gives the INN/KPP lookup,
     * and the reverse gives the SAP lookup. Coming from preparePackageAttributes, an empty holder
     * never reaches here, so the else branch means both groups were filled.
     */
    Contractor getContractor(ContractorHolder contractorHolder) {
        if (contractorHolder.hasInnOrKpp() ^ contractorHolder.hasSupplOrRecip()) {
            return contractorHolder.hasInnOrKpp() ?
                    getContractorByInnKpp(contractorHolder.inn, contractorHolder.kpp) :
                    getContractorBySapCode(contractorHolder.recipientCode, contractorHolder.supplierCode);
        } else {
            throw new RuntimeException("Unable to determine contractor: " +
                    "at the same time the fields INN/KPP and SAP codes are filled");
        }
    }


    /**
     * Looks up an account by code within the given bank; the same code under another bank does not
     * match.
     */
    private Account getAccount(Bank bank, String accountCode) {
        if (Strings.isNullOrEmpty(accountCode)) {
            throw new RuntimeException("AccountCode cannot be null or empty");
        }

        if (bank == null) {
            throw new RuntimeException("Bank cannot be null");
        }

        Account account = persistence.getEntityManager()
                .createQuery("select e from eademo_Account e where e.code= :code and e.bank = :bank", Account.class)
                .setParameter("code", accountCode)
                .setParameter("bank", bank)
                .getFirstResult();
        if (account == null) {
            throw new RuntimeException(String.format("Cannot find Employee with AccountCode %s and BankCode %s", accountCode, bank.getCode()));
        }
        return account;
    }

    /**
     * Loads the files under path into memory as FileEntry objects; a blank path means no
     * attachments.
     */
    List<FileEntry> prepareAttachments(String path, String rootFolder, boolean deepSearch) {
        if (Strings.isNullOrEmpty(path)) {
            return Collections.emptyList();
        }
        String finalPath;
        // The path is resolved against the root and both are normalized before comparing, so
        // rootFolder "/data" with path "../etc" becomes "/etc", fails startsWith("/data") and
        // throws; a null from FilenameUtils.concat is rejected the same way.
        if (!Strings.isNullOrEmpty(rootFolder)) {
            finalPath = FilenameUtils.concat(rootFolder, path);
            Path basePath = Paths.get(rootFolder).toAbsolutePath().normalize();
            if (finalPath == null || !Paths.get(finalPath).toAbsolutePath().normalize().startsWith(basePath)) {
                throw new RuntimeException(String.format("Attachment path %s is outside of root folder", path));
            }
        } else {
            // Without a root folder the path is used as given, relative to the working directory
            // if it is not absolute.
            finalPath = path;
        }

        // Depth 1 lists only the direct entries of the folder, while deep search walks every
        // subfolder; if the path is a file, the walk yields just that file.
        int searchDepth = deepSearch ? Integer.MAX_VALUE : 1;

        try (Stream<Path> fileStream = Files.walk(Paths.get(finalPath), searchDepth)) {
            // Directories are dropped, and each entry keeps only the bare file name, so files with
            // the same name in different subfolders produce entries with equal names.
            return fileStream.filter(Files::isRegularFile)
                    .map(this::createFileEntry)
                    .collect(Collectors.toList());
        } catch (Exception ex) {
            // Any failure, such as a missing folder or a read error from createFileEntry, is
            // rewrapped in one RuntimeException that keeps the original as cause.
            throw new RuntimeException("ScanManager executed error", ex);
        }
    }

    /**
     * Looks up a security User by exact login; a blank login or no match throws.
     */
    public User getUserByLogin(String login) {
        if (Strings.isNullOrEmpty(login)) {
            throw new RuntimeException("Login cannot be null or empty");
        }
        User user = persistence.getEntityManager()
                .createQuery("select e from sec$User e where e.login= :login", User.class)
                .setParameter("login", login)
                .getFirstResult();
        if (user == null) {
            throw new RuntimeException(String.format("Cannot find User with login %s", login));
        }
        return user;
    }

    /**
     * Reads the whole file into a byte array; try-with-resources closes the stream even if reading
     * fails.
     */
    private FileEntry createFileEntry(Path path) {
        try (InputStream is = new FileInputStream(path.toFile())) {
            return new FileEntry(path.getFileName().toString(), IOUtils.toByteArray(is));
        } catch (Exception ex) {
            throw new RuntimeException(String.format("Error reading file %s", path.toString()));
        }
    }

    /**
     * Plain values are stored under their column id (e.g. "amount"), plus "account" and the four
     * contractor roles added after the loop; known columns with no case below, such as attachments
     * or initiator, are accepted and ignored.
     */
    Map<String, Object> preparePackageAttributes(Map<String, String> row) {
        Map<String, Object> attrs = new HashMap<>();

        // определяем все необходимые реквизиты контрагента
        final Map<String, ContractorHolder> contractorFieldsMap = new HashMap<>();

        // The loop only converts single cells and collects contractor parts; lookups needing
        // several columns wait until after it, so the result does not depend on the row's
        // iteration order.
        row.forEach((key, value) -> {

            // Column names must match an enum id exactly, including case; any unknown column
            // aborts the whole row.
            PackageAttributeName attrName = PackageAttributeName.fromId(key);
            if (attrName == null) {
                throw new RuntimeException(String.format("Invalid attribute name %s", key));
            }

            switch (attrName) {
                case STATUS:
                    // The value is upper-cased before matching, so lower-case input finds the same
                    // state; a null value is passed on as null.
                    attrs.put("status", DocPackageState.fromId(value != null ? value.toUpperCase() : null));
                    break;
                case CONTRACTOR_INN:
                    // Contractor columns only fill a field of the holder for their role;
                    // resolution happens after the loop.
                    getOrCreateContractor("contractor", contractorFieldsMap).inn = value;
                    break;
                case CONTRACTOR_KPP:
                    getOrCreateContractor("contractor", contractorFieldsMap).kpp = value;
                    break;
                case CONTRACTOR_RECIPIENT_CODE:
                    getOrCreateContractor("contractor", contractorFieldsMap).recipientCode = value;
                    break;
                case CONTRACTOR_SUPPLIER_CODE:
                    getOrCreateContractor("contractor", contractorFieldsMap).supplierCode = value;
                    break;
                case LOT:
                case COMMENT:
                case UNK:
                case PO:
                case SAP_CONTRACT:
                case DIADOC_LINK:
                case MAIN_DOCUMENT_NUM:
                    // These columns are stored as the raw string under their own id.
                    attrs.put(key, value);
                    break;
                case MAIN_CONTRACT:
                    // Only true or false in any letter case is accepted, so a null or "yes" value
                    // throws instead of Boolean.valueOf silently turning it into false.
                    if (!(Boolean.TRUE.toString().equalsIgnoreCase(value) || Boolean.FALSE.toString().equalsIgnoreCase(value))) {
                        throw new RuntimeException("MainContract value must be True or False");
                    }
                    Boolean mainContractValue = Boolean.valueOf(value);
                    attrs.put(key, mainContractValue);
                    break;
                case TAX_CONTROL_STATUS:
                    TaxControlStatus status = TaxControlStatus.fromId(value);
                    // Unknown ids throw instead of storing null.
                    if (status == null) {
                        throw new RuntimeException(String.format("Invalid TaxControlStatus value %s", value));
                    }
                    attrs.put(key, status);
                    break;
                case AMOUNT:
                    // A decimal comma is accepted: "1234,56" becomes "1234.56"; a value that still
                    // isn't a plain decimal, such as one with a thousands separator, makes
                    // BigDecimal throw.
                    attrs.put(key, new BigDecimal(value.replaceAll(",", ".")));
                    break;
                case CURRENCY:
                    // Currency, bank and contract type cells hold entity codes and are resolved at
                    // once; a blank or unknown code fails the row.
                    attrs.put(key, getEntityByCode(Currency.class, value));
                    break;
                case BANK:
                    attrs.put(key, getEntityByCode(Bank.class, value));
                    break;
                case PKG_DATE:
                    attrs.put(key, LocalDate.parse(value, DATE_FORMATTER));
                    break;
                case CONTRACT_TYPE:
                    attrs.put(key, getEntityByCode(ContractType.class, value));
                    break;
                case RECIPIENT_INN:
                    getOrCreateContractor("recipient", contractorFieldsMap).inn = value;
                    break;
                case RECIPIENT_KPP:
                    getOrCreateContractor("recipient", contractorFieldsMap).kpp = value;
                    break;
                case RECIPIENT_RECIPIENT_CODE:
                    getOrCreateContractor("recipient", contractorFieldsMap).recipientCode = value;
                    break;
                case RECIPIENT_SUPPLIER_CODE:
                    getOrCreateContractor("recipient", contractorFieldsMap).supplierCode = value;
                    break;
                case SUPPLIER_INN:
                    getOrCreateContractor("supplier", contractorFieldsMap).inn = value;
                    break;
                case SUPPLIER_KPP:
                    getOrCreateContractor("supplier", contractorFieldsMap).kpp = value;
                    break;
                case SUPPLIER_SUPPLIER_CODE:
                    getOrCreateContractor("supplier", contractorFieldsMap).supplierCode = value;
                    break;
                case SUPPLIER_RECIPIENT_CODE:
                    getOrCreateContractor("supplier", contractorFieldsMap).recipientCode = value;
                    break;
                case CUSTOM_INN:
                    getOrCreateContractor("custom", contractorFieldsMap).inn = value;
                    break;
                case CUSTOM_KPP:
                    getOrCreateContractor("custom", contractorFieldsMap).kpp = value;
                    break;
                case CUSTOM_RECIPIENT_CODE:
                    getOrCreateContractor("custom", contractorFieldsMap).recipientCode = value;
                    break;
                case CUSTOM_SUPPLIER_CODE:
                    getOrCreateContractor("custom", contractorFieldsMap).supplierCode = value;
                    break;
            }
        });

        // добавляем счёт банка
        String accountCode = row.get(PackageAttributeName.ACCOUNT.getId());
        // The account is looked up only after the loop because it needs the resolved Bank; with no
        // bank column, the account cell is silently skipped.
        if (!Strings.isNullOrEmpty(accountCode) && attrs.get("bank") != null) {
            attrs.put("account", getAccount((Bank) attrs.get("bank"), accountCode));
        }

        // добавляем контрагентов
        if (!contractorFieldsMap.isEmpty()) {
            contractorFieldsMap.forEach((role, holder) -> {
                // Roles whose cells were all blank are skipped, so empty contractor columns
                // trigger no lookup.
                if (!holder.isEmpty()) {
                    switch (role) {
                        case "contractor":
                            attrs.put("contractor", getContractor(holder));
                            break;
                        case "supplier":
                            attrs.put("supplier", getContractor(holder));
                            break;
                        case "recipient":
                            attrs.put("recipient", getContractor(holder));
                            break;
                        case "custom":
                            attrs.put("custom", getContractor(holder));
                            break;
                    }
                }
            });
        }

        return attrs;
    }

    /**
     * Creates one holder per role on first use, so all columns of a role, in any order, fill the
     * same holder.
     */
    private ContractorHolder getOrCreateContractor(String key, Map<String, ContractorHolder> map) {
        ContractorHolder contractor = map.get(key);
        if (contractor == null) {
            contractor = new ContractorHolder();
            map.put(key, contractor);
        }
        return contractor;
    }


    /**
     * Each constant's id is the exact column header text accepted in an upload row.
     */
    enum PackageAttributeName {
        AMOUNT("amount"),
        CURRENCY("currency"),
        TAX_CONTROL_STATUS("taxControlStatus"),
        BANK("bank"),
        PO("po"),
        RECIPIENT_INN("recipient.inn"),
        RECIPIENT_KPP("recipient.kpp"),
        RECIPIENT_SUPPLIER_CODE("recipient.supplierCode"),
        RECIPIENT_RECIPIENT_CODE("recipient.recipientCode"),
        SUPPLIER_INN("supplier.inn"),
        SUPPLIER_KPP("supplier.kpp"),
        SUPPLIER_SUPPLIER_CODE("supplier.supplierCode"),
        SUPPLIER_RECIPIENT_CODE("supplier.recipientCode"),
        CUSTOM_INN("custom.inn"),
        CUSTOM_KPP("custom.kpp"),
        CUSTOM_SUPPLIER_CODE("custom.supplierCode"),
        CUSTOM_RECIPIENT_CODE("custom.recipientCode"),
        CONTRACTOR_INN("contractor.inn"),
        CONTRACTOR_KPP("contractor.kpp"),
        CONTRACTOR_SUPPLIER_CODE("contractor.supplierCode"),
        CONTRACTOR_RECIPIENT_CODE("contractor.recipientCode"),
        LOT("lot"),
        ACCOUNT("account"),
        CONTRACT_TYPE("contractType"),
        STATUS("status"),
        UNK("unk"),
        PKG_DATE("pkgDate"),
        COMMENT("comment"),
        IGNORE("IGNORE"),
        ATTACHMENTS("attachments"),
        PACKAGE_TYPE("packageType"),
        OPERATION_TYPE("operationType"),
        INITIATOR("initiator"),
        DEPARTMENT("department"),
        ATTACHMENT_TYPE("attachmentType"),
        SAP_CONTRACT("sapContract"),
        DIADOC_LINK("diadocLink"),
        MAIN_CONTRACT("mainContract"),
        MAIN_DOCUMENT_NUM("mainDocumentNum");

        private String id;

        PackageAttributeName(String value) {
            id = value;
        }

        public String getId() {
            return id;
        }

        /**
         * A linear, case-sensitive search; a null or unmatched id returns null, which
         * preparePackageAttributes turns into an error.
         */
        @Nullable
        public static PackageAttributeName fromId(String id) {
            for (PackageAttributeName at : PackageAttributeName.values()) {
                if (at.getId().equals(id)) {
                    return at;
                }
            }
            return null;
        }
    }


    /**
     * Collects the identification fields of one contractor role while the row is read.
     */
    private class ContractorHolder{
        String inn;
        String kpp;
        String supplierCode;
        String recipientCode;

        /**
         * True when all four fields are null or empty; such a holder is never resolved.
         */
        boolean isEmpty(){
            return Strings.isNullOrEmpty(inn) && Strings.isNullOrEmpty(kpp) && Strings.isNullOrEmpty(supplierCode) && Strings.isNullOrEmpty(recipientCode);
        }

        /**
         * isNoneEmpty with a single argument behaves like isNotEmpty.
         */
        boolean hasInnOrKpp(){
            return StringUtils.isNoneEmpty(inn) || StringUtils.isNotEmpty(kpp);
        }

        boolean hasSupplOrRecip(){
            return StringUtils.isNotEmpty(supplierCode) || StringUtils.isNotEmpty(recipientCode);
        }
    }

}
