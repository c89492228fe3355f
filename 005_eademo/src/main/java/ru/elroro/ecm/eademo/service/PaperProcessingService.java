/*
 * Declares the paper-scan service under NAME: entities are found by barcode, optionally narrowed
 * by entity type, or reloaded with a named view, and each PaperLocation is queried for its
 * attachments, paper count, status, change date, sender and receiver, or updated.
 */
package ru.elroro.ecm.eademo.service;

import com.telsaria.cuba.core.entity.StandardEntity;

import java.time.LocalDateTime;
import java.util.List;

import ru.elroro.ecm.eademo.entity.Employee;
import ru.elroro.ecm.eademo.entity.PackageAttachment;
import ru.elroro.ecm.eademo.entity.PaperLocation;
import ru.elroro.ecm.eademo.entity.PaperStatus;

/**
 * Сервис для обработки сканов
 */
public interface PaperProcessingService {
    String NAME = "eademo_PaperProcessingService";

    <T extends StandardEntity> T findEntityByBarcode(String barcode);

    <T extends StandardEntity> T findEntityByBarcode(String barcode, String entityType);

    <T extends StandardEntity> T reloadEntity(T entity, String viewName);

    List<PackageAttachment> loadPackageAttachmentsByLocation(PaperLocation location);

    int getCountOfPaperByLocation(PaperLocation location);

    PaperStatus getStatusByLocation(PaperLocation location);

    LocalDateTime getChangeDateByLocation(PaperLocation location);

    Employee getReceiverByLocation(PaperLocation location);

    Employee getSenderByLocation(PaperLocation location);

    /**
     * updatePaperLocation returns nothing, so callers that need the stored state read it again
     * through the getters above.
     */
    void updatePaperLocation(PaperLocation location);
}
