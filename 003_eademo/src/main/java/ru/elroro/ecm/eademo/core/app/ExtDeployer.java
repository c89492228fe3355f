/*
 * Exposes JMX maintenance operations that seed or refresh reference data from classpath resources:
 * an admin employee, system user roles, application folders, package type attribute options,
 * report templates, JSON mapping configs and Diadoc rules. Each public operation returns "Done" or
 * "Init completed" on success, or the stack trace of the caught error, so failures reach the JMX
 * caller as text instead of propagating. init chains the steps in a fixed order and stops at the
 * first step whose result is not "Done". Folder and rule syncing load the stored records into one
 * list, merge JSON entries into it by name or code, then commit every element.
 */
package ru.elroro.ecm.eademo.core.app;

import com.google.common.base.Strings;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telsaria.cuba.core.EntityManager;
import com.telsaria.cuba.core.Persistence;
import com.telsaria.cuba.core.Transaction;
import com.telsaria.cuba.core.entity.AppFolder;
import com.telsaria.cuba.core.global.DataManager;
import com.telsaria.cuba.core.global.Messages;
import com.telsaria.cuba.core.global.Metadata;
import com.telsaria.cuba.security.app.Authenticated;
import com.telsaria.cuba.security.entity.User;
import com.telsaria.reports.app.service.ReportService;

import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.inject.Inject;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.Resource;
import org.springframework.stereotype.Component;

import ru.elroro.ecm.eademo.entity.ApplicatonJsonConfig;
import ru.elroro.ecm.eademo.entity.Employee;
import ru.elroro.ecm.eademo.entity.PackageType;
import ru.elroro.ecm.eademo.entity.SystemUserRole;
import ru.elroro.ecm.eademo.entity.beans.AttributeOption;
import ru.elroro.ecm.eademo.entity.beans.DiadocRule;
import ru.elroro.ecm.eademo.entity.beans.JsonAppFolder;
import ru.elroro.ecm.eademo.entity.diadoc.DiadocRuleRecord;
import ru.elroro.ecm.eademo.service.DocPackageService;

@Component("eademo_ExtDeployerMBean")
public class ExtDeployer implements ExtDeployerMBean {

    @Inject
    protected DocPackageService docPackageService;

    @Inject
    protected Persistence persistence;

    @Inject
    protected Metadata metadata;

    @Inject
    protected DataManager dataManager;

    @Inject
    protected Messages messages;

    @Inject
    protected ReportService reportService;

    @Override
    @Authenticated
    public String init() {
        // initAdmin and initSystemRoles return nothing, so an exception from them reaches the
        // catch below and ends init with a stack trace; the later steps catch their own exceptions
        // and report them through their string result.
        try {
            initAdmin();
            initSystemRoles();
            String result = updateAppFolders();
            // A result other than "Done" is a stack trace from that step, and returning it skips
            // the rest: for example, a malformed appFolders.json means attribute options, reports
            // and rules are not touched.
            if (!"Done".equals(result)) return result;
            result = updateAttributeOptions();
            if (!"Done".equals(result)) return result;
            result = updateReports();
            if (!"Done".equals(result)) return result;
            result = updateRules();
            if (!"Done".equals(result)) return result;
            return "Init completed";
        } catch (Throwable e) {
            return ExceptionUtils.getStackTrace(e);
        }
    }

    /**
     * All twelve roles are checked and created in one transaction, so a failure before commit
     * leaves none of the new roles persisted.
     */
    private void initSystemRoles() {
        try (Transaction tx = persistence.createTransaction()) {
            // Each pair is a role's internal name and its display title; only the name is used to
            // find an existing role.
            createIfNeedUserRole("Initiator", "Инициатор");
            createIfNeedUserRole("Signer", "Подписант");
            createIfNeedUserRole("Accountant", "Бухгалтер");
            createIfNeedUserRole("Archivist", "Архивариус");
            createIfNeedUserRole("TaxSpecialist", "Налоговый специалист");
            createIfNeedUserRole("BusinessAdmin", "Бизнес-администратор");
            createIfNeedUserRole("ProcessAdmin", "Администратор процессов");
            createIfNeedUserRole("SecurityAdmin", "Администратор безопасности");
            createIfNeedUserRole("BasketReader","Участник обработки запросов");
            createIfNeedUserRole("BasketInitiator", "Инициатор корзины");
            createIfNeedUserRole("BasketDispatcher", "Диспетчер");
            createIfNeedUserRole("BasketWorkGroup", "Член рабочей группы");
            tx.commit();
        }
    }

    /**
     * Looks up a role by name through the current transaction's entity manager and persists a new
     * one only when none exists, so repeated runs add nothing and existing titles stay unchanged.
     * Must be called inside an active transaction.
     */
    private void createIfNeedUserRole(String name, String title) {
        SystemUserRole userRole = persistence.getEntityManager().createQuery("select e from eademo_SystemUserRole e where e.name = :name", SystemUserRole.class)
                .setParameter("name", name).getFirstResult();
        if (userRole != null) return;

        userRole = metadata.create(SystemUserRole.class);
        userRole.setName(name);
        userRole.setTitle(title);
        persistence.getEntityManager().persist(userRole);
    }

    /**
     * If no Employee matches login admin, creates one linked to the security user with that login;
     * the link is null when no such user exists, and no other employee field is set here.
     */
    private void initAdmin() {
        try (Transaction tx = persistence.createTransaction()) {
            Employee employee = (Employee) persistence.getEntityManager().createQuery("select e from eademo_Employee e where e.login= :login")
                    .setParameter("login", "admin").getFirstResult();
            if (employee == null) {
                employee = metadata.create(Employee.class);
                User user = (User) persistence.getEntityManager().createQuery("select e from sec$User e where e.login= :login")
                        .setParameter("login", "admin").getFirstResult();
                employee.setUser(user);
                persistence.getEntityManager().persist(employee);
            }
            tx.commit();
        }
    }

    /**
     * Deletes every stored app folder and commits that removal before rebuilding from JSON, so if
     * updateAppFolders then fails the folders remain deleted.
     */
    @Override
    @Authenticated
    public String setupDefaultAppFolders() {
        try (Transaction tx = persistence.createTransaction()) {
            EntityManager em = persistence.getEntityManager();
            List<AppFolder> toRemove = em.createQuery("select f from sys$AppFolder f", AppFolder.class).getResultList();
            toRemove.forEach(f -> dataManager.remove(f));
            tx.commit();
            // Runs after the commit against an empty folder table, so updateAppFolders creates
            // every JSON folder anew in its own transaction.
            return updateAppFolders();
        } catch (Exception e) {
            return ExceptionUtils.getStackTrace(e);
        }
    }

    /**
     * Parses appFolders.json into a tree of JsonAppFolder, merges it into the stored folders
     * matched by name, and commits every folder in the list, including stored ones the JSON does
     * not mention.
     */
    @Override
    @Authenticated
    public String updateAppFolders() {
        try (Transaction tx = persistence.createTransaction()) {
            Gson gson = new Gson();
            Resource resource = new ClassPathResource("ru/elroro/ecm/eademo/appfolders/appFolders.json");
            // The TypeToken keeps the generic element type so Gson builds JsonAppFolder objects
            // rather than maps.
            Type itemsListType = new TypeToken<List<JsonAppFolder>>() {}.getType();
            List<JsonAppFolder> jsonFolders = gson.fromJson(
                    IOUtils.toString(resource.getURL(), StandardCharsets.UTF_8.name()),
                    itemsListType);

            EntityManager em = persistence.getEntityManager();
            // This list is shared by the whole recursive merge: found folders are updated in place
            // and new ones appended, so a later JSON entry with the same name updates the folder
            // created earlier.
            List<AppFolder> sysAppFolders = em.createQuery("select f from sys$AppFolder f", AppFolder.class).getResultList();
            for (JsonAppFolder jsonFolder : jsonFolders) {
                updateOrCreateFoldersByJson(jsonFolder, null, sysAppFolders);
            }

            // New folders were only created through metadata and never persisted by the entity
            // manager, so committing each one through DataManager is what saves them along with
            // the updated ones.
            sysAppFolders.forEach(dataManager::commit);
            tx.commit();
            return "Done";
        } catch (Exception e) {
            return ExceptionUtils.getStackTrace(e);
        }
    }

    /**
     * Matches by name only, so names act as unique across the whole tree, not per parent. Every
     * JSON field overwrites the stored value, including parent, which is null for top-level
     * entries.
     */
    private void updateOrCreateFoldersByJson(JsonAppFolder jsonAppFolder, AppFolder parent, List<AppFolder> sysAppFolders) throws IOException {
        Optional<AppFolder> existsFolder = sysAppFolders.stream().filter(f -> jsonAppFolder.name.equals(f.getName())).findFirst();
        AppFolder appFolder = existsFolder.orElseGet(() -> metadata.create(AppFolder.class));
        appFolder.setName(jsonAppFolder.name);
        appFolder.setTabName(jsonAppFolder.tabName);
        appFolder.setSortOrder(jsonAppFolder.sortOrder);
        appFolder.setFilterComponentId(jsonAppFolder.filterComponent);
        appFolder.setApplyDefault(jsonAppFolder.applyDefault);
        appFolder.setParent(parent);
        // filterXml, visibilityScript and quantityScript hold classpath paths; the file content,
        // not the path, is stored, and a null or empty path leaves the stored value as it was.
        if (!Strings.isNullOrEmpty(jsonAppFolder.filterXml)) {
            appFolder.setFilterXml(IOUtils.toString(new ClassPathResource(jsonAppFolder.filterXml).getURL(), StandardCharsets.UTF_8.name()));
        }
        if (!Strings.isNullOrEmpty(jsonAppFolder.visibilityScript)) {
            appFolder.setVisibilityScript(IOUtils.toString(new ClassPathResource(jsonAppFolder.visibilityScript).getURL(), StandardCharsets.UTF_8.name()));
        }
        if (!Strings.isNullOrEmpty(jsonAppFolder.quantityScript)) {
            appFolder.setQuantityScript(IOUtils.toString(new ClassPathResource(jsonAppFolder.quantityScript).getURL(), StandardCharsets.UTF_8.name()));
        }
        // Appending only new folders keeps the shared list free of duplicates for later name
        // lookups and for the final commit.
        if (!existsFolder.isPresent()) {
            sysAppFolders.add(appFolder);
        }
        // Children are handled after the parent is filled in so they can point to it; recursion
        // depth follows the JSON nesting.
        if (CollectionUtils.isNotEmpty(jsonAppFolder.nestedFolders)) {
            for (JsonAppFolder nestedFolder : jsonAppFolder.nestedFolders) {
                updateOrCreateFoldersByJson(nestedFolder, appFolder, sysAppFolders);
            }
        }
    }

    /**
     * For each package type, makes its attribute options match the defaults from
     * DocPackageService: existing options keep their own objects but take the default button and
     * table flags, missing defaults are added, and options absent from the defaults are removed.
     */
    @Override
    @Authenticated
    public String updateAttributeOptions() {
        try (Transaction tx = persistence.createTransaction()) {
            List<AttributeOption> defaultAttributeOptions = docPackageService.getDefaultAttributeOptions();

            List<PackageType> resultList = persistence.getEntityManager().createQuery("select t from eademo_PackageType t")
                    .setView(metadata.getViewRepository().getView(PackageType.class, "_local"))
                    .getResultList();

            resultList.forEach(pkgType -> {
                // A null option list is treated as empty, so every default gets added.
                List<AttributeOption> options = Optional.ofNullable(pkgType.getAttributeOptions()).orElseGet(ArrayList::new);
                defaultAttributeOptions.forEach(defaultOption -> {
                    // Options are matched to defaults by name.
                    Optional<AttributeOption> attributeOption = options.stream().filter(o -> o.getName().equals(defaultOption.getName())).findFirst();
                    if (attributeOption.isPresent()) {
                        AttributeOption option = attributeOption.get();
                        option.setButton(defaultOption.isButton());
                        option.setTable(defaultOption.isTable());
                    } else {
                        options.add(defaultOption);
                    }
                });
                // Which options survive depends on AttributeOption.equals; with name-based
                // equality, stored [A, B, X] and defaults [A, B, C] become [A, B, X, C] after the
                // merge and [A, B, C] after this call.
                options.retainAll(defaultAttributeOptions);
                pkgType.setAttributeOptions(options);
                persistence.getEntityManager().persist(pkgType);
            });
            tx.commit();
            return "Done";
        } catch (Throwable e) {
            return ExceptionUtils.getStackTrace(e);
        }
    }

    /**
     * Overwrites, or creates if absent, the config with code appMappingConfigCode using the
     * bundled applicationMappingConfig.json; the name is taken from the message bundle only when a
     * new record is created.
     */
    @Override
    @Authenticated
    public String updateApplicationMappingConfigFromDefault() {
        try (Transaction tx = persistence.createTransaction()) {
            ApplicatonJsonConfig appMappingConfig = (ApplicatonJsonConfig) persistence.getEntityManager()
                    .createQuery("select c from eademo_ApplicatonJsonConfig c where c.code= :code")
                    .setParameter("code", "appMappingConfigCode")
                    .setView(metadata.getViewRepository().getView(ApplicatonJsonConfig.class, "_local"))
                    .getFirstResult();
            if (appMappingConfig == null) {
                appMappingConfig = metadata.create(ApplicatonJsonConfig.class);
                appMappingConfig.setCode("appMappingConfigCode");
                appMappingConfig.setName(messages.getMessage(getClass(), "appMappingConfigTitle"));
            }
            Resource resource = new ClassPathResource("ru/elroro/ecm/eademo/core/app/applicationMappingConfig.json");
            // The stored JSON is replaced on every call, so edits made to it since the last run
            // are lost.
            appMappingConfig.setJson(IOUtils.toString(resource.getURL(), StandardCharsets.UTF_8.name()));
            persistence.getEntityManager().persist(appMappingConfig);

            tx.commit();
            return "Done";
        } catch (Throwable e) {
            return ExceptionUtils.getStackTrace(e);
        }
    }

    /**
     * Same flow as updateApplicationMappingConfigFromDefault, but for code
     * sapPaymentsMappingConfig and sapPaymentsConfig.json.
     */
    @Override
    @Authenticated
    public String updateSapPaymentsConfigFromDefault() {
        try (Transaction tx = persistence.createTransaction()) {
            ApplicatonJsonConfig appMappingConfig = (ApplicatonJsonConfig) persistence.getEntityManager()
                    .createQuery("select c from eademo_ApplicatonJsonConfig c where c.code= :code")
                    .setParameter("code", "sapPaymentsMappingConfig")
                    .setView(metadata.getViewRepository().getView(ApplicatonJsonConfig.class, "_local"))
                    .getFirstResult();
            if (appMappingConfig == null) {
                appMappingConfig = metadata.create(ApplicatonJsonConfig.class);
                appMappingConfig.setCode("sapPaymentsMappingConfig");
                appMappingConfig.setName(messages.getMessage(getClass(), "sapPaymentsMappingConfigTitle"));
            }
            Resource resource = new ClassPathResource("ru/elroro/ecm/eademo/service/sap/sapPaymentsConfig.json");
            appMappingConfig.setJson(IOUtils.toString(resource.getURL(), StandardCharsets.UTF_8.name()));
            persistence.getEntityManager().persist(appMappingConfig);

            tx.commit();
            return "Done";
        } catch (Throwable e) {
            return ExceptionUtils.getStackTrace(e);
        }
    }

    /**
     * Reads a JSON array of classpath paths and passes the bytes of each referenced archive to
     * ReportService.importReports; no transaction is opened here.
     */
    @Override
    @Authenticated
    public String updateReports() {
        try {
            Gson gson = new Gson();
            Resource resource = new ClassPathResource("ru/elroro/ecm/eademo/reports/reportTemplates.json");
            // Parsed as a raw List, so every element must be a JSON string; a non-string entry
            // fails the cast below and the method returns its stack trace.
            List list = gson.fromJson(
                    IOUtils.toString(resource.getURL(), StandardCharsets.UTF_8.name()),
                    List.class);
            for (Object o : list) {
                String s = (String) o;
                Resource zip = new ClassPathResource(s);
                byte[] bytes = IOUtils.toByteArray(zip.getURL());
                reportService.importReports(bytes);
            }
            return "Done";
        } catch (Exception e) {
            return ExceptionUtils.getStackTrace(e);
        }
    }

    /**
     * Syncs Diadoc rule records with rules.json: every stored record is first disabled, then each
     * JSON rule updates the record with the same code or creates one, taking the disabled flag
     * from the JSON.
     */
    @Override
    @Authenticated
    public String updateRules() {
        try (Transaction tx = persistence.createTransaction()) {
            Gson gson = new Gson();
            Resource resource = new ClassPathResource("ru/elroro/ecm/eademo/service/diadoc/rules.json");
            Type itemsListType = new TypeToken<List<DiadocRule>>() {}.getType();
            List<DiadocRule> rulesFromJson = gson.fromJson(
                    IOUtils.toString(resource.getURL(), StandardCharsets.UTF_8.name()),
                    itemsListType);

            EntityManager em = persistence.getEntityManager();
            List<DiadocRuleRecord> ruleRecords = em.createQuery("select r from eademo_DiadocRuleRecord r", DiadocRuleRecord.class).getResultList();
            // Disabling before the merge is what retires stored rules the JSON no longer lists:
            // they stay in the table but disabled, rather than being deleted.
            ruleRecords.forEach(diadocRuleRecord -> diadocRuleRecord.setDisabled(true));
            for (DiadocRule diadocRule : rulesFromJson) {
                updateOrCreateRulesByJson(diadocRule, ruleRecords);
            }

            // Committing the whole list saves the updated records, the new ones, and those left
            // disabled above.
            ruleRecords.forEach(dataManager::commit);
            tx.commit();
            return "Done";
        } catch (Exception e) {
            return ExceptionUtils.getStackTrace(e);
        }
    }

    /**
     * Every field is overwritten from the JSON, including ordering and systemRule. When two JSON
     * entries share a code, the first creates the record and the second updates it, so the record
     * ends with the later entry's values.
     */
    private void updateOrCreateRulesByJson(DiadocRule diadocRule, List<DiadocRuleRecord> ruleRecords) {
        Optional<DiadocRuleRecord> existsRecord = ruleRecords.stream().filter(f -> diadocRule.code.equals(f.getCode())).findFirst();
        DiadocRuleRecord ruleRecord = existsRecord.orElseGet(() -> metadata.create(DiadocRuleRecord.class));
        ruleRecord.setCode(diadocRule.code);
        ruleRecord.setName(diadocRule.name);
        ruleRecord.setCriteria(diadocRule.criterion);
        ruleRecord.setScript(diadocRule.script);
        ruleRecord.setOrdering(diadocRule.order);
        ruleRecord.setDisabled(diadocRule.disabled);
        ruleRecord.setSystemRule(diadocRule.systemRule);
        // Appending only new records keeps later code lookups and the final commit free of
        // duplicates.
        if (!existsRecord.isPresent()) {
            ruleRecords.add(ruleRecord);
        }
    }

}
