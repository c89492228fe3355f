package ru.elroro.ecm.eademo.service.upload;

import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Hands out the extractor beans that produce a given result type. The extractors come in through
 * the constructor, so they are ready when a file processor asks for them in its own constructor.
 */
@Component("eademo_FileExtractorFactory")
public class FileExtractorFactory {
    private static final Logger log = LoggerFactory.getLogger(FileExtractorFactory.class);

    private final List<UploadFileExtractor<?>> extractors;

    public FileExtractorFactory(List<UploadFileExtractor<?>> extractors) {
        this.extractors = extractors;
    }

    /**
     * Returns the extractors whose result type is exactly the given class, in the order the
     * container supplied them.
     */
    @SuppressWarnings("unchecked")
    public <T> List<UploadFileExtractor<T>> getExtractors(Class<T> resultType) {
        List<UploadFileExtractor<T>> result = extractors.stream()
                .filter(e -> resultType.equals(e.getResultType()))
                .map(e -> (UploadFileExtractor<T>) e)
                .collect(Collectors.toList());
        log.debug("Extractors for {}: {}", resultType.getName(), result);
        return result;
    }
}
