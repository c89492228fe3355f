/*
 * Prepares a document package before it is saved and cleans up after it is deleted. On insert, it
 * fills in a missing date and a missing number. On every insert and update, it sets hasSAP, and
 * when processTransition is dirty it runs the named transition through DocPackageProcessService,
 * writes a status history record and restarts signing where needed. On delete, it removes the Acl
 * and EntityUserInfo rows that carry the package's id.
 */
package ru.elroro.ecm.eademo.listener;

import com.telsaria.cuba.core.EntityManager;
import com.telsaria.cuba.core.Persistence;
import com.telsaria.cuba.core.app.UniqueNumbersAPI;
import com.telsaria.cuba.core.global.Metadata;
import com.telsaria.cuba.core.global.TimeSource;
import com.telsaria.cuba.core.global.UserSessionSource;
import com.telsaria.cuba.core.listener.BeforeDeleteEntityListener;
import com.telsaria.cuba.core.listener.BeforeInsertEntityListener;
import com.telsaria.cuba.core.listener.BeforeUpdateEntityListener;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.xml.bind.DatatypeConverter;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

import ru.elroro.ecm.eademo.entity.Acl;
import ru.elroro.ecm.eademo.entity.Department;
import ru.elroro.ecm.eademo.entity.DocPackageModel;
import ru.elroro.ecm.eademo.entity.DocPackageState;
import ru.elroro.ecm.eademo.entity.DocPackageStatusRecord;
import ru.elroro.ecm.eademo.entity.EntityUserInfo;
import ru.elroro.ecm.eademo.entity.PackageType;
import ru.elroro.ecm.eademo.entity.Signatory;
import ru.elroro.ecm.eademo.entity.SignerStatus;
import ru.elroro.ecm.eademo.service.process.DocPackageProcessService;

@Component(DocPackageModelEntityListener.NAME)
public class DocPackageModelEntityListener implements BeforeUpdateEntityListener<DocPackageModel>, BeforeInsertEntityListener<DocPackageModel>, BeforeDeleteEntityListener<DocPackageModel> {

    public final static String NAME="eademo_DocPackageModelEntityListener";

    /**
     * SimpleDateFormat keeps state while formatting, so each thread gets its own "yyyyMM"
     * formatter.
     */
    private static ThreadLocal<SimpleDateFormat> sdfFormatHolder = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyyMM");
        }
    };

    /**
     * The attribute name checked among the dirty fields, which decides whether a transition is
     * handled in a save.
     */
    private static final String PROCESS_TRANSITION = "processTransition";

    @Inject
    private UniqueNumbersAPI uniqueNumbers;

    @Inject
    private TimeSource timeSource;

    @Inject
    private DocPackageProcessService docPackageProcessService;

    @Inject
    private Metadata metadata;

    @Inject
    private UserSessionSource userSessionSource;

    @Inject
    protected Persistence persistence;

    @Override
    public void onBeforeInsert(DocPackageModel entity, EntityManager entityManager) {
        if (entity.getPkgDate() == null) {
            // A missing package date becomes today's date, taken from TimeSource in the system
            // default time zone.
            entity.setPkgDate(Instant.ofEpochMilli(timeSource.currentTimeMillis()).atZone(ZoneId.systemDefault()).toLocalDate());
        }

        // isBlank treats null, empty and whitespace-only numbers alike, so all of them get a
        // generated number.
        if (StringUtils.isBlank(entity.getPkgNum())) {
            try {
                MessageDigest md = MessageDigest.getInstance("MD5");
                // Department and package type are reloaded with the "_local" view to read their
                // codes. Both must be set on the package.
                Department departmentReloaded = entityManager.reload(entity.getDepartment(), "_local");
                PackageType packageType = entityManager.reload(entity.getPkgType(), "_local");
                String datePart = sdfFormatHolder.get().format(timeSource.currentTimestamp());
                String nextNumber = departmentReloaded.getCode() + packageType.getCode() + "-" + datePart + "-";
                // The counter name is the uppercase hex MD5 of department code, type code and
                // month, so each such combination has its own counter. The bytes come from the
                // platform default charset.
                md.update((departmentReloaded.getCode() + packageType.getCode() + datePart).getBytes());
                byte[] digest = md.digest();
                String numForCounter = DatatypeConverter.printHexBinary(digest).toUpperCase();
                // Uppercase hex has no dots, dashes or spaces, so this replacement leaves the
                // 32-character name unchanged.
                numForCounter = numForCounter.replaceAll("[\\.\\-\\t\\s]", "_");
                // With department code "D1", type code "PT", date part M and counter value 5, the
                // number is "D1PT-M-0005".
                nextNumber += String.valueOf(String.format("%04d", uniqueNumbers.getNextNumber(numForCounter)));
                // номер генерируем только если не задан вручную!
                entity.setPkgNum(nextNumber);
            } catch (NoSuchAlgorithmException e) {
                throw new RuntimeException("System error. No MD5 available", e);
            }
        }

        // CollectionUtils.isNotEmpty treats a null list as empty, so a package without SAP
        // documents gets false.
        entity.setHasSAP(CollectionUtils.isNotEmpty(entity.getSapDocs()));

        Set<String> dirtyFields = persistence.getTools().getDirtyFields(entity);

        if (dirtyFields.contains(PROCESS_TRANSITION)) {
            processTransition(entity, true, entityManager);
        }
    }

    @Override
    public void onBeforeUpdate(DocPackageModel entity, EntityManager entityManager) {
        entity.setHasSAP(CollectionUtils.isNotEmpty(entity.getSapDocs()));

        Set<String> dirtyFields = persistence.getTools().getDirtyFields(entity);

        if (dirtyFields.contains(PROCESS_TRANSITION)) {
            processTransition(entity, false, entityManager);
        }
    }

    /**
     * Runs the named transition first, then writes history, then handles signing, so the history
     * record and signing check see the status the transition left.
     */
    private void processTransition(DocPackageModel entity, boolean isCreated, EntityManager entityManager) {
        boolean isTransition = false;
        if (StringUtils.isNotEmpty(entity.getProcessTransition())) {
            // A failed transition throws, which aborts the whole save.
            if (!docPackageProcessService.doTransition(entity.getProcessTransition(), entity)) {
                throw new RuntimeException("Error due process transition to '" + entity.getProcessTransition() + "'");
            }
            isTransition = true;
        }
        // On insert a history record is written whenever processTransition is dirty, even with an
        // empty transition name. On update one is written only after a transition has run.
        if (isCreated || isTransition) {
            DocPackageStatusRecord docPackageStatusRecord = metadata.create(DocPackageStatusRecord.class);
            docPackageStatusRecord.setDocPackageModel(entity);
            docPackageStatusRecord.setEventTs(LocalDateTime.from(timeSource.now()));
            docPackageStatusRecord.setUser(userSessionSource.getUserSession().getUser());
            // Both the session user and the user being substituted are recorded, so the history
            // shows who acted on whose behalf.
            docPackageStatusRecord.setSubstitutedUser(userSessionSource.getUserSession().getSubstitutedUser());
            docPackageStatusRecord.setStatus(entity.getStatus());
            docPackageStatusRecord.setDescription(entity.getComment());
            entityManager.persist(docPackageStatusRecord);
        }
        // Entering SIGNING starts a new signing round. Each latest signatory who is not UNSIGNED
        // is marked not latest, and a new latest UNSIGNED row with the same employee and signer
        // type is added. If the latest rows are X SIGNED and Y UNSIGNED, X is archived and copied
        // as UNSIGNED, while Y stays as it is.
        if (isTransition && DocPackageState.SIGNING.equals(entity.getStatus())) {
            List<Signatory> signatories = entity.getSignatories();
            signatories.stream().filter(s -> s.getLatest() && !SignerStatus.UNSIGNED.equals(s.getStatus())).collect(Collectors.toList()).forEach(s -> {
                s.setLatest(false);
                entityManager.persist(s);
                Signatory signatory = metadata.create(Signatory.class);
                signatory.setDocPackageModel(entity);
                signatory.setLatest(true);
                signatory.setEmployee(s.getEmployee());
                signatory.setSignerType(s.getSignerType());
                signatory.setStatus(SignerStatus.UNSIGNED);
                entityManager.persist(signatory);
            });
        }
    }

    @Override
    public void onBeforeDelete(DocPackageModel entity, EntityManager entityManager) {
        // Removes every Acl and EntityUserInfo row whose entityId is this package's id, using the
        // listener's entity manager.
        List<Acl> acls = entityManager.createQuery("select a from eademo_Acl a where a.entityId=:entityId", Acl.class)
                .setParameter("entityId", entity.getId()).getResultList();
        acls.forEach(entityManager::remove);

        List<EntityUserInfo> entityUserInfos = entityManager.createQuery("select e from eademo_EntityUserInfo e where e.entityId=:entityId", EntityUserInfo.class)
                .setParameter("entityId", entity.getId()).getResultList();
        entityUserInfos.forEach(entityManager::remove);
    }

}
