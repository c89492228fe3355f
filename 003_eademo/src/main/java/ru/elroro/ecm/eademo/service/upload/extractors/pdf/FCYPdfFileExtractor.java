/*
 * Builds one international funds transfer package per qualifying page of files named
 * day.month.year_client_FCYs.pdf. doExtractPage checks the full name and returns null for pages
 * without the international payment order title. Otherwise it reads the date, account number,
 * reference and amount from the page, throwing if any is missing. Account and amount are searched
 * through the anchored find overload, and date and reference with the plain find. The page is
 * stored as yyyyMMdd_reference_ofc.pdf, with the client taken from the file name and the account
 * from the page.
 */
package ru.elroro.ecm.eademo.service.upload.extractors.pdf;

import java.awt.geom.Rectangle2D;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Collections;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.springframework.stereotype.Component;

import ru.elroro.ecm.eademo.service.upload.FileEntry;
import ru.elroro.ecm.eademo.service.upload.UploadPackage;

/**
 * Обработчик FCYs
 *
 */
@Component
public class FCYPdfFileExtractor extends AbstractUploadPdfFileExtractor<UploadPackage> {
    /**
     * There is no account code group, unlike the advice name, so the account number must come from
     * the page.
     */
    private final Pattern NAME_PATTERN = Pattern.compile("(?<day>3[01]|0?[1-9]|[12][0-9])\\.(?<month>1[0-2]|0?[1-9])\\.(?<year>[0-9]{4})_(?<client>\\d+)_(?<kind>FCYs)\\.[Pp][Dd][Ff]$");

    /**
     * Bilingual date label followed by a day-first date with a four-digit year.
     */
    private final Pattern DATE_PATTERN = Pattern.compile("Дата\\s*/\\s*Date\\s*(?<day>3[01]|0?[1-9]|[12][0-9])[./](?<month>1[0-2]|0?[1-9])[./](?<year>[0-9]{4})", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE | Pattern.MULTILINE);
    private final Pattern INTERNATIONAL_FUNDS_TRANSFER_PATTERN = Pattern.compile("ПОРУЧЕНИЕ\\s*НА\\s*ОСУЩЕСТВЛЕНИЕ\\s*МЕЖДУНАРОДНОГО\\s*ПЛАТЕЖА", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE | Pattern.MULTILINE);
    /**
     * Anchor and pattern share the same label. The anchor is given to find together with the
     * pattern, which captures the second number after the slash: 123 / 4567 gives 4567.
     */
    private final Pattern ACCOUNT_ANCHOR = Pattern.compile("Номер\\s*счета\\s*клиента\\s*/\\s*Applicant's\\s*a/c", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE | Pattern.MULTILINE);
    private final Pattern ACCOUNT_PATTERN = Pattern.compile("Номер\\s*счета\\s*клиента\\s*/\\s*Applicant's\\s*a/c\\s*\\d+\\s*/\\s*(?<accountno>\\d+)", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE | Pattern.MULTILINE);
    private final Pattern REFERENCE_PATTERN = Pattern.compile("Ref.\\s*(?<ref>\\d+)", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);
    /**
     * Amount directly after the bilingual label, with a dot, two decimals and commas as group
     * separators.
     */
    private final Pattern AMOUNT_PATTERN = Pattern.compile("Валюта\\s*и\\s*сумма\\s*/\\s*Currency\\s*and\\s*amount\\s*(?<amount>[0-9,]+\\.[0-9]{2})", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE | Pattern.MULTILINE);
    private final Pattern AMOUNT_ANCHOR = Pattern.compile("Валюта\\s*и\\s*сумма\\s*/\\s*Currency\\s*and\\s*amount", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE | Pattern.MULTILINE);


    @Override
    protected Pattern getNamePattern() {
        return NAME_PATTERN;
    }

    @Override
    protected UploadPackage doExtractPage(String name, PDDocument page, int seqNo) {
        Matcher matcher = NAME_PATTERN.matcher(name);
        if (!matcher.matches())
            throw new IllegalArgumentException(messages.formatMessage("ru.elroro.ecm.eademo.service.upload", "Upload.notMatchNamePattern", name));
        //Обрабатываются только страницы поручения на осуществление международного платежа
        if (!isInternationalFundsTransfer(page, seqNo))
            return null;
        // The title check runs first, so other pages return null before any field lookup can
        // throw.
        LocalDate date = extractDate(page, seqNo);
        String accountNo = extractAccountNo(page, seqNo);
        String reference = extractReference(page, seqNo);
        BigDecimal amount = extractAmount(page, seqNo);

        StringBuilder nameBuilder = new StringBuilder();
        // For reference 98765 the stored name becomes <yyyyMMdd of the date>_98765_ofc.pdf.
        nameBuilder.append(date.format(DateTimeFormatter.ofPattern("yyyyMMdd")));
        nameBuilder.append("_").append(reference);
        nameBuilder.append("_ofc.pdf");
        // Client comes from the file name, and account and amount from the page; the package holds
        // only this page's bytes.
        return packageFactory.createInternationalFundsTransfer(date, amount, matcher.group("client"),
                accountNo, Collections.singletonList(new FileEntry(nameBuilder.toString(), toByteArray(page))));
    }

    protected boolean isInternationalFundsTransfer(PDDocument page, int seqNo) {
        return find(page, INTERNATIONAL_FUNDS_TRANSFER_PATTERN).isPresent();
    }

    protected LocalDate extractDate(PDDocument page, int seqNo) {
        return buildDate(find(page, DATE_PATTERN)
                .orElseThrow(() -> new IllegalArgumentException(messages.formatMessage("ru.elroro.ecm.eademo.service.upload", "Upload.unableExtractDate", seqNo))));
    }

    protected String extractAccountNo(PDDocument page, int seqNo) {
        // Builds the search region from the anchor's rectangle: same x and y, a fixed width of 300
        // and four times the anchor's height. An anchor 10 high gives a 300 by 40 region, and page
        // index 0 is passed to find.
        UnaryOperator<Rectangle2D> transformer = r -> new Rectangle2D.Double(r.getX(), r.getY(), 300, 4 * r.getHeight());
        return find(page, 0, ACCOUNT_ANCHOR, ACCOUNT_PATTERN, transformer)
                .orElseThrow(() -> new IllegalArgumentException(messages.formatMessage("ru.elroro.ecm.eademo.service.upload", "Upload.unableExtractAccount", seqNo)))
                .group("accountno");
    }

    protected String extractReference(PDDocument page, int seqNo) {
        return find(page, REFERENCE_PATTERN).orElseThrow(() -> new IllegalArgumentException(messages.formatMessage("ru.elroro.ecm.eademo.service.upload", "Upload.unableExtractReference", seqNo))).group("ref");
    }

    /**
     * Uses the same region shape as extractAccountNo; commas and whitespace are stripped, so
     * 1,234.56 parses to 1234.56.
     */
    protected BigDecimal extractAmount(PDDocument page, int seqNo) {
        UnaryOperator<Rectangle2D> transformer = r -> new Rectangle2D.Double(r.getX(), r.getY(), 300, 4 * r.getHeight());
        return new BigDecimal(find(page, 0, AMOUNT_ANCHOR, AMOUNT_PATTERN, transformer)
                .orElseThrow(() -> new IllegalArgumentException(messages.formatMessage("ru.elroro.ecm.eademo.service.upload", "Upload.unableExtractAmount", seqNo)))
                .group("amount").replaceAll("\\s|,", ""));
    }
}
