/*
 * Checks that the attachment type and operation type lookup screens narrow their rows to the ids
 * given through a setter, and list every row when the setter is not called. One generic check
 * serves both screens. It stores two fresh entities and opens the screen twice through the screen
 * builder: once with the setter given only the first id, once untouched. Each time it compares the
 * ids listed among those two. Rows outside the pair are filtered out, so other data in the
 * database cannot change the result.
 */
package ru.elroro.ecm.eademo.web.screens;

import com.telsaria.cuba.core.entity.StandardEntity;
import com.telsaria.cuba.core.sys.Start;
import com.telsaria.cuba.gui.ScreenBuilders;
import com.telsaria.cuba.gui.screen.StandardLookup;

import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import ru.elroro.ecm.eademo.Program;
import ru.elroro.ecm.eademo.entity.AttachmentType;
import ru.elroro.ecm.eademo.entity.OperationType;
import ru.elroro.ecm.eademo.web.screens.attachmenttype.AttachmentTypeBrowse;
import ru.elroro.ecm.eademo.web.screens.operationtype.OperationTypeBrowse;

import static org.junit.jupiter.api.Assertions.*;

/** The attachment type and operation type lists, limited to the allowed ids when their caller gives them. */
class AllowedIdsBrowseTest {

    @Test
    void attachmentTypesAllowedLimitTheListAndNoneListsAll() {
        // The setter is passed as a BiConsumer, so the same check drives each screen whatever its
        // setter is called.
        check(AttachmentType.class, AttachmentTypeBrowse.class, AttachmentType::new, AttachmentTypeBrowse::setAllowedAttachments);
    }

    @Test
    void operationTypesAllowedLimitTheListAndNoneListsAll() {
        check(OperationType.class, OperationTypeBrowse.class, OperationType::new, OperationTypeBrowse::setAllowedOperations);
    }

    private static <E extends StandardEntity, S extends StandardLookup<E>> void check(
            Class<E> entityClass, Class<S> screenClass, Supplier<E> create, BiConsumer<S, List<UUID>> allow) {
        Start start = Program.get();
        UUID allowed = stored(create);
        UUID other = stored(create);
        // Both listings count only these two ids: with the limit the expected set is {allowed},
        // without it {allowed, other}.
        Set<UUID> among = Set.of(allowed, other);
        assertEquals(Set.of(allowed), listed(start, entityClass, screenClass, browse -> allow.accept(browse, List.of(allowed)), among));
        assertEquals(among, listed(start, entityClass, screenClass, browse -> { }, among));
    }

    private static <E extends StandardEntity> UUID stored(Supplier<E> create) {
        return Program.inTransaction(em -> {
            E type = create.get();
            type.setValue("name", "Type");
            // A random suffix gives each stored type a distinct code, across calls and across
            // runs.
            type.setValue("code", "T-" + UUID.randomUUID());
            em.persist(type);
            return type.getId();
        });
    }

    /** The ids listed among those given, the screen set up before it shows. */
    private static <E extends StandardEntity, S extends StandardLookup<E>> Set<UUID> listed(
            Start start, Class<E> entityClass, Class<S> screenClass, Consumer<S> setUp, Set<UUID> among) {
        S browse = Program.bean(ScreenBuilders.class).lookup(entityClass, start.getConsole().active())
                .withScreenClass(screenClass).build();
        // The set-up step runs on the built screen before it is shown, so the allowed ids are
        // already in place.
        setUp.accept(browse);
        browse.show();
        Set<UUID> ids = browse.getLookupComponent().getItems().stream().map(StandardEntity::getId)
                .filter(among::contains).collect(Collectors.toSet());
        // Cancelling closes the lookup, so the second listing in check opens from the same active
        // screen as the first.
        start.execute("click lookupCancelAction");
        return ids;
    }
}
