package ru.elroro.ecm.eademo.web.screens.attachmenttype;

import com.telsaria.cuba.core.sys.Start;
import com.telsaria.cuba.gui.ScreenBuilders;

import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import ru.elroro.ecm.eademo.Program;
import ru.elroro.ecm.eademo.entity.AttachmentType;

import static org.junit.jupiter.api.Assertions.*;

/** The attachment type list, limited to the allowed ids when its caller gives them. */
class AttachmentTypeBrowseTest {

    private static UUID stored() {
        return Program.inTransaction(em -> {
            AttachmentType type = new AttachmentType();
            type.setName("Attachment type");
            type.setCode("A-" + UUID.randomUUID());
            em.persist(type);
            return type.getId();
        });
    }

    /** The ids listed among those given, the screen opened with the allowed ids (null: none set). */
    private static Set<UUID> listed(Start start, List<UUID> allowed, Set<UUID> among) {
        AttachmentTypeBrowse browse = Program.bean(ScreenBuilders.class)
                .lookup(AttachmentType.class, start.getConsole().active())
                .withScreenClass(AttachmentTypeBrowse.class)
                .build();
        if (allowed != null) {
            browse.setAllowedAttachments(allowed);
        }
        browse.show();
        Set<UUID> ids = browse.getLookupComponent().getItems().stream().map(AttachmentType::getId)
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
