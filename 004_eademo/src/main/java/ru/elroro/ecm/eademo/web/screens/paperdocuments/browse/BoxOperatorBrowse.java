/*
 * Lookup screen for paper locations that adds two computed columns: the last change date and the
 * paper status. Each cell is built on display from a service query for that row's location and is
 * shown in a label. The generators are registered on init, and each caption comes from this
 * class's message pack under the column id.
 */
package ru.elroro.ecm.eademo.web.screens.paperdocuments.browse;

import com.telsaria.cuba.core.global.Messages;
import com.telsaria.cuba.gui.UiComponents;
import com.telsaria.cuba.gui.components.GroupTable;
import com.telsaria.cuba.gui.components.Label;
import com.telsaria.cuba.gui.screen.LoadDataBeforeShow;
import com.telsaria.cuba.gui.screen.LookupComponent;
import com.telsaria.cuba.gui.screen.StandardLookup;
import com.telsaria.cuba.gui.screen.Subscribe;
import com.telsaria.cuba.gui.screen.UiController;
import com.telsaria.cuba.gui.screen.UiDescriptor;

import java.time.LocalDate;
import java.time.LocalDateTime;

import javax.inject.Inject;

import ru.elroro.ecm.eademo.entity.PaperLocation;
import ru.elroro.ecm.eademo.entity.PaperStatus;
import ru.elroro.ecm.eademo.service.PaperProcessingService;

@UiController("eademo_BoxOperator.browse")
@UiDescriptor("box-operator-browse.xml")
@LookupComponent("paperLocationsTable")
@LoadDataBeforeShow
public class BoxOperatorBrowse extends StandardLookup<PaperLocation> {
    @Inject
    private GroupTable<PaperLocation> paperLocationsTable;
    @Inject
    protected PaperProcessingService service;
    @Inject
    private UiComponents uiComponents;
    @Inject
    private Messages messages;

    @Subscribe
    private void onInit(InitEvent event) {
        // The service is called once per rendered row. The time of day is dropped, and a null
        // change date shows an empty cell.
        paperLocationsTable.addGeneratedColumn("date", item -> {
            PaperLocation entity = (PaperLocation) item;
            Label<LocalDate> label = uiComponents.create(Label.NAME);
            LocalDateTime date = service.getChangeDateByLocation(entity);
            label.setValue(date == null ? null : date.toLocalDate());
            return label;
        });
        paperLocationsTable.getColumn("date").setCaption(messages.getMessage(getClass(), "date"));
        paperLocationsTable.addGeneratedColumn("status", item -> {
            PaperLocation entity = (PaperLocation) item;
            Label<String> label = uiComponents.create(Label.NAME);
            PaperStatus status = service.getStatusByLocation(entity);
            // The status enum value is turned into text through the message pack, so the cell
            // shows its localized caption rather than the constant name.
            label.setValue(messages.getMessage(status));
            return label;
        });
        // The caption is applied after the generated column exists under the id "status".
        paperLocationsTable.getColumn("status").setCaption(messages.getMessage(getClass(), "status"));
    }
}
