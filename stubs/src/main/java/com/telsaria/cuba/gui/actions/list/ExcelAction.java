/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.gui.actions.list;

import com.telsaria.chile.core.model.Instance;
import com.telsaria.cuba.core.entity.Entity;
import com.telsaria.cuba.core.global.AppBeans;
import com.telsaria.cuba.core.global.Messages;
import com.telsaria.cuba.gui.components.ActionType;
import com.telsaria.cuba.gui.components.Component;
import com.telsaria.cuba.gui.components.DataGrid;
import com.telsaria.cuba.gui.components.HasValue;
import com.telsaria.cuba.gui.components.Label;
import com.telsaria.cuba.gui.components.Table;
import com.telsaria.cuba.gui.components.actions.ListAction;
import com.telsaria.cuba.gui.export.ByteArrayDataProvider;
import com.telsaria.cuba.gui.export.ExportDisplay;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Exports the rows of its list as an Excel workbook: a header of the column captions and a row per item;
 * the file (named by {@link #setFileName}, else by the entity) is handed to ExportDisplay.
 */
@ActionType(ExcelAction.ID)
public class ExcelAction extends ListAction {
    public static final String ID = "excel";

    private String fileName;

    public ExcelAction() {
        this(ID);
    }

    public ExcelAction(String id) {
        super(id);
        setCaption("Excel");
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    @Override
    public void actionPerform(Component component) {
        if (hasActionPerformedListeners()) {
            super.actionPerform(component);
        } else {
            execute();
        }
    }

    public void execute() {
        if (target == null) {
            throw new IllegalStateException("The action " + getId() + " has no list");
        }
        List<String> columnIds = new ArrayList<>();
        List<String> captions = new ArrayList<>();
        if (target instanceof Table) {
            for (Table.Column<?> column : ((Table<?>) target).getColumns()) {
                columnIds.add(column.getId());
                captions.add(column.getCaption());
            }
        } else if (target instanceof DataGrid) {
            for (DataGrid.Column<?> column : ((DataGrid<?>) target).getColumns()) {
                columnIds.add(column.getId());
                captions.add(column.getCaption());
            }
        }
        try (XSSFWorkbook workbook = new XSSFWorkbook(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            Sheet sheet = workbook.createSheet(sheetName());
            Row header = sheet.createRow(0);
            if (columnIds.isEmpty()) {
                header.createCell(0).setCellValue("");
            }
            for (int i = 0; i < captions.size(); i++) {
                header.createCell(i).setCellValue(captions.get(i));
            }
            int rowIndex = 1;
            // Every item of the list is exported here, whereas the platform's action first asks
            // whether to export only the selected rows when some rows are selected.
            for (Object item : target.getItems()) {
                Row row = sheet.createRow(rowIndex++);
                if (columnIds.isEmpty()) {
                    row.createCell(0).setCellValue(((Instance) item).getInstanceName());
                }
                for (int i = 0; i < columnIds.size(); i++) {
                    setCellValue(row.createCell(i), cellValue((Entity) item, columnIds.get(i)));
                }
            }
            workbook.write(out);
            AppBeans.get(ExportDisplay.class).show(new ByteArrayDataProvider(out.toByteArray()), resourceName());
        } catch (IOException e) {
            throw new UncheckedIOException("Unable to export " + target, e);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private Object cellValue(Entity item, String columnId) {
        Object value = target instanceof Table ? ((Table) target).getCellValue(item, columnId)
                : ((DataGrid) target).getCellValue(item, columnId);
        if (value instanceof Label) {
            return ((Label<?>) value).getText();
        }
        if (value instanceof HasValue) {
            return ((HasValue<?>) value).getValue();
        }
        return value instanceof Component ? null : value;
    }

    private static void setCellValue(Cell cell, Object value) {
        if (value == null) {
            cell.setCellValue("");
        } else if (value instanceof Number && !(value instanceof BigDecimal)) {
            cell.setCellValue(((Number) value).doubleValue());
        } else if (value instanceof BigDecimal) {
            cell.setCellValue(((BigDecimal) value).doubleValue());
        } else if (value instanceof Boolean) {
            cell.setCellValue((Boolean) value);
        } else if (value instanceof Date) {
            // A date is written as its toString text in this stub, whereas the platform's exporter
            // writes a date cell in a date format.
            cell.setCellValue(String.valueOf(value));
        } else if (value instanceof Instance) {
            cell.setCellValue(((Instance) value).getInstanceName());
        } else if (value instanceof Enum) {
            cell.setCellValue(AppBeans.get(Messages.class).getMessage((Enum) value));
        } else {
            cell.setCellValue(String.valueOf(value));
        }
    }

    private String sheetName() {
        return target.getItemsContainer() != null ? target.getItemsContainer().getEntityMetaClass().getName() : "Sheet1";
    }

    private String resourceName() {
        String name = fileName != null ? fileName
                : target.getItemsContainer() != null ? target.getItemsContainer().getEntityMetaClass().getName()
                : target.getId();
        return name.endsWith(".xlsx") ? name : name + ".xlsx";
    }
}
