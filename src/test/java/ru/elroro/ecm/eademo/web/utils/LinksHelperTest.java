package ru.elroro.ecm.eademo.web.utils;

import com.telsaria.cuba.gui.UrlRouting;

import org.junit.jupiter.api.Test;

import java.util.UUID;

import ru.elroro.ecm.eademo.Program;
import ru.elroro.ecm.eademo.entity.DocPackageModel;

import static org.junit.jupiter.api.Assertions.*;

/** Links to packages, as the editor copies them and as users paste them back. */
class LinksHelperTest {

    @Test
    void linkOfThePackageEditorGivesThePackageId() {
        Program.get();
        DocPackageModel model = new DocPackageModel();
        String link = Program.bean(UrlRouting.class).getRouteGenerator().getEditorRoute(model);

        assertTrue(link.contains("package/edit?id="), link);
        assertEquals(model.getId(), LinksHelper.getEntityIdFromLink(link));
        // Typed by hand in lower case, with more parameters after the id.
        assertEquals(model.getId(), LinksHelper.getEntityIdFromLink(link.toLowerCase() + "&mode=edit"));
        assertNull(LinksHelper.getEntityIdFromLink("http://localhost:8080/app/#main/0/package/edit"));
    }
}
