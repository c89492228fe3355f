/*
 * Reads the date, order number, INN and amount from a one-page payment order PDF, for use by
 * subclasses' doExtractPage. When a pattern is not found, the lookup throws
 * IllegalArgumentException with a localized message that includes the page's seqNo. The base
 * class's per-page loop turns that exception into an incorrect entry.
 */
package ru.elroro.ecm.eademo.service.upload.extractors.pdf;

import java.awt.geom.Rectangle2D;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.function.UnaryOperator;
import java.util.regex.Pattern;

import org.apache.pdfbox.pdmodel.PDDocument;

public abstract class AbstractForm0401060Extractor<T> extends AbstractUploadPdfFileExtractor<T> {

    private final Pattern DATE_ANCHOR = Pattern.compile("Поступ\\.\\s*в\\s*банк\\s*плат\\.", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
    /**
     * Day 1–31 and month 1–12, each with an optional leading zero, then a four-digit year. The
     * separators are dots or slashes, in any mix.
     */
    private final Pattern DATE_PATTERN = Pattern.compile("(?<day>3[01]|0?[1-9]|[12][0-9])[./](?<month>1[0-2]|0?[1-9])[./](?<year>[0-9]{4})");
    /**
     * The digits come after the heading and an optional single N, № or comma; this is protected so
     * subclasses can reuse it.
     */
    protected final Pattern ORDER_NUMBER_PATTERN = Pattern.compile("ПЛАТЕЖНОЕ\\s*ПОРУЧЕНИЕ\\s*[N,№]?\\s*(?<number>\\d+)", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE | Pattern.MULTILINE);
    private final Pattern INN_PATTERN = Pattern.compile("ИНН\\s*(?<number>\\d{10,12})", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE | Pattern.MULTILINE);
    /**
     * Expects whole and fractional parts joined by a hyphen, such as 1500-00, after the label and
     * one or two non-digit characters.
     */
    private final Pattern AMOUNT_PATTERN = Pattern.compile("Сумма\\s*\\D{1,2}\\s*(?<amount>[0-9]+\\-[0-9]{2})", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE | Pattern.MULTILINE);

    protected LocalDate extractDate(PDDocument page, int seqNo) {
        // the date sits in a band four anchor-heights tall directly above the anchor text
        UnaryOperator<Rectangle2D>transformer = r -> new Rectangle2D.Double(r.getX(), r.getY() - 4 * r.getHeight(), r.getWidth(), 4 * r.getHeight());
        // Page 0 is used because each split page arrives as its own one-page document. The date is
        // read only inside the band derived from the anchor, so a missing anchor also ends in the
        // exception.
        return buildDate(find(page, 0, DATE_ANCHOR, DATE_PATTERN, transformer).orElseThrow(() -> new IllegalArgumentException(messages.formatMessage("ru.elroro.ecm.eademo.service.upload", "Upload.unableExtractDate", seqNo))));

    }

    protected String extractOrderNumber(PDDocument page, int seqNo) {
        return find(page, ORDER_NUMBER_PATTERN).orElseThrow(() -> new IllegalArgumentException(messages.formatMessage("ru.elroro.ecm.eademo.service.upload", "Upload.unableExtractOrder", seqNo))).group("number");
    }

    protected String extractINN(PDDocument page, int seqNo) {
        return find(page, INN_PATTERN).orElseThrow(() -> new IllegalArgumentException(messages.formatMessage("ru.elroro.ecm.eademo.service.upload", "Upload.unableExtractINN", seqNo))).group("number");
    }

    protected BigDecimal extractAmount(PDDocument page, int seqNo) {
        // The hyphen becomes a decimal point, so 1500-00 yields a BigDecimal of 1500.00 with scale
        // 2.
        return new BigDecimal(find(page, AMOUNT_PATTERN).orElseThrow(() -> new IllegalArgumentException(messages.formatMessage("ru.elroro.ecm.eademo.service.upload", "Upload.unableExtractAmount", seqNo))).group("amount").replaceAll("\\s", "").replaceAll("-", "."));
    }
}
