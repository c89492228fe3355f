/*
 * Lookup screen listing paper locations, with three extra columns computed for each row: the last
 * change date, the receiving employee and the sending employee. During screen init, a generator is
 * registered for each column. It asks the paper processing service about that row's location and
 * wraps the answer in a read-only label. Each column caption is then read from this class's
 * message pack under the same key as the column id. The table named in the lookup annotation
 * supplies the selected location when the screen is used for picking.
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

import ru.elroro.ecm.eademo.entity.Employee;
import ru.elroro.ecm.eademo.entity.PaperLocation;
import ru.elroro.ecm.eademo.service.PaperProcessingService;

@UiController("eademo_BoxArchivist.browse")
@UiDescriptor("box-archivist-browse.xml")
@LookupComponent("paperLocationsTable")
@LoadDataBeforeShow
public class BoxArchivistBrowse extends StandardLookup<PaperLocation> {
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
        // The generator runs for each rendered row and queries the service every time, so each
        // visible row costs one service call per generated column. Only the date part of the
        // returned timestamp is shown, and a null timestamp gives an empty cell.
        paperLocationsTable.addGeneratedColumn("date", item -> {
            PaperLocation entity = (PaperLocation) item;
            Label<LocalDate> label = uiComponents.create(Label.NAME);
            LocalDateTime date = service.getChangeDateByLocation(entity);
            label.setValue(date == null ? null : date.toLocalDate());
            return label;
        });
        // The caption is set after the generated column has been added under the same id, so the
        // lookup by "date" finds that column.
        paperLocationsTable.getColumn("date").setCaption(messages.getMessage(getClass(), "date"));
        paperLocationsTable.addGeneratedColumn("receiver", item -> {
            PaperLocation entity = (PaperLocation) item;
            Label<String> label = uiComponents.create(Label.NAME);
            Employee receiver = service.getReceiverByLocation(entity);
            // A location with no receiver leaves the cell empty instead of calling getName on
            // null.
            label.setValue(receiver == null ? null : receiver.getName());
            return label;
        });
        paperLocationsTable.getColumn("receiver").setCaption(messages.getMessage(getClass(), "receiver"));
        paperLocationsTable.addGeneratedColumn("sender", item -> {
            PaperLocation entity = (PaperLocation) item;
            Label<String> label = uiComponents.create(Label.NAME);
            Employee sender = service.getSenderByLocation(entity);
            // The sender column follows the same rule: no sender gives an empty cell.
            label.setValue(sender == null ? null : sender.getName());
            return label;
        });
        // Each caption key matches its column id, so renaming a column also needs a matching entry
        // in this class's message pack.
        paperLocationsTable.getColumn("sender").setCaption(messages.getMessage(getClass(), "sender"));
    }
}
