package ru.elroro.ecm.eademo.service.upload.extractors;

import com.telsaria.cuba.core.global.Messages;

import java.time.LocalDate;
import java.util.regex.Matcher;

import javax.inject.Inject;

import ru.elroro.ecm.eademo.service.upload.UploadFileExtractor;
import ru.elroro.ecm.eademo.service.upload.UploadPackageFactory;
import ru.elroro.ecm.eademo.utils.ClassUtils;

/**
 * Base of the upload file extractors: holds the beans they share, reports the result type from the
 * type argument that the concrete subclass fixes, and builds dates from matched text.
 */
public abstract class AbstractUploadFileExtractor<T> implements UploadFileExtractor<T> {

    @Inject
    protected Messages messages;

    @Inject
    protected UploadPackageFactory packageFactory;

    @Override
    public Class<T> getResultType() {
        // Resolves T from the runtime subclass, so the subclass must fix T with a concrete type.
        return ClassUtils.getTypeParameter(getClass(), UploadFileExtractor.class, 0);
    }

    /**
     * Builds a date from the named groups "day", "month" and "year" of a successful match. A
     * two-digit year is read as 20yy, e.g. "03/05/24" matched month first gives 5 March 2024. An
     * impossible date, such as 31.02, throws DateTimeException.
     */
    protected LocalDate buildDate(Matcher matcher) {
        int day = Integer.parseInt(matcher.group("day"));
        int month = Integer.parseInt(matcher.group("month"));
        String yearText = matcher.group("year");
        int year = Integer.parseInt(yearText);
        if (yearText.length() == 2) {
            year += 2000;
        }
        return LocalDate.of(year, month, day);
    }
}
