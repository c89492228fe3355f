/*
 * Reads and updates paper-tracking data: entity reloads, lookup of an entity of any type by
 * barcode, and summaries of the PaperDocuments kept at a PaperLocation. Each database method opens
 * and commits its own short transaction. The status, change date, receiver and sender summaries
 * each call getPaperDocsByLocation, so each one runs a fresh query and computes its result in
 * memory from the loaded list.
 */
package ru.elroro.ecm.eademo.service.paper;

import com.telsaria.cuba.core.EntityManager;
import com.telsaria.cuba.core.Persistence;
import com.telsaria.cuba.core.Transaction;
import com.telsaria.cuba.core.TypedQuery;
import com.telsaria.cuba.core.entity.StandardEntity;
import com.telsaria.cuba.core.global.Metadata;

import java.time.LocalDateTime;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

import ru.elroro.ecm.eademo.entity.Employee;
import ru.elroro.ecm.eademo.entity.PackageAttachment;
import ru.elroro.ecm.eademo.entity.PaperDocument;
import ru.elroro.ecm.eademo.entity.PaperLocation;
import ru.elroro.ecm.eademo.entity.PaperStatus;
import ru.elroro.ecm.eademo.service.PaperProcessingService;

@Service("eademo_PaperProcessingService")
public class PaperProcessingServiceBean implements PaperProcessingService {

    private static final Logger log = LoggerFactory.getLogger(PaperProcessingServiceBean.class);

    @Inject
    Persistence persistence;
    @Inject
    Metadata metadata;

    /**
     * Reloads the entity by its id with the named view inside a new transaction and returns the
     * result of em.reload.
     */
    public <T extends StandardEntity> T reloadEntity(T entity, String view) {
        try (Transaction tx = persistence.createTransaction()) {
            EntityManager em = persistence.getEntityManager();
            T e = em.reload(entity, view);
            tx.commit();
            return e;
        }
    }

    public List<PackageAttachment> loadPackageAttachmentsByLocation(PaperLocation location) {
        try (Transaction tx = persistence.createTransaction()) {
            EntityManager em = persistence.getEntityManager();
            // Selects attachments whose paper document sits at this location, loaded with the
            // "paper" view.
            List<PackageAttachment> resultList = em.createQuery("select e from eademo_PackageAttachment e where e.paperDocument.location.id = :id", PackageAttachment.class)
                    .setView(PackageAttachment.class, "paper")
                    .setParameter("id", location.getId())
                    .getResultList();
            tx.commit();
            return resultList;
        }
    }

    public int getCountOfPaperByLocation(PaperLocation location) {
        try (Transaction tx = persistence.createTransaction()) {
            EntityManager em = persistence.getEntityManager();
            Long i = em.createQuery("select count(e) from eademo_PaperDocument e where e.location.id = :id", Long.class)
                    .setParameter("id", location.getId())
                    .getFirstResult();
            tx.commit();
            // A null count from the query is reported as 0.
            return i == null ? 0 : i.intValue();
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends StandardEntity> T findEntityByBarcode(String barcode, String view) {
        try (Transaction tx = persistence.createTransaction()) {
            EntityManager em = persistence.getEntityManager();
            @SuppressWarnings("JpaQlInspection")
            List resultList = em.createNativeQuery("select id, barcode, class_name from EADEMO_BARCODES where barcode = ?1")
                    .setParameter(1, barcode)
                    .getResultList();
            if (resultList.isEmpty()) return null;

            Object[] row = (Object[]) resultList.get(0);
            UUID id = (UUID) row[0];
            String className = (String) row[2];
            // class_name holds a metadata entity name, resolved to its Java class; the cast to
            // Class<T> is unchecked, so T is trusted from the caller.
            Class<T> tClass = metadata.getClass(className).getJavaClass();
            // The entity name is concatenated into the JPQL because entity names cannot be bound
            // as parameters; it comes from the barcode row, while the id is bound.
            TypedQuery<T> query = em.createQuery("select e from " + className + " e where e.id = :id", tClass)
                    .setParameter("id", id);
            // With a null or empty view the query runs without a view name.
            if (StringUtils.isNotEmpty(view)) {
                query.setViewName(view);
            }
            T entity = query.getSingleResult();
            tx.commit();
            return entity;
        }
    }

    public <T extends StandardEntity> T findEntityByBarcode(String barcode) {
        return findEntityByBarcode(barcode, null);
    }

    /**
     * Collects the distinct statuses of the location's documents: one shared status is returned as
     * is, no documents gives null, and with mixed statuses the HashSet-style set returns whichever
     * element its iterator yields first. A debug line is logged whenever the location does not
     * have exactly one status.
     */
    public PaperStatus getStatusByLocation(PaperLocation location) {
        Set<PaperStatus> collect = getPaperDocsByLocation(location)
                .stream()
                .map(PaperDocument::getStatus)
                .collect(Collectors.toSet());
        if (collect.isEmpty() || collect.size() > 1) {
            log.debug("Location id={} contains PaperDocuments with more than one statuses", location.getId());
        }
        return collect.isEmpty() ? null : collect.iterator().next();
    }

    /**
     * Latest status change date among the location's documents, skipping documents without one;
     * null when no document has a date.
     */
    public LocalDateTime getChangeDateByLocation(PaperLocation location) {
        Optional<LocalDateTime> max = getPaperDocsByLocation(location)
                .stream()
                .map(PaperDocument::getStatusChangeDate)
                .filter(Objects::nonNull)
                .max(LocalDateTime::compareTo);
        return max.isPresent() ? max.get() : null;
    }

    /**
     * Takes the receiver of the document with the greatest getDate, or null when the location has
     * no documents.
     */
    public Employee getReceiverByLocation(PaperLocation location) {
        Optional<PaperDocument> max = getPaperDocsByLocation(location).stream()
                .max(Comparator.comparing(PaperDocument::getDate));
        return max.isPresent() ? max.get().getReceiver() : null;
    }

    /**
     * Same choice as getReceiverByLocation but returns the sender, running its own query.
     */
    public Employee getSenderByLocation(PaperLocation location) {
        Optional<PaperDocument> max = getPaperDocsByLocation(location).stream()
                .max(Comparator.comparing(PaperDocument::getDate));
        return max.isPresent() ? max.get().getSender() : null;
    }

    public void updatePaperLocation(PaperLocation location) {
        try (Transaction tx = persistence.createTransaction()) {
            EntityManager em = persistence.getEntityManager();
            // merge copies the given location's state into the persistence context and is written
            // on commit.
            em.merge(location);
            tx.commit();
        }
    }

    private List<PaperDocument> getPaperDocsByLocation(PaperLocation location) {
        try (Transaction tx = persistence.createTransaction()) {
            EntityManager em = persistence.getEntityManager();
            // Loaded with the "edit" view; the summary methods read status, dates, receiver and
            // sender from these instances after this transaction closes.
            List<PaperDocument> list = em.createQuery("select e from eademo_PaperDocument e where e.location.id = :id", PaperDocument.class)
                    .setViewName("edit")
                    .setParameter("id", location.getId())
                    .getResultList();
            tx.commit();
            return list;
        }
    }

}
