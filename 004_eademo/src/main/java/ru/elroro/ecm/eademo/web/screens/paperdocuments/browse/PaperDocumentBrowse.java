/*
 * Lookup screen over package attachments whose only custom behaviour is naming the Excel export
 * file. The export action is injected by its table-qualified id, and its file name is taken from
 * this class's message pack after the base action setup has run.
 */
package ru.elroro.ecm.eademo.web.screens.paperdocuments.browse;

import com.telsaria.cuba.core.global.Messages;
import com.telsaria.cuba.gui.actions.list.ExcelAction;
import com.telsaria.cuba.gui.screen.LoadDataBeforeShow;
import com.telsaria.cuba.gui.screen.LookupComponent;
import com.telsaria.cuba.gui.screen.StandardLookup;
import com.telsaria.cuba.gui.screen.UiController;
import com.telsaria.cuba.gui.screen.UiDescriptor;

import javax.inject.Inject;
import javax.inject.Named;

import ru.elroro.ecm.eademo.entity.PackageAttachment;

@UiController("eademo_PaperDocument.browse")
@UiDescriptor("paper-document-browse.xml")
@LookupComponent("packageAttachmentsTable")
@LoadDataBeforeShow
public class PaperDocumentBrowse extends StandardLookup<PackageAttachment> {
    @Named("packageAttachmentsTable.excel")
    private ExcelAction packageAttachmentsTableExcel;
    @Inject
    private Messages messages;

    @Override
    protected void initActions(InitEvent event) {
        // The base implementation runs first, so the standard action initialisation is done before
        // the export file name is applied.
        super.initActions(event);
        packageAttachmentsTableExcel.setFileName(messages.getMessage(PaperDocumentBrowse.class, "excelFileName"));
    }
}
