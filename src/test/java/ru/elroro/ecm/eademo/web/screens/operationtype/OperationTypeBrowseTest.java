package ru.elroro.ecm.eademo.web.screens.operationtype;

import com.telsaria.cuba.core.sys.Start;
import com.telsaria.cuba.gui.ScreenBuilders;

import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import ru.elroro.ecm.eademo.Program;
import ru.elroro.ecm.eademo.entity.OperationType;

import static org.junit.jupiter.api.Assertions.*;

/** The operation type list, limited to the allowed ids when its caller gives them. */
class OperationTypeBrowseTest {

    private static UUID stored() {
        return Program.inTransaction(em -> {
            OperationType type = new OperationType();
            type.setName("Operation type");
            type.setCode("O-" + UUID.randomUUID());
            em.persist(type);
            return type.getId();
        });
    }

    /** The ids listed among those given, the screen opened with the allowed ids (null: none set). */
    private static Set<UUID> listed(Start start, List<UUID> allowed, Set<UUID> among) {
        OperationTypeBrowse browse = Program.bean(ScreenBuilders.class)
                .lookup(OperationType.class, start.getConsole().active())
                .withScreenClass(OperationTypeBrowse.class)
                .build();
        if (allowed != null) {
            browse.setAllowedOperations(allowed);
        }
        browse.show();
        Set<UUID> ids = browse.getLookupComponent().getItems().stream().map(OperationType::getId)
                .filter(among::contains).collect(Collectors.toSet());
        start.execute("click lookupCancelAction");
        return ids;
    }

    @Test
    void allowedIdsLimitTheListAndNoneListsAll() {
        Start start = Program.get();
        UUID allowed = stored();
        UUID other = stored();

        assertEquals(Set.of(allowed), listed(start, List.of(allowed), Set.of(allowed, other)));
        assertEquals(Set.of(allowed, other), listed(start, null, Set.of(allowed, other)));
    }
}
