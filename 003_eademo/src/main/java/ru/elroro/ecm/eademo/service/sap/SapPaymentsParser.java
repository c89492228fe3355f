/*
 * Parses a Windows-1251 pipe-delimited text report into SapPaymentInfo objects. A three-line
 * window finds the header block, a text line between two all-dash lines. Lines after the closing
 * dash line that match the data-row pattern are split into trimmed cells and mapped by fixed
 * column position. Each parser serves one file, and getPaymentsInfo also stores the split rows in
 * the rows field.
 */
package ru.elroro.ecm.eademo.service.sap;

import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Objects;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class SapPaymentsParser {

    private Path file;
    private Charset sourceCharset;
    private String cellSplitter;

    private List<String[]> rows;

    private static final DateTimeFormatter DATE_FORMATTER = DateTimeFormatter.ofPattern("dd.MM.yyyy");

    /**
     * A data row starts with '|', has ten or more '|'-prefixed non-empty segments, and ends with
     * '|'. Because of the anchors, find behaves as a whole-line match.
     */
    private static final Pattern DATA_ROW_PATTERN = Pattern.compile("^(\\|.+){10,}\\|$");

    public SapPaymentsParser(Path file) {
        this.file = file;
        this.sourceCharset = Charset.forName("Windows-1251");
        // The splitter is a regex, so the pipe is escaped.
        this.cellSplitter = "\\|";
    }

    public List<SapPaymentInfo> getPaymentsInfo() {
        try {
            List<String> lines = Files.readAllLines(file, sourceCharset);
            return parseLines(lines);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private List<SapPaymentInfo> parseLines(List<String> lines) {
        RowHolder rowHolder = new RowHolder();
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i);
            rowHolder.addRow(line, i);
            if (rowHolder.isHeaderRowFound()) {
                break;
            }
        }

        int headerRowIndex = rowHolder.getHeaderRowIndex();

        rows = lines.stream()
                .skip(headerRowIndex + 2)
                .filter(row -> DATA_ROW_PATTERN.matcher(row).find())
                .map(this::parseRow)
                .collect(Collectors.toList());

        return rows.stream()
                .map(this::preparePaymentInfo)
                .collect(Collectors.toList());
    }

    /**
     * Columns 0 to 9 are read by position and further cells are ignored. A malformed date or year
     * throws, which getPaymentsInfo wraps in a RuntimeException.
     */
    private SapPaymentInfo preparePaymentInfo(String[] row) {
        SapPaymentInfo info = new SapPaymentInfo();
        info.setGlAccount(row[0]);
        info.setDocumentType(row[1]);
        info.setDocumentNumber(row[2]);
        info.setPostingDate(LocalDate.parse(row[3], DATE_FORMATTER));
        info.setYear(Integer.valueOf(row[4]));
        info.setVendorCustomer(row[5]);
        info.setReference(row[6]);
        info.setReversedWith(row[7]);
        info.setAmount(getAmount(row[8]));
        info.setEntryDate(LocalDate.parse(row[9], DATE_FORMATTER));
        return info;
    }

    /**
     * Spaces and a decimal comma are normalised, and a trailing minus becomes a leading one: "1
     * 234,50-" becomes "1234.50-" and then "-1234.50".
     */
    private static BigDecimal getAmount(String value) {
        value = value
                .replaceAll(" ", "")
                .replaceAll(",", ".");
        if (value.charAt(value.length() - 1) == '-') {
            value = value.substring(0, value.length() - 1);
            value = '-' + value;
        }
        return new BigDecimal(value);
    }

    private String[] parseRow(String row) {
        // Dropping the leading pipe avoids an empty first cell, and String.split discards trailing
        // empty strings, so "| a | b |" yields ["a", "b"].
        row = row.trim().substring(1);
        String[] split = row.split(cellSplitter);
        for (int i = 0; i < split.length; i++) {
            split[i] = split[i].trim();
        }
        return split;
    }

    /**
     * Keeps a sliding window of the last three lines seen, plus the index of the newest one.
     */
    private static class RowHolder {

        private String[] rows = new String[3];
        private int lastLineIndex;

        /**
         * The three slots are filled in order first; after that the window shifts left, dropping
         * the oldest line.
         */
        void addRow(String line, int index) {
            this.lastLineIndex = index;
            if (hasNull()) {
                for (int i = 0; i < rows.length; i++) {
                    if (rows[i] == null) {
                        rows[i] = line;
                        return;
                    }
                }
            } else {
                System.arraycopy(rows, 1, rows, 0, rows.length - 1);
                rows[rows.length - 1] = line;
            }
        }

        boolean isHeaderRowFound() {
            return isLineDelimiter(rows[0])
                    && rows[1] != null
                    && !rows[1].isEmpty()
                    && isLineDelimiter(rows[2]);
        }

        /**
         * A null or empty line is never a delimiter; only lines made entirely of '-' are.
         */
        static boolean isLineDelimiter(String line) {
            if (line != null && !line.isEmpty()) {
                char delimiter = '-';
                for (int i = 0; i < line.length(); i++) {
                    char c = line.charAt(i);
                    if (c != delimiter) {
                        return false;
                    }
                }
                return true;
            }
            return false;
        }

        int getHeaderRowIndex() {
            // The header is the middle line of the window, one before the newest.
            return lastLineIndex - 1;
        }

        private boolean hasNull() {
            return Stream.of(rows)
                    .anyMatch(Objects::isNull);
        }
    }
}
