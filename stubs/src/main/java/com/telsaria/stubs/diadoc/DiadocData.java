/* Local replacement of the Diadoc server for this program: not the real service, only the calls that DiadocClient makes. */
package com.telsaria.stubs.diadoc;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * What the replacement server holds, read anew from its folder on every call, and the answers built from it.
 * <p>
 * The folder:
 * <ul>
 * <li>{@code organizations/*.json}, one organization a file: {@code {"name": "...", "boxes": ["<box id>", ...]}}
 * (the name is for the reader); these are the caller's own organizations and the boxes that it may read;</li>
 * <li>{@code messages/*.json}, one message a file: {@code {"messageId", "fromBoxId", "toBoxId", "fromTitle",
 * "toTitle", "sentAt", "entities": [...], "patches": [...]}}; an entity is {@code {"entityId", "parentEntityId",
 * "entityType" ("Attachment", "Signature", ...), "attachmentType", "fileName", "title", "status", "deleted",
 * "signerBoxId", "createdAt"}}: a document's status is the text of its document flow's status (none while it
 * has no flow), a signature needs its signer's box and is made when it came unless createdAt says otherwise;
 * a patch, a later change of the message, is {@code {"at", "entities": [...], "deletedEntityIds": [...]}};</li>
 * <li>{@code files/<messageId>/<entityId>/*}: the files that the document's zip holds.</li>
 * </ul>
 * Box ids are given as a GUID or in the {@code <32 hex digits>@diadoc.ru} form; times as local date-times
 * ({@code 2024-05-01T10:00:00}) of this machine's zone. A message is seen from its sender's and its
 * recipient's box.
 */
class DiadocData {
    /** .NET ticks (100 ns) at 1970-01-01T00:00Z, the API's time unit. */
    private static final long TICKS_AT_EPOCH = 621355968000000000L;
    private static final long TICKS_PER_MILLISECOND = 10000;
    private static final String BOX_SUFFIX = "@diadoc.ru";
    /** Most events that one call of GetNewEvents answers. */
    private static final int EVENTS_PAGE = 100;
    /** The charset of the entry names in the document zips. */
    private static final Charset ZIP_CHARSET = Charset.forName("CP866");

    private final Path dir;
    private final Gson gson = new Gson();

    DiadocData(Path dir) {
        this.dir = dir;
    }

    /** A call about something that the folder does not hold. */
    static class NotFoundException extends RuntimeException {
        NotFoundException(String message) {
            super(message);
        }
    }

    static class Organization {
        List<String> boxes;
    }

    static class Message {
        String messageId;
        String fromBoxId;
        String toBoxId;
        String fromTitle;
        String toTitle;
        String sentAt;
        List<Entity> entities;
        List<Patch> patches;
    }

    static class Entity {
        String entityId;
        String parentEntityId;
        String entityType;
        String attachmentType;
        String fileName;
        String title;
        String status;
        boolean deleted;
        String signerBoxId;
        String createdAt;
    }

    static class Patch {
        String at;
        List<Entity> entities;
        List<String> deletedEntityIds;
    }

    /** GetMyOrganizations: the organizations with their boxes. */
    Map<String, Object> myOrganizations() {
        List<Object> organizations = new ArrayList<>();
        for (Organization organization : organizations()) {
            List<Object> boxes = new ArrayList<>();
            for (String box : list(organization.boxes)) {
                boxes.add(map("BoxId", boxId(box), "BoxIdGuid", boxIdGuid(box)));
            }
            organizations.add(map("Boxes", boxes));
        }
        return map("Organizations", organizations);
    }

    /**
     * GetNewEvents: the box's events after the given one, oldest first, at most 100. A message makes one event,
     * and each of its patches one more, at their times; an unknown afterEventId reads from the start.
     */
    Map<String, Object> newEvents(String boxId, String afterEventId) {
        String box = requireMyBox(boxId);
        List<Event> events = new ArrayList<>();
        for (Message message : messages()) {
            if (!seenFrom(message, box)) {
                continue;
            }
            events.add(new Event(ticks(message.sentAt), message.messageId, 0,
                    map("Message", messageJson(message, list(message.entities), ticks(message.sentAt)))));
            List<Patch> patches = list(message.patches);
            for (int i = 0; i < patches.size(); i++) {
                Patch patch = patches.get(i);
                List<Object> patchEntities = list(patch.entities).stream().map(e -> entityJson(e, patch.at))
                        .collect(Collectors.toList());
                List<Object> entityPatches = list(patch.deletedEntityIds).stream()
                        .map(id -> map("EntityId", id, "DocumentIsDeleted", true)).collect(Collectors.toList());
                events.add(new Event(ticks(patch.at), message.messageId, i + 1,
                        map("Patch", map("MessageId", message.messageId, "TimestampTicks", ticks(patch.at),
                                "Entities", patchEntities, "EntityPatches", entityPatches))));
            }
        }
        events.sort(Comparator.comparingLong(Event::ticks).thenComparing(Event::messageId).thenComparingInt(Event::index));
        List<Object> answer = new ArrayList<>();
        boolean after = afterEventId == null || events.stream().noneMatch(e -> e.id(box).equals(afterEventId));
        for (Event event : events) {
            String eventId = event.id(box);
            if (after && answer.size() < EVENTS_PAGE) {
                Map<String, Object> json = map("EventId", eventId);
                json.putAll(event.json());
                answer.add(json);
            }
            after |= eventId.equals(afterEventId);
        }
        return map("Events", answer);
    }

    /** V5/GetMessage: the message as it is now, with the entities that its patches added. */
    Map<String, Object> message(String boxId, String messageId) {
        Message message = requireMessage(boxId, messageId);
        long lastPatch = ticks(message.sentAt);
        for (Patch patch : list(message.patches)) {
            lastPatch = Math.max(lastPatch, ticks(patch.at));
        }
        return messageJson(message, allEntities(message), lastPatch);
    }

    /**
     * V2/GetDocflows: the document flow of each requested document of the box's messages, in the order asked;
     * documents that the folder does not hold for the box are left out.
     */
    Map<String, Object> docflows(String boxId, Map<String, Object> request) {
        String box = key(boxId);
        List<Object> documents = new ArrayList<>();
        for (Object item : list((List<Object>) request.get("Requests"))) {
            Map<String, Object> documentId = (Map<String, Object>) ((Map<String, Object>) item).get("DocumentId");
            Message message = findMessage(box, (String) documentId.get("MessageId"));
            Entity entity = message == null ? null : findEntity(message, (String) documentId.get("EntityId"));
            if (entity == null) {
                continue;
            }
            Map<String, Object> status = entity.status == null ? map() : map("PrimaryStatus", map("StatusText", entity.status));
            documents.add(map("Docflow", map("DocumentIsDeleted", isDeleted(message, entity), "DocflowStatus", status)));
        }
        return map("Documents", documents);
    }

    /** V3/GetDocument: the document's title. */
    Map<String, Object> document(String boxId, String messageId, String entityId) {
        Entity entity = requireEntity(requireMessage(boxId, messageId), entityId);
        return map("Title", entity.title);
    }

    /**
     * GenerateDocumentZip: a zip of the document's files, entry names in CP866; null (no zip yet) while the folder
     * holds no files for it, nor the document itself.
     */
    byte[] documentZip(String boxId, String messageId, String entityId) {
        Message message = findMessage(key(boxId), messageId);
        if (message == null || findEntity(message, entityId) == null) {
            return null;
        }
        Path folder = dir.resolve("files").resolve(message.messageId).resolve(entityId);
        if (!Files.isDirectory(folder)) {
            return null;
        }
        try (Stream<Path> listed = Files.list(folder)) {
            List<Path> files = listed.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
            if (files.isEmpty()) {
                return null;
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes, ZIP_CHARSET)) {
                for (Path file : files) {
                    zip.putNextEntry(new ZipEntry(file.getFileName().toString()));
                    Files.copy(file, zip);
                    zip.closeEntry();
                }
            }
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private List<Organization> organizations() {
        return read("organizations", Organization.class);
    }

    private List<Message> messages() {
        return read("messages", Message.class);
    }

    private <T> List<T> read(String folder, Class<T> type) {
        Path path = dir.resolve(folder);
        if (!Files.isDirectory(path)) {
            return new ArrayList<>();
        }
        try (Stream<Path> listed = Files.list(path)) {
            List<T> result = new ArrayList<>();
            for (Path file : listed.filter(f -> f.toString().endsWith(".json")).sorted().collect(Collectors.toList())) {
                try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                    result.add(gson.fromJson(reader, type));
                } catch (JsonParseException e) {
                    throw new IllegalStateException("Bad JSON in " + file + ": " + e.getMessage(), e);
                }
            }
            return result;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private String requireMyBox(String boxId) {
        String box = key(boxId);
        boolean mine = organizations().stream().flatMap(o -> list(o.boxes).stream()).anyMatch(b -> key(b).equals(box));
        if (!mine) {
            throw new NotFoundException("No box " + boxId);
        }
        return box;
    }

    private Message requireMessage(String boxId, String messageId) {
        Message message = findMessage(requireMyBox(boxId), messageId);
        if (message == null) {
            throw new NotFoundException("No message " + messageId + " in box " + boxId);
        }
        return message;
    }

    private Entity requireEntity(Message message, String entityId) {
        Entity entity = findEntity(message, entityId);
        if (entity == null) {
            throw new NotFoundException("No entity " + entityId + " in message " + message.messageId);
        }
        return entity;
    }

    private Message findMessage(String box, String messageId) {
        return messages().stream().filter(m -> seenFrom(m, box) && m.messageId.equals(messageId)).findFirst().orElse(null);
    }

    private Entity findEntity(Message message, String entityId) {
        return allEntities(message).stream().filter(e -> e.entityId.equals(entityId)).findFirst().orElse(null);
    }

    private static List<Entity> allEntities(Message message) {
        List<Entity> entities = new ArrayList<>(list(message.entities));
        list(message.patches).forEach(patch -> entities.addAll(list(patch.entities)));
        return entities;
    }

    private static boolean isDeleted(Message message, Entity entity) {
        return entity.deleted || list(message.patches).stream().anyMatch(p -> list(p.deletedEntityIds).contains(entity.entityId));
    }

    private static boolean seenFrom(Message message, String box) {
        return box.equals(key(message.fromBoxId)) || box.equals(key(message.toBoxId));
    }

    private Map<String, Object> messageJson(Message message, List<Entity> entities, long lastPatchTicks) {
        Map<String, Object> json = map("MessageId", message.messageId, "FromBoxId", boxId(message.fromBoxId),
                "ToBoxId", boxId(message.toBoxId), "FromTitle", message.fromTitle, "ToTitle", message.toTitle,
                "LastPatchTimestampTicks", lastPatchTicks);
        Map<String, Entity> byId = new LinkedHashMap<>();
        entities.forEach(e -> byId.put(e.entityId, e));
        json.put("Entities", byId.values().stream().map(e -> entityJson(e, createdAt(message, e)))
                .collect(Collectors.toList()));
        return json;
    }

    /** When the entity came: its own time, else that of the patch that brought it, else the message's. */
    private static String createdAt(Message message, Entity entity) {
        for (Patch patch : list(message.patches)) {
            if (list(patch.entities).contains(entity)) {
                return patch.at;
            }
        }
        return message.sentAt;
    }

    private Map<String, Object> entityJson(Entity entity, String cameAt) {
        Map<String, Object> json = map("EntityId", entity.entityId,
                "ParentEntityId", entity.parentEntityId == null ? "" : entity.parentEntityId,
                "EntityType", entity.entityType, "AttachmentType", entity.attachmentType, "FileName", entity.fileName);
        if (entity.title != null) {
            json.put("DocumentInfo", map("Title", entity.title));
        }
        if ("Signature".equals(entity.entityType)) {
            json.put("RawCreationDate", ticks(entity.createdAt != null ? entity.createdAt : cameAt));
            json.put("SignerBoxId", boxId(entity.signerBoxId));
        }
        return json;
    }

    /** One event of a message: the message itself (index 0) or its patch number index. */
    private record Event(long ticks, String messageId, int index, Map<String, Object> json) {
        /** The same for the same box, message and index, at every call. */
        String id(String box) {
            return UUID.nameUUIDFromBytes((box + "/" + messageId + "/" + index).getBytes(StandardCharsets.UTF_8)).toString();
        }
    }

    /** The box id without dashes, suffix or case: the form in which ids are compared. */
    private static String key(String boxId) {
        return boxId == null ? "" : boxId.replace(BOX_SUFFIX, "").replace("-", "").toLowerCase();
    }

    private static String boxId(String boxId) {
        return boxId == null ? null : key(boxId) + BOX_SUFFIX;
    }

    private static String boxIdGuid(String boxId) {
        return key(boxId).replaceAll("(\\w{8})(\\w{4})(\\w{4})(\\w{4})(\\w{12})", "$1-$2-$3-$4-$5");
    }

    private static long ticks(String time) {
        if (time == null) {
            throw new IllegalStateException("A message or patch without its time");
        }
        long millis = LocalDateTime.parse(time).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        return millis * TICKS_PER_MILLISECOND + TICKS_AT_EPOCH;
    }

    private static <T> List<T> list(List<T> list) {
        return list == null ? new ArrayList<>() : list;
    }

    /** A JSON object of the given names and values; null values are left out, as the API does. */
    private static Map<String, Object> map(Object... namesAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            if (namesAndValues[i + 1] != null) {
                map.put((String) namesAndValues[i], namesAndValues[i + 1]);
            }
        }
        return map;
    }
}
