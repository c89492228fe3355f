/*
 * Copies messages and their documents from the Diadoc web API into local DiadocMessage and
 * DiadocEntity rows, then moves those messages through import, cancel and finish statuses. The
 * full run goes in this order. First, the event feed of every box is read and messages are created
 * or patched. Second, the docflow status of each top-level document is fetched. Third, each
 * document's zip is downloaded and stored as files. Fourth, Groovy rule records are run to build
 * document packages. Each stage selects at most PORTION_COUNT rows in its own transaction and
 * loops until a portion comes back short. Within one event transaction,
 * EventProcessingTransactionInfo collects the touched messages so that commitTransaction stamps
 * and persists them together.
 */
package ru.elroro.ecm.eademo.service.diadoc;

import com.telsaria.cuba.core.Persistence;
import com.telsaria.cuba.core.Transaction;
import com.telsaria.cuba.core.TypedQuery;
import com.telsaria.cuba.core.app.FileStorageAPI;
import com.telsaria.cuba.core.entity.FileDescriptor;
import com.telsaria.cuba.core.global.FileStorageException;
import com.telsaria.cuba.core.global.Messages;
import com.telsaria.cuba.core.global.Metadata;
import com.telsaria.cuba.core.global.Scripting;
import com.telsaria.cuba.core.global.TimeSource;
import com.telsaria.cuba.security.app.Authenticated;

import groovy.lang.Binding;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;

import ru.elroro.ecm.eademo.config.EaDemoConfig;
import ru.elroro.ecm.eademo.entity.DocPackageModel;
import ru.elroro.ecm.eademo.entity.DocPackageState;
import ru.elroro.ecm.eademo.entity.diadoc.DiadocEntity;
import ru.elroro.ecm.eademo.entity.diadoc.DiadocEntityStatus;
import ru.elroro.ecm.eademo.entity.diadoc.DiadocHistory;
import ru.elroro.ecm.eademo.entity.diadoc.DiadocMessage;
import ru.elroro.ecm.eademo.entity.diadoc.DiadocRuleRecord;
import ru.elroro.ecm.eademo.entity.diadoc.DiadocStatus;
import ru.elroro.ecm.eademo.service.upload.FileEntry;
import ru.elroro.ecm.eademo.utils.DiadocUtils;
import ru.elroro.ecm.eademo.utils.PackageUtils;

/**
 * Service that load diadoc messages, load files from them and creates
 * processing packages
 */
@Component("eademo_DiadocProcessingServiceMBean")
public class DiadocProcessingService implements DiadocProcessingServiceMBean {

    private static final Logger log = LoggerFactory.getLogger(DiadocProcessingService.class);

    /**
     * Renders the processing start time into the comments written on messages that still lack
     * document content.
     */
    private DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm:ss");

    /**
     * Parses the configured upload threshold date in syncDocStatuses; a config value that does not
     * fit day.month.year makes LocalDate.parse throw, which aborts that stage.
     */
    private DateTimeFormatter formatterDate = DateTimeFormatter.ofPattern("dd.MM.yyyy");

    /**
     * Page size shared by every portion query; a page shorter than this is taken as the last one,
     * so e.g. 100 rows means run again and 42 rows means stop.
     */
    private static final int PORTION_COUNT = 100;

    @Inject
    private EaDemoConfig config;

    @Inject
    private Persistence persistence;

    @Inject
    private Metadata metadata;

    /**
     * Reads fields out of the untyped response objects by JSONPath; it is also handed to rule
     * scripts under the name "jsonPath".
     */
    @Inject
    private JsonPathTool jsonPathTool;

    @Inject
    private com.telsaria.cuba.core.global.TimeSource timeSource;

    /**
     * Turns a downloaded document zip into the FileEntry list that becomes stored files.
     */
    @Inject
    private DiadocZipProcessor diadocZipProcessor;

    @Inject
    protected FileStorageAPI fileStorage;

    @Inject
    protected Scripting scripting;

    /**
     * Lists the documents of a message for the content check in processReadyForImport, and is
     * exposed to rule scripts as "ruleTool".
     */
    @Inject
    protected DiadocRuleTool diadocRuleTool;

    @Inject
    protected Messages messages;

    /**
     * Used here only as a binding variable for rule scripts.
     */
    @Inject
    private XPathTool xPathTool;

    /**
     * The stages run in a fixed order because each one feeds the next. Status sync picks messages
     * by the lastSyncDate that loading writes. Enhancement needs an entity status set by status
     * sync. Import processing needs the files stored by enhancement. An exception stops the later
     * stages and is returned as "Error: " plus its message, while portions already committed stay
     * committed.
     */
    @Override
    @Authenticated
    public String execute() {
        try {
            DiadocClient diadocClient = getDiadocClient();

            log.info("---Start synchronization of diadoc messages");
            loadDataFromDiadoc(diadocClient);
            log.info("--Start sync doc statuses of diadoc messages");
            // Starts true so the first portion always runs; after each portion timeOut pauses,
            // including after the last one.
            boolean hasMessagesForDocStatusSync = true;
            while (hasMessagesForDocStatusSync) {
                hasMessagesForDocStatusSync = syncDocStatuses(diadocClient);
                timeOut();
            }
            log.info("--Start enhancing of diadoc messages");
            boolean hasMessagesForEnhanced = true;
            while (hasMessagesForEnhanced) {
                hasMessagesForEnhanced = enhanceMessagesForImport(diadocClient);
                timeOut();
            }
            log.info("--Start processing of diadoc messages");
            processMessages();
            log.info("--End processing of diadoc messages");

        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return "Error: " + e.getMessage();
        }
        return "Done";
    }

    /**
     * Runs only the event-loading stage, with the same error-to-string handling as execute.
     */
    @Authenticated
    @Override
    public String executeLoadMessages() {
        try {
            DiadocClient diadocClient = getDiadocClient();
            log.info("---Start synchronization of diadoc messages");
            loadDataFromDiadoc(diadocClient);
            log.info("--End synchronization of diadoc messages");
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return "Error: " + e.getMessage();
        }
        return "Done";
    }

    /**
     * Runs only the status-sync stage, portion by portion with the configured pause.
     */
    @Authenticated
    @Override
    public String executeUpdateDocStatuses() {
        try {
            DiadocClient diadocClient = getDiadocClient();
            log.info("--Start sync doc statuses of diadoc messages");
            boolean hasMessagesForDocStatusSync = true;
            while (hasMessagesForDocStatusSync) {
                hasMessagesForDocStatusSync = syncDocStatuses(diadocClient);
                timeOut();
            }
            log.info("--END sync doc statuses of diadoc messages");

        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return "Error: " + e.getMessage();
        }
        return "Done";
    }

    /**
     * Runs only the content-download stage, portion by portion with the configured pause.
     */
    @Authenticated
    @Override
    public String executeLoadContent() {
        try {
            DiadocClient diadocClient = getDiadocClient();

            log.info("--Start enhancing of diadoc messages");
            boolean hasMessagesForEnhanced = true;
            while (hasMessagesForEnhanced) {
                hasMessagesForEnhanced = enhanceMessagesForImport(diadocClient);
                timeOut();
            }
            log.info("--END enhancing of diadoc messages");

        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return "Error: " + e.getMessage();
        }
        return "Done";
    }

    /**
     * A new client is built from the current config on every call, so config changes apply on the
     * next run.
     */
    private DiadocClient getDiadocClient() {
        return new DiadocClient(new DiadocAuthData(
                config.getDiadocClientId(), config.getDiadocUrl(),
                config.getDiadocLogin(), config.getDiadocPassword(), config.getDiadocApiLogging()));
    }

    /**
     * Fetches a single message by box and id, rebuilds it as if it had come from the event feed,
     * then syncs statuses and downloads files for that message alone.
     */
    @Authenticated
    @Override
    public String reloadDiadocMessage(String boxId, String messageId) {
        try {
            DiadocClient diadocClient = getDiadocClient();
            log.info(String.format("---Start loading message %s from box %s", messageId, boxId));

            try (Transaction tx = persistence.createTransaction()) {
                // No history event is set on this info, so commitTransaction persists the message
                // without moving the box's stored last event id.
                EventProcessingTransactionInfo transactionInfo = new EventProcessingTransactionInfo();
                Object message = diadocClient.doGetRequest("/V5/GetMessage",
                        new DiadocClient.UrlParams()
                                .addParam("boxId", boxId)
                                .addParam("messageId", messageId));
                createDiadocMessage(message, boxId, diadocClient, transactionInfo);
                commitTransaction(tx, transactionInfo);
            }

            log.info(String.format("---Update doc status for %s from box %s", messageId, boxId));
            // Restricted to this message, but the threshold-date and lastSyncDate filters still
            // apply; the commit above has just refreshed lastSyncDate, so the message normally
            // qualifies.
            syncDocStatuses(diadocClient, messageId);

            log.info(String.format("---Load files for %s from box %s if available", messageId, boxId));
            // Unlike execute, this loop has no pause between portions.
            boolean hasMessagesForEnhanced = true;
            while (hasMessagesForEnhanced) {
                hasMessagesForEnhanced = enhanceMessagesForImport(diadocClient, messageId);
            }

            log.info(String.format("---End loading message %s from box %s", messageId, boxId));


        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return "Error: " + e.getMessage();
        }

        return "Done";
    }

    /**
     * Collects every box id of every organization with one JSONPath over the organizations
     * response and syncs the boxes one after another; an exception in one box stops the remaining
     * boxes.
     */
    private void loadDataFromDiadoc(DiadocClient diadocClient) {
        Object response = diadocClient.doGetRequest("/GetMyOrganizations", new DiadocClient.UrlParams());
        List<String> boxIds = (List<String>) jsonPathTool.read(response, "$.Organizations[*].Boxes[*].BoxIdGuid");
        boxIds.forEach(boxId -> processBoxEvents(boxId, diadocClient));
    }

    /**
     * Reads the box's event feed page by page, starting after the last event id stored for the
     * box.
     */
    private void processBoxEvents(String boxId, DiadocClient diadocClient) {
        log.info("Start synchronization of box: " + boxId);
        boolean hasUnprocessedEvents = true;
        // A full page of 100 events is taken to mean more may follow; for example, 100 events runs
        // the loop again, while 37 events ends it after processing them.
        int maxPossibleEvents = 100;
        // Read outside any caller transaction only to get the starting event id; the row written
        // back is reloaded inside each page's transaction.
        DiadocHistory historyEvent = loadDiadocHistoryEvent(boxId, null);
        String latestEventId = historyEvent.getLastEventId();

        while (hasUnprocessedEvents) {
            log.info("GET EVENTS for box: " + boxId);
            DiadocClient.UrlParams urlParams = new DiadocClient.UrlParams().addParam("boxId", boxId);
            // On a box's first sync the stored id is blank, so afterEventId is left out and the
            // feed is read from its start.
            if (StringUtils.isNotBlank(latestEventId)) {
                urlParams.addParam("afterEventId", latestEventId);
            }
            Object response = diadocClient.doGetRequest("/GetNewEvents", urlParams);
            List<Object> events = (List<Object>) jsonPathTool.read(response, "$.Events[*]");
            hasUnprocessedEvents = events.size() >= maxPossibleEvents;
            if (events.size() > 0) {
                // Each non-empty page is one transaction; if any event fails, the whole page rolls
                // back, including its lastEventId, so the page is fetched again on the next run.
                try (Transaction tx = persistence.createTransaction()) {
                    EventProcessingTransactionInfo transactionInfo = new EventProcessingTransactionInfo();
                    transactionInfo.event = loadDiadocHistoryEvent(boxId, tx);
                    events.forEach(event -> processEvent(event, boxId, diadocClient, transactionInfo));
                    // Taken from the last event handled in this page and sent as afterEventId in
                    // the next request.
                    latestEventId = transactionInfo.event.getLastEventId();
                    commitTransaction(tx, transactionInfo);
                }
            }
        }
        log.info("End synchronization of box: " + boxId);
    }

    /**
     * Returns the stored history row for the box, or a new unsaved one that commitTransaction
     * persists later.
     */
    private DiadocHistory loadDiadocHistoryEvent(String boxId, Transaction transaction) {
        // A null resource in try-with-resources is not closed. When the caller passes its own
        // transaction, no transaction is opened or closed here and the query runs in the caller's
        // one.
        try(Transaction tx = transaction == null ? persistence.createTransaction() : null) {
            DiadocHistory event = persistence.getEntityManager().createQuery(
                    "select m from eademo_DiadocHistory m where m.boxId = :boxId",
                    DiadocHistory.class)
                    .setParameter("boxId", boxId)
                    .getFirstResult();
            if (event == null) {
                event = metadata.create(DiadocHistory.class);
                event.setBoxId(boxId);
            }
            return event;
        }
    }

    /**
     * Stamps lastSyncDate on every message touched in this transaction and persists it with its
     * entities. It then stamps and persists the box history row, if one is set, and commits. The
     * new lastSyncDate later than lastDocStatusSyncDate is what brings the message back into
     * syncDocStatuses.
     */
    private void commitTransaction(Transaction tx, EventProcessingTransactionInfo transactionInfo) {
        transactionInfo.messageMap.values().forEach(diadocMessage -> {
            diadocMessage.setLastSyncDate(timeSource.now().toLocalDateTime());
            if (diadocMessage.getEntities() != null) {
                diadocMessage.getEntities().forEach(diadocEntity -> persistence.getEntityManager().persist(diadocEntity));
            }
            persistence.getEntityManager().persist(diadocMessage);
        });
        if (transactionInfo.event != null) {
            transactionInfo.event.setUpdateDate(timeSource.now().toLocalDateTime());
            persistence.getEntityManager().persist(transactionInfo.event);
        }
        tx.commit();
    }

    /**
     * Scratch state for one event transaction. messageMap is keyed by message id, so several
     * events for the same message in one page share one instance. event is the box history row, or
     * null when a single message is reloaded.
     */
    private static final class EventProcessingTransactionInfo {
        private Map<String, DiadocMessage> messageMap = new HashMap<>();
        private DiadocHistory event;
    }

    /**
     * An event carries a full Message or a Patch; when both are present, the message wins. The
     * event id is recorded even for events that carry neither, so they are not fetched again.
     */
    private void processEvent(Object event, String boxId, DiadocClient diadocClient, EventProcessingTransactionInfo transactionInfo) {
        Object message = jsonPathTool.read(event, "$.Message");
        Object patch = jsonPathTool.read(event, "$.Patch");
        if (message != null) {
            createDiadocMessage(message, boxId, diadocClient, transactionInfo);
        } else if (patch != null) {
            applyPatch(patch, boxId, diadocClient, transactionInfo);
        }
        transactionInfo.event.setLastEventId((String) jsonPathTool.read(event, "$.EventId"));
    }

    /**
     * Patches only messages already known; an unknown one is logged and skipped. New entities are
     * added before entity changes are applied, because applyEntitiesChangesToMessage throws for an
     * entity id that is not in the message's list.
     */
    private void applyPatch(Object patch, String boxId, DiadocClient diadocClient, EventProcessingTransactionInfo transactionInfo) {
        String messageId = (String)jsonPathTool.read(patch, "$.MessageId");
        DiadocMessage message = getDiadocMessage(transactionInfo, messageId, boxId, false);
        if (message == null) {
            return;
        }
        message.setLastPatchTime(getTimeFromTs((Double) jsonPathTool.read(patch, "$.TimestampTicks")));
        applyEntitiesToMessage((List<Object>) jsonPathTool.read(patch, "$.Entities[*]"), message, diadocClient);
        applyEntitiesChangesToMessage((List<Object>) jsonPathTool.read(patch, "$.EntityPatches[*]"), message, diadocClient);
    }

    /**
     * Looks first in the transaction's map, then in the database by message and box id. When
     * doCreation is set, it creates and persists a new message carrying only its id. Every message
     * found or created is put in the map, and its entity list is made non-null, so callers can
     * stream and add to it.
     */
    private DiadocMessage getDiadocMessage(EventProcessingTransactionInfo transactionInfo, String messageId, String boxId, boolean doCreation) {
        DiadocMessage message = transactionInfo.messageMap.get(messageId);
        if (message == null) {
            message = persistence.getEntityManager().createQuery("select m from eademo_DiadocMessage m where m.messageId = :messageId and m.boxId= :boxId", DiadocMessage.class)
                    .setParameter("messageId", messageId)
                    .setParameter("boxId", boxId)
                    .setViewName("edit")
                    .getFirstResult();
            if (message == null && !doCreation) {
                log.warn("BAD_DIADOC_MESSAGE: No Diadoc message in system with id=" + messageId);
                return null;
            } else if (message == null) {
                message = metadata.create(DiadocMessage.class);
                message.setMessageId(messageId);
                persistence.getEntityManager().persist(message);
                log.info("NEW_DIADOC_MESSAGE: New Diadoc message in system with id=" + messageId);
            }
            transactionInfo.messageMap.put(message.getMessageId(), message);
        }
        if (message.getEntities() == null) {
            message.setEntities(new ArrayList<>());
        }
        return message;
    }

    private void createDiadocMessage(Object message, String boxId, DiadocClient diadocClient, EventProcessingTransactionInfo transactionInfo) {
        // Message id comes from the event; doCreation is true, so a message never seen before is
        // created here.
        DiadocMessage diadocMessage = getDiadocMessage(transactionInfo, (String)jsonPathTool.read(message, "$.MessageId"), boxId, true);
        diadocMessage.setFromTitle((String)jsonPathTool.read(message, "$.FromTitle"));
        diadocMessage.setToTitle((String)jsonPathTool.read(message, "$.ToTitle"));
        // Stored in the form formatStringToUUID produces, so a box id with the mail suffix becomes
        // a hyphenated id.
        diadocMessage.setBoxId(formatStringToUUID(boxId));
        diadocMessage.setLastPatchTime(getTimeFromTs((Double) jsonPathTool.read(message, "$.LastPatchTimestampTicks")));
        applyEntitiesToMessage((List<Object>) jsonPathTool.read(message, "$.Entities[*]"), diadocMessage, diadocClient);
        transactionInfo.messageMap.put(diadocMessage.getMessageId(), diadocMessage);
    }

    /**
     * Upserts entities by EntityId: a matching entity is updated, otherwise a new one is created,
     * linked both ways and persisted. Every entity in the list gets a fresh lastSyncDate, which
     * makes the enhancement filter (lastEnhancedDate older than lastSyncDate) select it for
     * download again.
     */
    private void applyEntitiesToMessage(List<Object> entities, DiadocMessage message, DiadocClient diadocClient) {
        if (entities == null) {
            return;
        }
        entities.forEach(entity -> {
            String entityId = (String)jsonPathTool.read(entity, "$.EntityId");
            Optional<DiadocEntity> diadocEntityOptional = message.getEntities().stream().filter(e -> e.getEntityId().equals(entityId)).findFirst();
            DiadocEntity messageEntity;
            if (diadocEntityOptional.isPresent()) {
                messageEntity = diadocEntityOptional.get();
            } else {
                messageEntity = metadata.create(DiadocEntity.class);
                messageEntity.setEntityId(entityId);
                messageEntity.setDiadocMessage(message);
                message.getEntities().add(messageEntity);
                persistence.getEntityManager().persist(messageEntity);
            }
            messageEntity.setLastSyncDate(timeSource.now().toLocalDateTime());
            messageEntity.setParentEntityId((String)jsonPathTool.read(entity, "$.ParentEntityId"));
            messageEntity.setFileName((String)jsonPathTool.read(entity, "$.FileName"));
            messageEntity.setEntityType((String)jsonPathTool.read(entity, "$.EntityType"));
            // Only signature entities carry a raw creation date and a signer box.
            if (messageEntity.getEntityType().equals("Signature")) {
                String boxMailPattern = "@diadoc.ru";
                Double dateDouble = (Double) jsonPathTool.read(entity, "$.RawCreationDate"); //в объекте doubleValue, чтобы не было проблемы при касте
                // longValue drops any fractional part of the JSON number.
                long rawCreationDate = dateDouble.longValue();

                messageEntity.setRawCreationDate(rawCreationDate);
                // The mail suffix is removed, so "abc" followed by the suffix is stored as "abc".
                messageEntity.setSignature(((String) jsonPathTool.read(entity, "$.SignerBoxId")).replace(boxMailPattern, ""));
            }

            messageEntity.setAttachmentType((String)jsonPathTool.read(entity, "$.AttachmentType"));
            // Title is set only when DocumentInfo is present; syncDocStatuses only handles
            // entities that have a non-empty title and no parent id.
            Object documentInfo = jsonPathTool.read(entity, "$.DocumentInfo");
            if (documentInfo != null) {
                messageEntity.setTitle((String)jsonPathTool.read(documentInfo, "$.Title"));
            }
        });
    }

    /**
     * Asks GetDocflows about the one document named by message id and entity id, and changes
     * nothing unless exactly one document comes back. The deleted flag sets DELETED first; a
     * present primary status is applied after it and replaces that status.
     */
    private void updateDocumentStatus(DiadocMessage message, DiadocClient diadocClient, DiadocEntity messageEntity) {
        DiadocClient.UrlParams urlParams = new DiadocClient.UrlParams()
                .addParam("boxId", message.getBoxId());
        DocFlowsRequest docFlowsRequest = new DocFlowsRequest();
        docFlowsRequest.getRequests().add(new DocFlowsRequest.GetDocflowRequest(new DocumentId(message.getMessageId(), messageEntity.getEntityId())));
        Object docFlowResponse = diadocClient.doPostRequest("/V2/GetDocflows", urlParams, docFlowsRequest);
        if (docFlowResponse != null) {
            List<Object> documents = (List<Object>)jsonPathTool.read(docFlowResponse, "$.Documents[*]");
            if (documents != null && documents.size() == 1) {
                Object docInfoWithDocFlow = documents.get(0);
                boolean isDeleted = Boolean.TRUE.equals(jsonPathTool.read(docInfoWithDocFlow, "$.Docflow.DocumentIsDeleted"));
                if (isDeleted) {
                    messageEntity.setStatus(DiadocEntityStatus.DELETED);
                }
                Object primaryStatus = jsonPathTool.read(docInfoWithDocFlow, "$.Docflow.DocflowStatus.PrimaryStatus");
                if (primaryStatus != null) {
                    String status = (String)jsonPathTool.read(primaryStatus, "$.StatusText");
                    // The status text is lowercased and compared with fixed texts. Three of them
                    // map to FINISHED, one maps to CANCELED, and any other text maps to WORK;
                    // statusTitle keeps the text in its original case.
                    if (status.toLowerCase().equals("документооборот завершен") ||
                            status.toLowerCase().equals("подписан") ||
                            status.toLowerCase().equals("подписан контрагентом") ) {
                        messageEntity.setStatus(DiadocEntityStatus.FINISHED);
                    } else if (status.toLowerCase().equals("аннулирован")) {
                        messageEntity.setStatus(DiadocEntityStatus.CANCELED);
                    } else {
                        messageEntity.setStatus(DiadocEntityStatus.WORK);
                    }
                    messageEntity.setStatusTitle((String)jsonPathTool.read(primaryStatus, "$.StatusText"));
                }
            }
        }
    }

    /**
     * Only patches flagged as deleted change anything, setting DELETED and a new sync date. A
     * patch for an entity id not in the message throws, which rolls back the whole event page.
     */
    private void applyEntitiesChangesToMessage(List<Object> entitiesPatches, DiadocMessage message, DiadocClient diadocClient) {
        if (entitiesPatches == null) {
            return;
        }
        entitiesPatches.forEach(entityPatch -> {
            String entityId = (String)jsonPathTool.read(entityPatch, "$.EntityId");
            boolean isDeleted = Boolean.TRUE.equals(jsonPathTool.read(entityPatch, "$.DocumentIsDeleted"));
            Optional<DiadocEntity> diadocEntityOptional = message.getEntities().stream().filter(e -> e.getEntityId().equals(entityId)).findFirst();
            if (diadocEntityOptional.isPresent()) {
                DiadocEntity messageEntity = diadocEntityOptional.get();
                if (isDeleted) {
                    messageEntity.setStatus(DiadocEntityStatus.DELETED);
                    messageEntity.setLastSyncDate(timeSource.now().toLocalDateTime());
                }
            } else {
                throw new RuntimeException(String.format("No entity %s in message %s", entityId, message.getMessageId()));
            }
        });
    }

    private boolean enhanceMessagesForImport(DiadocClient diadocClient) {
        return enhanceMessagesForImport(diadocClient, null);
    }

    private boolean enhanceMessagesForImport(DiadocClient diadocClient, String messageId) {
        // Entities are selected in pages of 100. A handled entity leaves the filter only when
        // lastEnhancedDate is set, which occurs only when files were produced; a page in which no
        // entity left it ends the loop in the callers.
        int count = PORTION_COUNT;
        boolean result = true;
        try (Transaction tx = persistence.createTransaction()) {
            StringBuilder query = new StringBuilder();
            // A candidate must belong to a message in 'Ready for import', already have a status
            // from status sync, be top-level, and have no content newer than its last sync.
            query.append("select e from eademo_DiadocEntity e join e.diadocMessage m where ")
                    .append("m.status='Ready for import' and ")
                    .append("e.status is not null and ")
                    .append("e.parent is null and ")
                    .append("(e.lastEnhancedDate is null or e.lastEnhancedDate < e.lastSyncDate)");
            if (StringUtils.isNotEmpty(messageId)) {
                query.append(" and m.messageId = :messageId");
            }
            TypedQuery<DiadocEntity> typedQuery = persistence.getEntityManager().createQuery(
                    query.toString(),
                    DiadocEntity.class);
            if (StringUtils.isNotEmpty(messageId)) {
                typedQuery.setParameter("messageId", messageId);
            }
            List<DiadocEntity> entities = typedQuery.setViewName("edit").setMaxResults(count).getResultList();
            // A page shorter than 100 is the last one, whatever the enhancement outcome.
            if (entities.size() < count) {
                result = false;
            }
            entities.forEach(entity -> enhanceDiadocEntity(entity, diadocClient));
            if (entities.stream().allMatch(e -> e.getLastEnhancedDate() == null
                    || (e.getLastSyncDate() != null && e.getLastEnhancedDate().isBefore(e.getLastSyncDate())))) {
                result = false;
            }
            tx.commit();
        }
        return result;
    }

    /**
     * Asks for a zip to be generated and retries while no shelf file name comes back. The counter
     * starts at 5 and is tested with >= 0, so there are up to six attempts, each failure followed
     * by a Retry-After sleep. For example, six failures with Retry-After 3 sleep 18 seconds in
     * total. After that the entity is left unenhanced and is selected again by a later portion.
     */
    private void enhanceDiadocEntity(DiadocEntity entity, DiadocClient diadocClient) {
        log.info("Start enhance of entity: " + entity.getEntityId());
        // Reloaded with the _local view to read boxId and messageId, which are needed for the API
        // calls.
        DiadocMessage diadocMessage = persistence.getEntityManager().reload(entity.getDiadocMessage(), "_local");
        String fileName = null;
        int maxTryCount = 5;
        while (fileName == null && maxTryCount >= 0) {
            GenerateZipFileResponseInfo responseInfo = generateZip(entity, diadocClient, diadocMessage);
            if (responseInfo.fileName == null) {
                maxTryCount--;
                try {
                    Thread.sleep(1000 * responseInfo.retryAfterInSeconds);
                } catch (InterruptedException e) {
                    throw new RuntimeException("Error in DiadocProcessing", e);
                }
            } else {
                fileName = responseInfo.fileName;
            }
        }
        if (fileName == null) {
            log.info("Cancel enhance of entity: " + entity.getEntityId() + " due unavailable zip generation");
            return;
        }
        byte [] zipFile = diadocClient.doGetRequest("/ShelfDownload",
                new DiadocClient.UrlParams().addParam("nameOnShelf", fileName), byte[].class)
                .getBody();

        // Fetched for its Title, which the zip processor receives together with the zip bytes.
        Object documentInfo = diadocClient.doGetRequest("/V3/GetDocument", new DiadocClient.UrlParams()
                .addParam("boxId", diadocMessage.getBoxId())
                .addParam("messageId", diadocMessage.getMessageId())
                .addParam("entityId", entity.getEntityId()));
        List<FileDescriptor> files = prepareFiles(zipFile, documentInfo);
        // When no file comes out, the old files, the file list and lastEnhancedDate stay as they
        // were, so the entity stays selectable.
        if (files.size() > 0) {
            cleanOldFiles(entity);
            entity.setFiles(files);
            entity.setLastEnhancedDate(timeSource.now().toLocalDateTime());
            files.forEach(f -> persistence.getEntityManager().persist(f));
            persistence.getEntityManager().persist(entity);
        }
        log.info("End enhance of entity: " + entity.getEntityId());
    }

    /**
     * Each zip entry is written to file storage through createFileDescriptor before the
     * descriptors are persisted by the caller.
     */
    private List<FileDescriptor> prepareFiles(byte[] zipFile, Object documentInfo) {
        List<FileDescriptor> result = new ArrayList<>();
        List<FileEntry> fileEntries = diadocZipProcessor.preparePkgAttachments(zipFile, (String)jsonPathTool.read(documentInfo, "$.Title"), true);
        fileEntries.forEach(fileEntry -> result.add(createFileDescriptor(fileEntry)));
        return result;
    }

    /**
     * Removes the stored bytes and the descriptor rows of the entity's current files, only when
     * its package list is null or non-empty; with an empty non-null list the old files are kept. A
     * storage failure throws and rolls back the whole portion.
     */
    private void cleanOldFiles(DiadocEntity entity) {
        List<FileDescriptor> files = entity.getFiles();
        if (files == null || files.size() < 1) {
            return;
        }
        if (entity.getPackages() == null || entity.getPackages().size() > 0) {
            files.forEach(f -> {
                try {
                    fileStorage.removeFile(f);
                } catch (FileStorageException e) {
                    throw new RuntimeException("FileStorage error", e);
                }
                persistence.getEntityManager().remove(f);
            });
        }
    }

    /**
     * Requests the full docflow zip for the document. When the body has no shelf file name, the
     * first Retry-After header value is parsed as seconds; a non-numeric value throws
     * NumberFormatException.
     */
    private GenerateZipFileResponseInfo generateZip(DiadocEntity entity, DiadocClient diadocClient, DiadocMessage diadocMessage) {
        ResponseEntity<Map> response = diadocClient.doGetRequestReturnEntireResponse("/GenerateDocumentZip", new DiadocClient.UrlParams()
                .addParam("boxId", diadocMessage.getBoxId())
                .addParam("messageId", diadocMessage.getMessageId())
                .addParam("documentId", entity.getEntityId())
                .addParam("fullDocflow", "true"));
        GenerateZipFileResponseInfo responseInfo = new GenerateZipFileResponseInfo();
        responseInfo.fileName = (String)jsonPathTool.read(response.getBody(), "$.ZipFileNameOnShelf");
        if (StringUtils.isEmpty(responseInfo.fileName)) {
            List<String> list = response.getHeaders().get("Retry-After");
            if (list != null && list.size() > 0) {
                responseInfo.retryAfterInSeconds = Long.valueOf(list.get(0));
            }
        }
        return responseInfo;
    }

    private static final class GenerateZipFileResponseInfo {
        private String fileName;
        /**
         * Wait used when the response has no Retry-After header.
         */
        private long retryAfterInSeconds = 2;
    }

    /**
     * Builds a descriptor from the entry's name, with the extension taken from it (e.g. "act.pdf"
     * gives "pdf", a name without a dot gives ""). The size is the byte count and the create date
     * is now. The bytes are saved to file storage here, while the descriptor row is persisted by
     * the caller.
     */
    private FileDescriptor createFileDescriptor(FileEntry doc) {
        FileDescriptor descriptor = metadata.create(FileDescriptor.class);
        descriptor.setCreateDate(timeSource.currentTimestamp());
        descriptor.setName(doc.getName());
        descriptor.setExtension(FilenameUtils.getExtension(doc.getName()));
        descriptor.setSize((long) doc.getBytes().length);

        try {
            fileStorage.saveFile(descriptor, doc.getBytes());
        } catch (FileStorageException e) {
            throw new RuntimeException("File Storage error", e);
        }

        return descriptor;
    }

    /**
     * Runs the enabled rule records (disabled null or not 1) in ordering order. The first rule
     * whose criteria returns true and whose script returns non-null decides. A String "manual" in
     * any case marks manual processing, any other String becomes the error message, and any other
     * value is cast to a collection of packages. A script returning null lets the next rule run.
     * The rule name is set before each criteria check, so when no rule decides it names the last
     * rule evaluated. Any exception, including unboxing a null criteria result, becomes the error
     * message, and the transaction is closed without commit.
     */
    @Override
    public DiadocPackageAutoCreationResult autoCreationPackages(DiadocMessage message) {
        DiadocPackageAutoCreationResult creationResult = new DiadocPackageAutoCreationResult();
        try(Transaction tx = persistence.createTransaction()) {
            List<DiadocRuleRecord> rules = persistence.getEntityManager()
                    .createQuery("select e from eademo_DiadocRuleRecord e where e.disabled is null or e.disabled <> 1 order by e.ordering",
                            DiadocRuleRecord.class).setViewName("_local").getResultList();
            DiadocClient diadocClient = getDiadocClient();
            for (DiadocRuleRecord ruleRecord : rules) {

                Binding binding = new Binding();
                binding.setVariable("ruleTool", diadocRuleTool);
                binding.setVariable("xPathTool", xPathTool);
                binding.setVariable("message", message);
                binding.setVariable("diadocClient", diadocClient);
                binding.setVariable("jsonPath", jsonPathTool);
                creationResult.setRuleName(ruleRecord.getName());
                if ((Boolean) scripting.evaluateGroovy(ruleRecord.getCriteria(), binding)) {
                    log.info("--Applying diadoc rule: "+ruleRecord.getName());
                    // A fresh binding gives the action script the same five variables, without
                    // anything the criteria script assigned.
                    binding = new Binding();
                    binding.setVariable("ruleTool", diadocRuleTool);
                    binding.setVariable("xPathTool", xPathTool);
                    binding.setVariable("message", message);
                    binding.setVariable("diadocClient", diadocClient);
                    binding.setVariable("jsonPath", jsonPathTool);
                    Object result = scripting.evaluateGroovy(ruleRecord.getScript(), binding);
                    if (result != null) {
                        if (result instanceof String) {
                            if ("MANUAL".equals(((String) result).toUpperCase())) {
                                creationResult.setToManualProcess(true);
                            } else {
                                creationResult.setErrorMessage(((String) result));
                            }
                        } else {
                            creationResult.setCreatedPackages(new ArrayList<>());
                            creationResult.getCreatedPackages().addAll((Collection<? extends DocPackageModel>) result);
                        }
                        return creationResult;
                    }
                }
            }
        } catch (Exception e) {
            log.error("AutoPackageCreation error", e);
            creationResult.setErrorMessage(e.getMessage());
        }
        return creationResult;
    }

    /**
     * syncDate is captured once. Persisting a message during this run moves its updateTs past
     * syncDate, so the import and cancel queries stop reselecting handled messages and their loops
     * end. Only the import loop pauses between portions.
     */
    @Authenticated
    @Override
    public String processMessages() {
        LocalDateTime syncDate = timeSource.now().toLocalDateTime();

        boolean hasMessagesForProcess = true;
        log.info("--Process ready for import messages--");
        while (hasMessagesForProcess) {
            hasMessagesForProcess = processReadyForImport(syncDate);
            timeOut();
        }

        hasMessagesForProcess = true;
        log.info("--Process ready for cancel messages--");
        while (hasMessagesForProcess) {
            hasMessagesForProcess = processToCancel(syncDate);
        }

        hasMessagesForProcess = true;
        log.info("--Process ready for finish messages--");
        while (hasMessagesForProcess) {
            hasMessagesForProcess = processToFinished(syncDate);
        }

        return "Done";
    }

    /**
     * A timeout of zero or less means no pause; an interrupt is rethrown as an unchecked exception
     * that aborts the running stage.
     */
    private void timeOut() {
        try {
            if (config.getDiadocTimeoutSec() > 0) {
                Thread.sleep(1000 * config.getDiadocTimeoutSec());
            }
        } catch (InterruptedException e) {
            throw new RuntimeException("Error in DiadocProcessing", e);
        }
    }

    /**
     * For each message, if any document lacks fresh content, only a comment is written and the
     * status is kept, so the message is retried in a later run. Otherwise the rule outcome decides
     * the result. Manual sets MANUAL, and an error keeps the status but writes the rule name and
     * error into the comment. Created packages set ON_CONTROL and are persisted and linked. No
     * rule decision sets ON_CONTROL with the no-rules comment.
     */
    private boolean processReadyForImport(LocalDateTime syncDate) {
        int count = PORTION_COUNT;
        boolean result = true;
        try (Transaction tx = persistence.createTransaction()) {
            StringBuilder query = new StringBuilder();
            query.append("select e from eademo_DiadocMessage e ")
                    .append("where e.status='Ready for import' and e.updateTs < :updateTime");
            List<DiadocMessage> messageList = persistence.getEntityManager().createQuery(
                    query.toString(),
                    DiadocMessage.class)
                    .setParameter("updateTime", Date.from(syncDate.atZone(ZoneId.systemDefault()).toInstant()))
                    .setViewName("edit")
                    .setMaxResults(count).getResultList();

            if (messageList.size() < count) {
                result = false;
            }
            messageList.forEach(message -> {
                List<DiadocEntity> documents = diadocRuleTool.getDocuments(message);
                if (documents.stream().anyMatch(d -> d.getLastEnhancedDate() == null || d.getLastEnhancedDate().isBefore(d.getLastSyncDate()))) {
                    message.setComment(String.format(messages.getMessage(getClass(), "noContentInDocs"), syncDate.format(formatter)));
                    persistence.getEntityManager().persist(message);
                } else {
                    DiadocPackageAutoCreationResult creationResult = autoCreationPackages(message);
                    if (creationResult.isToManualProcess()) {
                        message.setStatus(DiadocStatus.MANUAL);
                        message.setComment(String.format(messages.getMessage(getClass(), "ruleApplied"), creationResult.getRuleName()));
                        persistence.getEntityManager().persist(message);
                    } else if (creationResult.getErrorMessage() != null) {
                        message.setComment(String.format(messages.getMessage(getClass(), "ruleApplied"), creationResult.getRuleName()));
                        message.setComment(message.getComment() + "\n" + creationResult.getErrorMessage());
                        persistence.getEntityManager().persist(message);
                    } else if (creationResult.getCreatedPackages() != null && creationResult.getCreatedPackages().size() > 0) {
                        message.setStatus(DiadocStatus.ON_CONTROL);
                        message.setComment(String.format(messages.getMessage(getClass(), "ruleApplied"), creationResult.getRuleName()));
                        creationResult.getCreatedPackages().forEach(docPackageModel -> {
                            PackageUtils.persistDocModel(docPackageModel, persistence.getEntityManager());
                        });
                        message.setPackages(creationResult.getCreatedPackages());
                        // Links each entity to every created package that has an attachment with
                        // the same entity id and a file name equal to one of the entity's files.
                        // The contains check keeps a package from being added twice; for example,
                        // files a.pdf and b.xml both attached to package P link P once.
                        message.getEntities().forEach(entity -> {
                            if (entity.getFiles() != null) {
                                entity.getFiles().forEach(fileDescriptor -> {
                                    creationResult.getCreatedPackages().forEach(docPackageModel -> {
                                        docPackageModel.getAttachments().forEach(packageAttachment -> {
                                            if (entity.getEntityId().equals(packageAttachment.getDiadocEntityId()) &&
                                                    packageAttachment.getFile() != null &&
                                                    packageAttachment.getFile().getName().equals(fileDescriptor.getName())) {
                                                if (entity.getPackages() == null) {
                                                    entity.setPackages(new ArrayList<>());
                                                }
                                                if (!entity.getPackages().contains(docPackageModel)) {
                                                    entity.getPackages().add(docPackageModel);
                                                }
                                            }
                                        });
                                    });
                                });
                            }
                        });
                        persistence.getEntityManager().persist(message);
                    } else {
                        message.setStatus(DiadocStatus.ON_CONTROL);
                        message.setComment(messages.getMessage(getClass(), "noDiadocRulesApplied"));
                        persistence.getEntityManager().persist(message);
                    }
                }
            });

            tx.commit();
        }
        return result;
    }

    /**
     * Reloads every linked package with the edit view, marks it ANNULLED and persists it, then
     * marks the message CANCELED.
     */
    private boolean processToCancel(LocalDateTime syncDate) {
        int count = PORTION_COUNT;
        boolean result = true;
        try (Transaction tx = persistence.createTransaction()) {
            StringBuilder query = new StringBuilder();
            query.append("select e from eademo_DiadocMessage e ")
                    .append("where e.status='To cancel' and e.updateTs < :updateTime");
            List<DiadocMessage> messageList = persistence.getEntityManager().createQuery(
                    query.toString(),
                    DiadocMessage.class)
                    .setParameter("updateTime", Date.from(syncDate.atZone(ZoneId.systemDefault()).toInstant()))
                    .setViewName("edit")
                    .setMaxResults(count).getResultList();

            if (messageList.size() < count) {
                result = false;
            }
            messageList.forEach(message -> {
                List<DocPackageModel> packages = message.getPackages();
                if (packages != null && packages.size() > 0) {
                    packages.forEach(pkg -> {
                        DocPackageModel docPackageModel = persistence.getEntityManager().reload(pkg, "edit");
                        docPackageModel.setStatus(DocPackageState.ANNULLED);
                        PackageUtils.persistDocModel(docPackageModel, persistence.getEntityManager());
                    });
                }
                message.setStatus(DiadocStatus.CANCELED);
                persistence.getEntityManager().persist(message);
            });

            tx.commit();
        }
        return result;
    }

    /**
     * Finishes messages that stayed 'On control' without a sync for the control period. For
     * example, a period of 10 days and a sync date of the 20th finishes those last synced before
     * the 10th. Unlike the other queries, this one binds the LocalDateTime directly.
     */
    private boolean processToFinished(LocalDateTime syncDate) {
        int count = PORTION_COUNT;
        LocalDateTime updateDate = syncDate.minusDays(config.getDiadocControlPeriod());
        boolean result = true;
        try (Transaction tx = persistence.createTransaction()) {
            StringBuilder query = new StringBuilder();
            query.append("select e from eademo_DiadocMessage e ")
                    .append("where e.status='On control' and e.lastSyncDate < :updateTime");
            List<DiadocMessage> messageList = persistence.getEntityManager().createQuery(
                    query.toString(),
                    DiadocMessage.class)
                    .setParameter("updateTime", updateDate)
                    .setViewName("edit")
                    .setMaxResults(count).getResultList();

            if (messageList.size() < count) {
                result = false;
            }
            messageList.forEach(message -> {
                message.setStatus(DiadocStatus.FINISHED);
                persistence.getEntityManager().persist(message);
            });

            tx.commit();
        }
        return result;
    }

    private boolean syncDocStatuses(DiadocClient diadocClient) {
        return syncDocStatuses(diadocClient, null);
    }

    /**
     * Selects messages whose content changed since their last status sync (lastDocStatusSyncDate
     * null or older than lastSyncDate) and whose last patch is after the threshold date. Each
     * top-level titled entity costs one GetDocflows call. Stamping lastDocStatusSyncDate with the
     * current time takes the message out of the filter, which ends the caller's loop.
     */
    private boolean syncDocStatuses(DiadocClient diadocClient, String messageId) {
        int count = PORTION_COUNT;
        boolean result = true;
        LocalDate thresholdDate = LocalDate.parse(config.getDiadocUploadThresholdDate(), formatterDate);
        LocalDateTime thresholdDateTime = thresholdDate.atStartOfDay();
        try (Transaction tx = persistence.createTransaction()) {
            StringBuilder query = new StringBuilder();
            query.append("select e from eademo_DiadocMessage e ")
                    .append("where (e.lastDocStatusSyncDate is null or e.lastSyncDate > e.lastDocStatusSyncDate) and e.lastPatchTime > :thresholdDate");
            if (messageId != null) {
                query.append(" and e.messageId = :messageId");
            }
            TypedQuery<DiadocMessage> typedQuery = persistence.getEntityManager().createQuery(
                    query.toString(),
                    DiadocMessage.class)
                    .setParameter("thresholdDate", thresholdDateTime);
            if (messageId != null) {
                typedQuery.setParameter("messageId", messageId);
            }
            List<DiadocMessage> messageList = typedQuery
                    .setViewName("edit")
                    .setMaxResults(count).getResultList();

            if (messageList.size() < count) {
                result = false;
            }
            messageList.forEach(message -> {
                // Only entities without a parent id and with a title are checked; signatures and
                // other child entities are skipped.
                List<DiadocEntity> entityList = message.getEntities().stream().filter(candidate -> StringUtils.isEmpty(candidate.getParentEntityId())
                        && StringUtils.isNotEmpty(candidate.getTitle())).collect(Collectors.toList());
                entityList.forEach(entity -> {
                    updateDocumentStatus(message, diadocClient, entity);
                    entity.setLastStatusSyncDate(timeSource.now().toLocalDateTime());
                    persistence.getEntityManager().persist(entity);
                });
                message.setLastDocStatusSyncDate(timeSource.now().toLocalDateTime());
                persistence.getEntityManager().persist(message);
            });

            tx.commit();
        }
        return result;
    }

    /**
     * longValue drops any fraction before DiadocUtils converts the ticks to a date-time.
     */
    private LocalDateTime getTimeFromTs(Double ts) {
        return DiadocUtils.ticksToDateTime(ts.longValue()).toLocalDateTime();
    }

    /**
     * Values without the mail suffix are returned unchanged. Otherwise the suffix is removed and
     * 32 word characters are grouped 8-4-4-4-12 with hyphens; for example,
     * "0123456789abcdef0123456789abcdef" becomes "01234567-89ab-cdef-0123-456789abcdef". A shorter
     * remainder is returned without hyphens.
     */
    private String formatStringToUUID(String value) {
        String mailPattern = "@diadoc.ru";
        if (!value.contains(mailPattern)) {
            return value;
        }
        String digits = value.replace(mailPattern, "");
        String formattedValue = digits.replaceAll("(\\w{8})(\\w{4})(\\w{4})(\\w{4})(\\w{12})", "$1-$2-$3-$4-$5");
        return formattedValue;
    }
}
