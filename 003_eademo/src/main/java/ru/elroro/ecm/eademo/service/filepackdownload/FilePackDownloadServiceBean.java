/*
 * Imports rows from the first sheet of an uploaded XLSX workbook through a processor chosen by
 * key, and collects the rows that fail into a second workbook. The row before the given data row
 * is a header, and the data row maps each column to an attribute name. Each later row, up to the
 * first empty one, becomes an attribute map passed to the processor. Transactions are committed in
 * batches sized by the counts that processors return. A row whose processor throws UploadException
 * is copied to the error workbook with its message in a red cell; that workbook is returned, or
 * null if no row failed.
 */
package ru.elroro.ecm.eademo.service.filepackdownload;

import com.google.gson.Gson;
import com.telsaria.cuba.core.Persistence;
import com.telsaria.cuba.core.Transaction;
import com.telsaria.cuba.core.global.AppBeans;
import com.telsaria.cuba.core.global.Messages;
import com.telsaria.cuba.core.global.Metadata;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

import ru.elroro.ecm.eademo.service.FilePackDownloadService;
import ru.elroro.ecm.eademo.service.filepackdownload.processors.ContractTypeProcessor;
import ru.elroro.ecm.eademo.service.filepackdownload.processors.ContractorProcessor;
import ru.elroro.ecm.eademo.service.filepackdownload.processors.DepartmentProcessor;
import ru.elroro.ecm.eademo.service.filepackdownload.processors.DocPackageProcessor;
import ru.elroro.ecm.eademo.service.filepackdownload.processors.EmployeeProcessor;
import ru.elroro.ecm.eademo.service.filepackdownload.processors.FixedAssetProcessor;
import ru.elroro.ecm.eademo.service.filepackdownload.processors.OperationTypeProcessor;
import ru.elroro.ecm.eademo.service.filepackdownload.processors.SecurityWarrantProcessor;
import ru.elroro.ecm.eademo.service.filepackdownload.processors.SignerTypeProcessor;
import ru.elroro.ecm.eademo.service.filepackdownload.processors.UserProcessor;
import ru.elroro.ecm.eademo.service.upload.FileEntry;

@Service("eademo_FilePackDownloadService")
public class FilePackDownloadServiceBean implements FilePackDownloadService {

    private static final Logger log = LoggerFactory.getLogger(FilePackDownloadServiceBean.class);
    /**
     * Batch threshold for toCommitCount; once it is reached, the open transaction is committed and
     * a new one is started.
     */
    public static final int MAX_OBJECT_PER_TRANSACTION = 5000;

    @Inject
    protected Persistence persistence;
    @Inject
    protected Metadata metadata;
    @Inject
    protected Messages messages;

    /**
     * Key to processor bean class. The keys also serve as message keys for captions and as the
     * processorClass argument of process.
     */
    private static Map<String, Class> processorsMap = new HashMap<>();

    static {
        processorsMap.put("DocPackageProcessor", DocPackageProcessor.class);
        processorsMap.put("DepartmentProcessor", DepartmentProcessor.class);
        processorsMap.put("ContractorProcessor", ContractorProcessor.class);
        processorsMap.put("OperationTypeProcessor", OperationTypeProcessor.class);
        processorsMap.put("SignerTypeProcessor", SignerTypeProcessor.class);
        processorsMap.put("FixedAssetProcessor", FixedAssetProcessor.class);
        processorsMap.put("ContractTypeProcessor", ContractTypeProcessor.class);
        processorsMap.put("SecurityWarrantProcessor", SecurityWarrantProcessor.class);
        processorsMap.put("EmployeeProcessor", EmployeeProcessor.class);
        processorsMap.put("UserProcessor", UserProcessor.class);
    }

    @Override
    public Map<String, String> supportedEntitiesMap() {
        Map<String, String> result = new HashMap<>();
        processorsMap.keySet().forEach(k -> result.put(messages.getMessage(this.getClass(), k), k));
        return result;
    }

    @Override
    public FileEntry process(FileEntry xlsxFile,
                             String rootFolder,
                             String jsonParams,
                             boolean deepSearch,
                             final int dataRowNumber,
                             String processorClass) {

        // Created up front but given a sheet only on the first failed row; whether incorrectSheet
        // is still null decides the return value.
        XSSFWorkbook incorrectBook = new XSSFWorkbook();
        XSSFSheet incorrectSheet = null;
        // dataRowNumber is one-based: for 3, dRowNum is 2, the header is row index 1, the mapping
        // row is index 2, and records start at index 3.
        final int dRowNum = dataRowNumber - 1;
        try (InputStream file = new ByteArrayInputStream(xlsxFile.getBytes());
             Workbook workbook = new XSSFWorkbook(file)) {

            int incorrectRowNum = 0;

            Gson gson = new Gson();
            // A null or empty parameter string gives an empty map without calling Gson.
            Map<String, String> map = StringUtils.isEmpty(jsonParams) ? new HashMap<>() : gson.fromJson(jsonParams, Map.class);

            // The processor bean is looked up by its registered class and prepares its upload info
            // once; the same info object goes to every row.
            IUploadProcessor processor = (IUploadProcessor) AppBeans.get(processorsMap.get(processorClass));
            IUploadInfo uploaderInfo = processor.prepareUploadInfo(map);

            // Only the first sheet is read.
            Sheet sheet = workbook.getSheetAt(0);
            Row dataHeaderRow = sheet.getRow(dRowNum - 1);
            Row dataRow = sheet.getRow(dRowNum);

            Map<Integer, String> mappingRowData = new HashMap<>();
            // A missing header or mapping row fails the whole file, and the outer catch wraps this
            // message again.
            if (dataHeaderRow == null || dataRow == null) {
                throw new RuntimeException(messages.getMessage(this.getClass(), "error.wrongDataRow"));
            }
            // Column index to attribute name, taken from the text of the mapping row's cells.
            dataRow.forEach(cell -> mappingRowData.put(cell.getColumnIndex(), extractCellData(cell)));

            Transaction transaction = persistence.createTransaction();
            try {
                // Starts at 1 and is reset to 1 after each commit, so with processors returning 1
                // per row a batch commits after 4999 rows.
                int toCommitCount = 1;
                for (int i = dRowNum + 1; i <= sheet.getLastRowNum(); i++) {
                    Row row = sheet.getRow(i);
                    // Reading stops at the first empty row, so rows below a gap are never
                    // processed.
                    if (isRowEmpty(row)) {
                        break;
                    }

                    Map<String, String> attributeValues = new HashMap<>();
                    // getLastCellNum is one past the last cell and gaps give null cells, so null
                    // cells are skipped.
                    for (int j = row.getFirstCellNum(); j <= row.getLastCellNum(); j++) {
                        Cell cell = row.getCell(j);
                        if (cell == null) {
                            continue;
                        }
                        // A column with no mapping cell is stored under a null key, and several
                        // such columns overwrite one another.
                        attributeValues.put(mappingRowData.get(j), extractCellData(cell));
                    }

                    try {
                        toCommitCount = toCommitCount + processor.process(attributeValues, rootFolder, deepSearch, uploaderInfo);
                    } catch (UploadException e) {
                        // On the first failure the sheet is created and seeded with copies of the
                        // header and mapping rows, so failed rows keep the same column layout.
                        if (incorrectSheet == null) {
                            incorrectSheet = incorrectBook.createSheet("Sheet 1");
                            copyRow(dataHeaderRow, incorrectSheet.createRow(incorrectRowNum++), incorrectBook);
                            Row incorrectDataRow = copyRow(dataRow, incorrectSheet.createRow(incorrectRowNum++), incorrectBook);
                            // getLastCellNum is one past the last header cell, so adding 1 leaves
                            // one empty column: header cells A to E give 5, and the marker lands
                            // in column G.
                            Cell incorrectDataCell = incorrectDataRow.createCell(dataHeaderRow.getLastCellNum() + 1, CellType.STRING);
                            incorrectDataCell.setCellValue("IGNORE");
                            incorrectDataCell.setCellStyle(createRedBackgroundCellStyle(incorrectBook));
                            incorrectSheet.autoSizeColumn(0);
                        }

                        // The failed row is copied as read, with the exception message in the same
                        // column as the marker.
                        Row copiedRow = copyRow(row, incorrectSheet.createRow(incorrectRowNum++), incorrectBook);
                        Cell cell = copiedRow.createCell(dataHeaderRow.getLastCellNum() + 1, CellType.STRING);
                        cell.setCellValue(e.getMessage());
                        cell.setCellStyle(createRedBackgroundCellStyle(incorrectBook));
                        for (Cell copiedRowCell : copiedRow) {
                            incorrectSheet.autoSizeColumn(copiedRowCell.getColumnIndex());
                        }
                    }

                    // Commits the batch so far and opens a new transaction before the next row.
                    if (toCommitCount >= MAX_OBJECT_PER_TRANSACTION) {
                        transaction.commit();
                        transaction = persistence.createTransaction();
                        toCommitCount = 1;
                    }
                }
                // Commits whatever the last batch holds, including when no batch reached the
                // threshold.
                transaction.commit();
            } finally {
                // Closes the current transaction on every path; if an exception escapes, work
                // since the last commit is not committed here, while earlier batches stay
                // committed.
                transaction.close();
            }
        } catch (Exception e) {
            log.error("File processing error");
            throw new RuntimeException("File processing error", e);
        }

        // Null means no row raised UploadException.
        if (incorrectSheet != null) {
            return writeIncorrectBook(incorrectBook);
        } else {
            return null;
        }

    }

    /**
     * Reuses any style with a solid red fill, so marking many failed rows adds one style to the
     * workbook rather than one per cell.
     */
    private XSSFCellStyle createRedBackgroundCellStyle(XSSFWorkbook book) {
        for (int i = 0; i < book.getNumCellStyles(); i++) {
            XSSFCellStyle existing = book.getCellStyleAt(i);
            if (existing.getFillPattern() == FillPatternType.SOLID_FOREGROUND
                    && existing.getFillForegroundColor() == IndexedColors.RED.getIndex()) {
                return existing;
            }
        }
        XSSFCellStyle errorCellStyle = book.createCellStyle();
        errorCellStyle.setFillForegroundColor(IndexedColors.RED.getIndex());
        errorCellStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        return errorCellStyle;
    }

    /**
     * Carries over only the source cell's number format, looked up or registered by its format
     * string, and reuses a style with that format and no fill. Fonts, borders and fills are not
     * copied, and the red error style is never reused here because it has a fill.
     */
    private XSSFCellStyle copyDataCellStyle(XSSFWorkbook book, Cell from) {
        CreationHelper createHelper = book.getCreationHelper();
        short format = createHelper.createDataFormat().getFormat(
                from.getCellStyle().getDataFormatString());
        for (int i = 0; i < book.getNumCellStyles(); i++) {
            XSSFCellStyle existing = book.getCellStyleAt(i);
            if (existing.getDataFormat() == format
                    && existing.getFillPattern() == FillPatternType.NO_FILL) {
                return existing;
            }
        }
        XSSFCellStyle cellStyle = book.createCellStyle();
        cellStyle.setDataFormat(format);
        return cellStyle;
    }

    /**
     * Serializes the workbook to bytes under the fixed name book.xlsx.
     */
    private FileEntry writeIncorrectBook(XSSFWorkbook book) {
        try (ByteArrayOutputStream os = new ByteArrayOutputStream()) {
            book.write(os);
            return new FileEntry("book.xlsx", os.toByteArray());
        } catch (Exception e) {
            throw new RuntimeException("Excel file processing error", e);
        }
    }

    /**
     * Converts a cell to the text processors receive; null, blank and error cells give an empty
     * string.
     */
    private String extractCellData(Cell cell) {
        if (cell == null) {
            return "";
        }

        switch (cell.getCellType()) {
            case STRING:
                return cell.getRichStringCellValue().getString().trim();
            case NUMERIC:
                // Date-formatted numbers become an ISO yyyy-MM-dd date in the server's default
                // zone, and the time of day is dropped.
                if (DateUtil.isCellDateFormatted(cell)) {
                    return LocalDateTime
                            .ofInstant(cell.getDateCellValue().toInstant(),
                                    ZoneId.systemDefault())
                            .toLocalDate().toString();
                } else {
                    // Other numbers are formatted as displayed: 1234.5 under format 0.00 gives
                    // 1234.50.
                    DataFormatter formatter = new DataFormatter();
                    return String.valueOf(formatter.formatCellValue(cell)).trim();
                }
            case BOOLEAN:
                return String.valueOf(cell.getBooleanCellValue()).trim();
            case FORMULA:
                // Formula cells give the raw cached value stored in the file, not a recalculated
                // result.
                return ((XSSFCell) cell).getRawValue().trim();
            default:
                return "";
        }
    }

    /**
     * Copies values and number formats cell by cell into a row of the error workbook. Formula
     * cells become string cells holding their cached raw value, so the copy has no formulas.
     */
    private Row copyRow(Row from, Row to, XSSFWorkbook book) {
        from.forEach(cell -> {
            Cell copyToCell;
            if (cell.getCellType().equals(CellType.FORMULA)) {
                copyToCell = to.createCell(cell.getColumnIndex(), CellType.STRING);
            } else {
                copyToCell = to.createCell(cell.getColumnIndex(), cell.getCellType());
            }
            copyCellValue(cell, copyToCell, book);
        });
        return to;
    }

    private void copyCellValue(Cell from, Cell to, XSSFWorkbook book) {
        to.setCellStyle(copyDataCellStyle(book, from));
        // Blank and error cells get only the style, since no branch matches them.
        if (from.getCellType().equals(CellType.BOOLEAN)) {
            to.setCellValue(from.getBooleanCellValue());
        } else if (from.getCellType().equals(CellType.NUMERIC)) {
            if (DateUtil.isCellDateFormatted(from)) {
                to.setCellValue(from.getDateCellValue());
            } else {
                to.setCellValue(from.getNumericCellValue());
            }
        } else if (from.getCellType().equals(CellType.STRING)) {
            to.setCellValue(from.getStringCellValue());
        } else if (from.getCellType().equals(CellType.FORMULA)) {
            to.setCellValue(((XSSFCell) from).getRawValue());
        }
    }

    /**
     * A row is empty when it is missing, has no cells, or has only blank cells or cells whose text
     * is whitespace.
     */
    private boolean isRowEmpty(Row row) {
        if (row == null) {
            return true;
        }
        if (row.getLastCellNum() <= 0) {
            return true;
        }
        for (Cell cell : row) {
            if (cell != null && cell.getCellType() != CellType.BLANK && StringUtils.isNotBlank(cell.toString())) {
                return false;
            }
        }
        return true;
    }
}
