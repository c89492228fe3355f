/* Stand-in for the platform's report add-on: only what the application calls. */
package com.telsaria.reports.gui.actions;

import com.telsaria.cuba.core.global.AppBeans;
import com.telsaria.cuba.gui.components.Component;
import com.telsaria.cuba.gui.components.actions.BaseAction;
import com.telsaria.cuba.gui.export.ByteArrayDataProvider;
import com.telsaria.cuba.gui.export.ExportDisplay;
import com.telsaria.cuba.gui.screen.StandardEditor;
import com.telsaria.reports.app.service.ReportService;

/**
 * Prints the entity of an editor through the report add-on and hands the document to ExportDisplay, named
 * by the output name.
 */
public class EditorPrintFormAction extends BaseAction {
    public static final String ID = "editorReport";

    private final StandardEditor<?> editor;
    private final String reportOutputName;

    public EditorPrintFormAction(StandardEditor<?> editor, String reportOutputName) {
        super(ID);
        this.editor = editor;
        this.reportOutputName = reportOutputName;
        setCaption("Print");
    }

    @Override
    public void actionPerform(Component component) {
        if (hasActionPerformedListeners()) {
            super.actionPerform(component);
            return;
        }
        byte[] document = AppBeans.get(ReportService.class).printEntity(editor.getEditedEntity());
        String name = reportOutputName != null ? reportOutputName : editor.getEditedEntity().getMetaClass().getName();
        AppBeans.get(ExportDisplay.class).show(new ByteArrayDataProvider(document), name + ".txt");
    }
}
