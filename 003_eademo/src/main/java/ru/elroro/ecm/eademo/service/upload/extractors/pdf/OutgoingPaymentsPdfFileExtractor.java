/*
 * Turns one page of an uploaded PDF into an upload package, provided the file name matches the
 * outgoing-payments naming scheme. doExtractPage first validates the name, then picks a branch by
 * which heading pattern the page text contains. Each branch reads the date, number and amount from
 * the page, builds a new file name and hands the page bytes to the inherited package factory. The
 * client and account code come from the file name, while the package date comes from the page
 * content.
 */
package ru.elroro.ecm.eademo.service.upload.extractors.pdf;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.springframework.stereotype.Component;

import ru.elroro.ecm.eademo.service.upload.FileEntry;
import ru.elroro.ecm.eademo.service.upload.UploadPackage;

@Component
public class OutgoingPaymentsPdfFileExtractor extends AbstractForm0401060Extractor<UploadPackage> {

    /**
     * Whole-name pattern: for example "5.3.2020_12345_001_Outgoing_Payments.pdf" yields day 5,
     * month 3, year 2020, client 12345 and account code 001; the account code must be literally
     * 001, and the extension may be in any letter case.
     */
    private final Pattern NAME_PATTERN = Pattern.compile("(?<day>3[01]|0?[1-9]|[12][0-9])\\.(?<month>1[0-2]|0?[1-9])\\.(?<year>[0-9]{4})_" +
            "(?<client>\\d+)_(?<accountcode>001)_(?<kind>Outgoing_Payments)\\.[Pp][Dd][Ff]$");

    /**
     * Finds the cash-order heading in any letter case, with an optional number sign, and captures
     * the digits that follow as the number group.
     */
    protected final Pattern CASH_ORDER_NUMBER_PATTERN =
            Pattern.compile(
                    "ИНКАССОВОЕ\\s*ПОРУЧЕНИЕ\\s*[N,№]?\\s*(?<number>\\d+)", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE | Pattern.MULTILINE
            );

    @Override
    protected Pattern getNamePattern() {
        return NAME_PATTERN;
    }

    /**
     * Извлекает пакет из страницы платежного или инкассового поручения.
     * Для остальных страниц бросает исключение
     */
    @Override
    protected UploadPackage doExtractPage(String name, PDDocument page, int seqNo) {
        // The name is checked before the page text, so a misnamed file fails with the name error
        // whatever the page contains.
        final Matcher matcher = NAME_PATTERN.matcher(name);

        if (!matcher.matches())
            throw new IllegalArgumentException(messages.formatMessage(
                    "ru.elroro.ecm.eademo.service.upload", "Upload.notMatchNamePattern", name));

        // The inherited payment-order pattern is tested first, so a page whose text matches both
        // patterns is handled as an outgoing payment.
        if (find(page, ORDER_NUMBER_PATTERN).isPresent()) {
            return extractOutgoingPayment(page, seqNo, matcher);
        }

        if (find(page, CASH_ORDER_NUMBER_PATTERN).isPresent()) {
            return extractCashOrder(page, seqNo, matcher);
        }

        throw new IllegalArgumentException(messages.formatMessage(
                "ru.elroro.ecm.eademo.service.upload", "Upload.unsupportedOrderType", seqNo));
    }

    /**
     * Возвращает номер инкассового поручения
     */
    protected String extractCashOrderNumber(PDDocument page, int seqNo){
        // Throws with the page sequence number when the heading is absent, so the error points at
        // the failing page.
        return find(page, CASH_ORDER_NUMBER_PATTERN)
                .orElseThrow(() ->
                        new IllegalArgumentException(
                                messages.formatMessage("ru.elroro.ecm.eademo.service.upload",
                                        "Upload.unableExtractOrder", seqNo))
                ).group("number");
    }


    private UploadPackage extractOutgoingPayment(PDDocument page, int seqNo, Matcher matcher) {
        final LocalDate date = extractDate(page, seqNo);
        final String orderNumber = extractOrderNumber(page, seqNo);
        final BigDecimal amount = extractAmount(page, seqNo);

        StringBuilder nameBuilder = new StringBuilder();
        // For a page dated 2020-03-05 with order 42, this yields "20200305_42_opr.pdf".
        nameBuilder.append(date.format(DateTimeFormatter.ofPattern("yyyyMMdd")));
        nameBuilder.append("_").append(orderNumber);
        nameBuilder.append("_opr.pdf");

        return packageFactory.createOutgoing(
                date,
                amount,
                matcher.group("client"),
                matcher.group("accountcode"),
                Collections.singletonList(new FileEntry(nameBuilder.toString(), toByteArray(page)))
        );
    }

    private UploadPackage extractCashOrder(PDDocument page, int seqNo, Matcher matcher) {
        final LocalDate date = extractDate(page, seqNo);
        final String orderNumber = extractCashOrderNumber(page, seqNo);
        final BigDecimal amount = extractAmount(page, seqNo);
        final String inn = extractINN(page, seqNo);

        StringBuilder nameBuilder = new StringBuilder();
        // Puts the INN between the order number and the suffix, e.g. "20200305_42_123_oir.pdf" for
        // INN 123.
        nameBuilder.append(date.format(DateTimeFormatter.ofPattern("yyyyMMdd")));
        nameBuilder.append("_").append(orderNumber);
        nameBuilder.append("_").append(inn);
        nameBuilder.append("_oir.pdf");

        return packageFactory.createCashOrder(
                date,
                amount,
                matcher.group("client"),
                matcher.group("accountcode"),
                Collections.singletonList(new FileEntry(nameBuilder.toString(), toByteArray(page)))
        );

    }
}
