/*
 * Turns each page of advice files named day.month.year_client_accountcode_Advices.pdf into an
 * upload package. doExtract first drops files whose account code is in the configured RUB account
 * code list. It then passes each remaining file to the per-file doExtract overload and keeps only
 * the non-null packages. For each page, doExtractPage checks the full file name and classifies the
 * page by its title. Only credit advices that show a credited amount produce a package; debit,
 * conversion approval and deposit pages return null.
 */
package ru.elroro.ecm.eademo.service.upload.extractors.pdf;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.springframework.stereotype.Component;

import ru.elroro.ecm.eademo.service.DocPackageService;
import ru.elroro.ecm.eademo.service.upload.AdviseType;
import ru.elroro.ecm.eademo.service.upload.FileEntry;
import ru.elroro.ecm.eademo.service.upload.UploadPackage;

/**
 * Обработчик Advices
 *
 */
@Component
public class AdvicesPdfFileExtractor extends AbstractUploadPdfFileExtractor<UploadPackage> {

    /**
     * Source of mapped configuration codes; doExtract reads the comma-separated RUB account code
     * list from it on every call.
     */
    @Inject
    protected DocPackageService docPackageService;

    /**
     * Whole-name pattern; the groups client and accountcode are reused for the package, and the
     * date groups are not read in this class. Taken together, the accountcode alternatives accept
     * any run of one or more digits.
     */
    private final Pattern NAME_PATTERN = Pattern.compile("(?<day>3[01]|0?[1-9]|[12][0-9])\\.(?<month>1[0-2]|0?[1-9])\\.(?<year>[0-9]{4})_(?<client>\\d+)_(?<accountcode>(\\d{1,2}|\\d{3}|\\d{4,}))_(?<kind>Advices)\\.[Pp][Dd][Ff]$");

    /**
     * Title patterns used by extractAdviceType; \s* lets the title words be separated by any
     * whitespace or none, so joined or line-broken text still matches.
     */
    private final Pattern DEBIT_PATTERN = Pattern.compile("ДЕБЕТОВОЕ\\s*АВИЗО", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE | Pattern.MULTILINE);
    private final Pattern CREDIT_PATTERN = Pattern.compile("КРЕДИТОВОЕ\\s*АВИЗО", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE | Pattern.MULTILINE);
    private final Pattern OPERATION_APPROVAL_PATTERN = Pattern.compile("ПОДТВЕРЖДЕНИЕ\\s*КОНВЕРСИОННОЙ\\s*ОПЕРАЦИИ", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE | Pattern.MULTILINE);
    private final Pattern DEPOSIT_PLACEMENT_PATTERN = Pattern.compile("УВЕДОМЛЕНИЕ\\s*О\\s*РАЗМЕЩЕНИИ\\s*ДЕПОЗИТА", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE | Pattern.MULTILINE);
    /**
     * Bare word, so it also matches inside the deposit placement title; extractAdviceType checks
     * DEPOSIT_PLACEMENT_PATTERN first for that reason.
     */
    private final Pattern DEPOSIT_PATTERN = Pattern.compile("ДЕПОЗИТ", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE | Pattern.MULTILINE);

    /**
     * Day-first form with a four-digit year, tried before the month-first form below. That form
     * would also match the first eight characters of a dd.mm.yyyy date and read the day as the
     * month.
     */
    private final Pattern OPERATION_DATE_DDMMYYYY_PATTERN = Pattern.compile("ДАТА\\s*ОПЕРАЦИИ\\s*(:)?\\s*(?<day>3[01]|0?[1-9]|[12][0-9])[./](?<month>1[0-2]|0?[1-9])[./](?<year>[0-9]{4})", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE | Pattern.MULTILINE);
    /**
     * Month-first form whose year group holds only two digits, passed as is to buildDate.
     */
    private final Pattern OPERATION_DATE_MMDDYY_PATTERN = Pattern.compile("ДАТА\\s*ОПЕРАЦИИ\\s*(:)?\\s*(?<month>1[0-2]|0?[1-9])[./](?<day>3[01]|0?[1-9]|[12][0-9])[./](?<year>[0-9]{2})", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE | Pattern.MULTILINE);

    private final Pattern VALUATION_DATE_DDMMYYYY_PATTERN = Pattern.compile("ДАТА\\s*ВАЛЮТИРОВАНИЯ\\s*(:)?\\s*(?<day>3[01]|0?[1-9]|[12][0-9])[./](?<month>1[0-2]|0?[1-9])[./](?<year>[0-9]{4})", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE | Pattern.MULTILINE);
    private final Pattern VALUATION_DATE_MMDDYY_PATTERN = Pattern.compile("ДАТА\\s*ВАЛЮТИРОВАНИЯ\\s*(:)?\\s*(?<month>1[0-2]|0?[1-9])[./](?<day>3[01]|0?[1-9]|[12][0-9])[./](?<year>[0-9]{2})", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE | Pattern.MULTILINE);

    /**
     * Operation numbers are Latin letters and digits; with CASE_INSENSITIVE, lowercase letters
     * match too.
     */
    private final Pattern OPERATION_PATTERN = Pattern.compile("НОМЕР\\s*ОПЕРАЦИИ\\s*(:)?\\s*(?<number>[A-Z0-9]+)", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE | Pattern.MULTILINE);
    private final Pattern ACCOUNT_NUMBER_PATTERN = Pattern.compile("НОМЕР\\s*СЧЕТА\\s*(:)?\\s*(?<number>\\d+)", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE | Pattern.MULTILINE);
    /**
     * The optional three non-digit characters allow a currency code between the label and the
     * amount. The amount needs a dot and exactly two decimals, with commas as group separators,
     * e.g. 1,234.56.
     */
    private final Pattern CREDIT_AMOUNT_PATTERN = Pattern.compile("ЗАЧИСЛЕННАЯ\\s*СУММА\\s*(:)?\\s*([\\D]{3})?\\s*(?<amount>[0-9,]+\\.[0-9]{2})", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE | Pattern.MULTILINE);
    /**
     * Matches any two Cyrillic words followed by an amount, so it only tells whether the page has
     * some labeled amount, not which one.
     */
    private final Pattern COMMON_AMOUNT_PATTERN = Pattern.compile("\\s(?<name>[А-Я]+\\s*[А-Я]+)\\s*(:)?\\s*([\\D]{3})?\\s*(?<amount>[0-9,]+\\.[0-9]{2})", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE | Pattern.MULTILINE);
    private final Pattern DEBIT_AMOUNT_PATTERN = Pattern.compile("СУММА\\s*КОМИССИИ\\s*(:)?\\s*([\\D]{3})?\\s*(?<amount>[0-9,]+\\.[0-9]{2})", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE | Pattern.MULTILINE);


    @Override
    protected Pattern getNamePattern() {
        return NAME_PATTERN;
    }

    @Override
    protected List<UploadPackage> doExtract(List<FileEntry> entries) {
        // The mapped value is split on commas only, so each code is compared exactly as written,
        // including any surrounding spaces.
        List<String> rubAccountCodes = Arrays.asList(docPackageService.getCodeByMappingCode("common.RUBAccountCodes").split(","));

        // Each kept file goes through the per-file doExtract overload, whose collections are
        // flattened; nulls from skipped pages are removed so only real packages are returned.
        return entries.stream()
                .filter(e -> {
                    // Uses find rather than matches. The pattern has no ^ anchor, so a name with
                    // extra leading text passes this filter and is then rejected by the full match
                    // in doExtractPage.
                    Matcher m = getNamePattern().matcher(e.getName());
                    // Files whose account code is in the RUB list are skipped entirely; a name
                    // that fails the pattern is also skipped here instead of raising an error.
                    return m.find() && !rubAccountCodes.contains(m.group("accountcode"));
                })
                .map(this::doExtract)
                .flatMap(Collection::stream)
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
    }

    @Override
    protected UploadPackage doExtractPage(String name, PDDocument page, int seqNo) {
        Matcher matcher = NAME_PATTERN.matcher(name);
        // A full match is required; client and accountcode for the package are read from this
        // matcher.
        if (!matcher.matches())
            throw new IllegalArgumentException(messages.formatMessage("ru.elroro.ecm.eademo.service.upload", "Upload.notMatchNamePattern", name));
        // extractAdviceType throws when no known title is on the page, so an unrecognized page
        // raises rather than returning null.
        AdviseType adviseType = extractAdviceType(page, seqNo);
        // The operation number is read for every type, so a debit or deposit page without one also
        // raises, even though it would produce no package.
        String operationNumber = extractOperation(page, seqNo);

        StringBuilder nameBuilder = new StringBuilder();
        switch (adviseType) {
            case CREDIT: {
                // Null means the page has a labeled amount but none labeled as the credited
                // amount; such a credit page yields no package.
                BigDecimal amount = extractCreditAmount(page, seqNo);
                if (null == amount)
                    return null;
                LocalDate date = extractOperationDate(page, seqNo, matcher);
                // With operation number A1, the stored file name becomes <yyyyMMdd of the
                // operation date>_A1_ipr.pdf.
                nameBuilder.append(date.format(DateTimeFormatter.ofPattern("yyyyMMdd")));
                nameBuilder.append("_").append(operationNumber);
                //Для кредита добавляем приставку _ipr, для дебета _opc
                if (AdviseType.CREDIT == adviseType) {
                    nameBuilder.append("_ipr");
                } else {
                    nameBuilder.append("_opc");
                }
                nameBuilder.append(".pdf");
                // Client and account code come from the file name, the date and amount from the
                // page; the package holds only this page's bytes.
                return packageFactory.createAdvice(adviseType, date, amount, matcher.group("client"),
                        matcher.group("accountcode"), Collections.singletonList(new FileEntry(nameBuilder.toString(),
                                toByteArray(page))));
            }
            case DEBIT: {
                //Дебетовые авизо пакетов не создают
                return null;
            }
            case OPERATION_APPROVAL:
            case DEPOSIT_PLACEMENT:
            case DEPOSIT_UNKNOWN:
                //Подтверждения операций и депозитные уведомления пропускаются
                return null;
        }
        // Reached only for an AdviseType constant that no case above handles.
        throw new IllegalStateException(messages.formatMessage("ru.elroro.ecm.eademo.service.upload", "Upload.unknownAdvice", adviseType));
    }

    /**
     * Tries the day-first four-digit form, then the month-first two-digit form, and throws with
     * the page's seqNo if neither matches.
     */
    protected LocalDate extractOperationDate(PDDocument page, int seqNo, Matcher namePatternMatcher) {
        Optional<Matcher> dateMatcher = find(page, OPERATION_DATE_DDMMYYYY_PATTERN);
        if (!dateMatcher.isPresent()) {
            dateMatcher = find(page, OPERATION_DATE_MMDDYY_PATTERN);
        }
        return buildDate(dateMatcher.orElseThrow(() ->
                new IllegalArgumentException(messages.formatMessage("ru.elroro.ecm.eademo.service.upload", "Upload.unableExtractOperationDate", seqNo)))
        );
    }

    /**
     * Same two-step lookup as extractOperationDate, applied to the valuation date label.
     */
    protected LocalDate extractValuationDate(PDDocument page, int seqNo, Matcher namePatternMatcher) {
        Optional<Matcher> dateMatcher = find(page, VALUATION_DATE_DDMMYYYY_PATTERN);
        if (!dateMatcher.isPresent()) {
            dateMatcher = find(page, VALUATION_DATE_MMDDYY_PATTERN);
        }
        return buildDate(dateMatcher.orElseThrow(() ->
                new IllegalArgumentException(messages.formatMessage("ru.elroro.ecm.eademo.service.upload", "Upload.unableExtractValuationDate", seqNo)))
        );
    }

    protected String extractOperation(PDDocument page, int seqNo) {
        return find(page, OPERATION_PATTERN)
                .orElseThrow(() ->
                        new IllegalArgumentException(messages.formatMessage("ru.elroro.ecm.eademo.service.upload", "Upload.unableExtractOperationNumber", seqNo)))
                .group("number");
    }

    /**
     * Order settles pages with several titles: the first match wins, credit before debit, and
     * placement before the bare deposit word.
     */
    protected AdviseType extractAdviceType(PDDocument page, int seqNo) {
        if (find(page, CREDIT_PATTERN).isPresent()) {
            return AdviseType.CREDIT;
        } else if (find(page, DEBIT_PATTERN).isPresent()) {
            return AdviseType.DEBIT;
        } else if (find(page, OPERATION_APPROVAL_PATTERN).isPresent()) {
            return AdviseType.OPERATION_APPROVAL;
        } else if (find(page, DEPOSIT_PLACEMENT_PATTERN).isPresent()) {
            return AdviseType.DEPOSIT_PLACEMENT;
        } else if (find(page, DEPOSIT_PATTERN).isPresent()) {
            return AdviseType.DEPOSIT_UNKNOWN;
        }
        throw new IllegalArgumentException(messages.formatMessage("ru.elroro.ecm.eademo.service.upload", "Upload.unableDetermineAdvice", seqNo));
    }

    /**
     * Reads the commission amount and strips commas and whitespace, so 1,234.56 becomes 1234.56;
     * throws if the label is absent.
     */
    protected BigDecimal extractDebitAmount(PDDocument page, int seqNo) {
        return new BigDecimal(find(page, DEBIT_AMOUNT_PATTERN)
                .orElseThrow(() ->
                        new IllegalArgumentException(messages.formatMessage("ru.elroro.ecm.eademo.service.upload", "Upload.unableExtractAmount", seqNo)))
                .group("amount").replaceAll(",|\\s", ""));
    }

    /**
     * Throws when the page has no labeled amount at all. Returns null when amounts exist but none
     * is the credited amount; otherwise parses it with commas removed, e.g. 1,234.56 to 1234.56.
     */
    protected BigDecimal extractCreditAmount(PDDocument page, int seqNo) {
        if (!find(page, COMMON_AMOUNT_PATTERN).isPresent())
            throw new IllegalArgumentException(messages.formatMessage("ru.elroro.ecm.eademo.service.upload", "Upload.unableExtractAmount", seqNo));
        Optional<Matcher> optional = find(page, CREDIT_AMOUNT_PATTERN);
        return optional.isPresent()
                ? new BigDecimal(optional.get().group("amount").replaceAll(",|\\s", ""))
                : null;
    }

    /**
     * Returns the digits after the account number label as a string, so leading zeros are kept;
     * throws if the label is absent.
     */
    protected String extractAccountNumber(PDDocument page, int seqNo) {
        return find(page, ACCOUNT_NUMBER_PATTERN)
                .orElseThrow(() -> new IllegalArgumentException(messages.formatMessage("ru.elroro.ecm.eademo.service.upload", "Upload.unableExtractAccount", seqNo)))
                .group("number");
    }


}
