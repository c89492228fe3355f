/*
 * Turns pages of files named day.month.year_client_001_Incoming_Payments.pdf into incoming payment
 * packages, using lookups inherited from AbstractForm0401060Extractor. Every page must carry an
 * order number. A page without one raises an error instead of returning null, as the advice and
 * FCY extractors do. For a matching page, the date, order number, amount and INN are read from the
 * page. The page is stored as yyyyMMdd_order_inn_ipr.pdf, with the client and the fixed account
 * code 001 taken from the file name.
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
public class IncomingPaymentsPdfFileExtractor extends AbstractForm0401060Extractor<UploadPackage>{

    /**
     * Anchored at both ends and fixed to account code 001, so the accountcode group passed to the
     * package is always 001.
     */
    private final Pattern NAME_PATTERN = Pattern.compile("^(?<day>3[01]|0?[1-9]|[12][0-9])\\.(?<month>1[0-2]|0?[1-9])\\.(?<year>[0-9]{4})_(?<client>\\d+)_(?<accountcode>001)_(?<kind>Incoming_Payments)\\.[Pp][Dd][Ff]$");

    @Override
    protected Pattern getNamePattern() {
        return NAME_PATTERN;
    }

    @Override
    protected UploadPackage doExtractPage(String name, PDDocument page, int seqNo) {
        Matcher matcher = NAME_PATTERN.matcher(name);
        if (!matcher.matches())
            throw new IllegalArgumentException(messages.formatMessage("ru.elroro.ecm.eademo.service.upload", "Upload.notMatchNamePattern", name));
        // The inherited ORDER_NUMBER_PATTERN is the only test that the page is a supported payment
        // order.
        if (find(page, ORDER_NUMBER_PATTERN).isPresent()) {
            return createIncomingPayment(page, seqNo, matcher);
        }
        throw new IllegalArgumentException(messages.formatMessage("ru.elroro.ecm.eademo.service.upload", "Upload.unsupportedOrderType", seqNo));
    }

    private UploadPackage createIncomingPayment(PDDocument page, int seqNo, Matcher matcher) {
        LocalDate date = extractDate(page, seqNo);
        String orderNumber = extractOrderNumber(page, seqNo);
        BigDecimal amount = extractAmount(page, seqNo);
        String inn = extractINN(page, seqNo);
        // For order 42 and INN 1234567890 the stored name becomes <yyyyMMdd of the
        // date>_42_1234567890_ipr.pdf.
        StringBuilder nameBuilder = new StringBuilder();
        nameBuilder.append(date.format(DateTimeFormatter.ofPattern("yyyyMMdd")));
        nameBuilder.append("_").append(orderNumber);
        nameBuilder.append("_").append(inn);
        nameBuilder.append("_ipr.pdf");
        return packageFactory.createIncoming(date, amount, matcher.group("client"), matcher.group("accountcode"),
                Collections.singletonList(new FileEntry(nameBuilder.toString(), toByteArray(page))));
    }

}
