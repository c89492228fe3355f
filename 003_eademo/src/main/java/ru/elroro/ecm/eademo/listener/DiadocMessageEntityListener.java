/*
 * Before a DiadocMessage is inserted or updated, links its entities to their parents within the
 * same message, then works out the message status. The status depends on the upload threshold date
 * from EaDemoConfig and on the statuses of the message's entities. Both handlers run the same two
 * steps in the same order.
 */
package ru.elroro.ecm.eademo.listener;

import com.telsaria.cuba.core.EntityManager;
import com.telsaria.cuba.core.listener.BeforeInsertEntityListener;
import com.telsaria.cuba.core.listener.BeforeUpdateEntityListener;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Optional;

import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

import ru.elroro.ecm.eademo.config.EaDemoConfig;
import ru.elroro.ecm.eademo.entity.diadoc.DiadocEntity;
import ru.elroro.ecm.eademo.entity.diadoc.DiadocEntityStatus;
import ru.elroro.ecm.eademo.entity.diadoc.DiadocMessage;
import ru.elroro.ecm.eademo.entity.diadoc.DiadocStatus;

@Component(DiadocMessageEntityListener.NAME)
public class DiadocMessageEntityListener implements BeforeUpdateEntityListener<DiadocMessage>, BeforeInsertEntityListener<DiadocMessage> {

    public final static String NAME="eademo_DiadocMessageEntityListener";

    /**
     * The threshold date in config must use this day.month.year form, or LocalDate.parse throws
     * and the save fails.
     */
    private DateTimeFormatter formatterDate = DateTimeFormatter.ofPattern("dd.MM.yyyy");

    @Inject
    private EaDemoConfig config;

    @Override
    public void onBeforeInsert(DiadocMessage entity, EntityManager entityManager) {
        updateHierarchy(entity);
        updateStatus(entity);
    }

    @Override
    public void onBeforeUpdate(DiadocMessage entity, EntityManager entityManager) {
        updateHierarchy(entity);
        updateStatus(entity);
    }

    /**
     * If the last patch time is missing or falls before the threshold day, the status is SKIP.
     * Otherwise a null or SKIP status first becomes UPLOADED. If any entity is CANCELED, or is
     * DELETED with a parent entity id, then ON_CONTROL becomes TO_CANCEL and IMPORT, MANUAL or
     * UPLOADED become CANCELED. Failing that, if at least one entity is FINISHED and none is in
     * WORK, UPLOADED or CANCELED becomes IMPORT. For example, UPLOADED with entities [FINISHED,
     * FINISHED] becomes IMPORT, while [FINISHED, WORK] leaves it unchanged.
     */
    private void updateStatus(DiadocMessage entity) {
        LocalDate thresholdDate = LocalDate.parse(config.getDiadocUploadThresholdDate(), formatterDate);
        // The threshold is midnight at the start of the threshold day, so a patch at any time on
        // that day is not before it.
        LocalDateTime thresholdDateTime = thresholdDate.atStartOfDay();

        DiadocStatus status = entity.getStatus();

        if (entity.getLastPatchTime() == null || entity.getLastPatchTime().isBefore(thresholdDateTime)) {
            entity.setStatus(DiadocStatus.SKIP);
        } else {
            if (status == null || status == DiadocStatus.SKIP) {
                entity.setStatus(DiadocStatus.UPLOADED);
                // The local copy is refreshed so the rules below see UPLOADED, not the old null or
                // SKIP.
                status = entity.getStatus();
            }

            // A message with no entity list is set to UPLOADED whatever its earlier status was,
            // and the entity rules are skipped.
            if (entity.getEntities() == null) {
                entity.setStatus(DiadocStatus.UPLOADED);
                return;
            }

            long work = entity.getEntities().stream().filter(e -> e.getStatus() == DiadocEntityStatus.WORK).count();
            long finished = entity.getEntities().stream().filter(e -> e.getStatus() == DiadocEntityStatus.FINISHED).count();
            long canceled = entity.getEntities().stream().filter(e -> e.getStatus() == DiadocEntityStatus.CANCELED).count();
            // A DELETED entity counts only when it has a parent entity id. A DELETED top-level
            // entity does not trigger cancellation.
            long deleted = entity.getEntities().stream().filter(e -> e.getParentEntityId() != null && e.getStatus() == DiadocEntityStatus.DELETED).count();

            if (canceled > 0 || deleted > 0) {
                if (status == DiadocStatus.ON_CONTROL){
                    entity.setStatus(DiadocStatus.TO_CANCEL);
                } else if (status == DiadocStatus.IMPORT || status == DiadocStatus.MANUAL || status == DiadocStatus.UPLOADED) {
                    entity.setStatus(DiadocStatus.CANCELED);
                }
            } else if (finished > 0 && work == 0) {
                if (status == DiadocStatus.UPLOADED || status == DiadocStatus.CANCELED) {
                    entity.setStatus(DiadocStatus.IMPORT);
                }
            }
        }
    }

    /**
     * For each entity with a non-empty parent entity id, the first entity in the same list whose
     * entityId equals that id becomes its parent. With no match, the parent is left as it was.
     * Every entity must have a non-null entityId, or the equals call throws.
     */
    private void updateHierarchy(DiadocMessage entity) {
        if (entity.getEntities() == null) return;

        entity.getEntities().forEach(e -> {
            if (StringUtils.isNotEmpty(e.getParentEntityId())) {
                Optional<DiadocEntity> first = entity.getEntities().stream().filter(pe -> pe.getEntityId().equals(e.getParentEntityId())).findFirst();
                first.ifPresent(e::setParent);
            }
        });
    }
}
