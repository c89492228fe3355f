/*
 * Decides whether a file on disk can be handled, then turns it into upload packages stored in one
 * transaction. canProcess filters by file attributes and an optional extension list. process wraps
 * doProcess, logging start and finish and turning any non-Error failure into a false result.
 * doProcess takes the packages from the subclass's extractData(Path), appends a package holding
 * the original file's bytes, creates them all inside a transaction and deletes the source file
 * only after the commit.
 */
package ru.elroro.ecm.eademo.service.upload.processors;

import com.telsaria.cuba.core.Persistence;
import com.telsaria.cuba.core.Transaction;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.elroro.ecm.eademo.service.upload.FileEntry;
import ru.elroro.ecm.eademo.service.upload.FileExtractorFactory;
import ru.elroro.ecm.eademo.service.upload.PackageCreator;
import ru.elroro.ecm.eademo.service.upload.UploadFileExtractor;
import ru.elroro.ecm.eademo.service.upload.UploadFileProcessor;
import ru.elroro.ecm.eademo.service.upload.UploadPackage;
import ru.elroro.ecm.eademo.service.upload.UploadPackageFactory;
import ru.elroro.ecm.eademo.utils.ClassUtils;

public abstract class AbstractFileProcessor<T> implements UploadFileProcessor<T> {
    private static final Logger log = LoggerFactory.getLogger(AbstractFileProcessor.class);

    /**
     * Resolved once in the constructor; extractData(List) runs each extractor in list order.
     */
    private final List<UploadFileExtractor<T>> extractors;

    @Inject
    protected Persistence persistence;
    @Inject
    protected PackageCreator packageCreator;
    @Inject
    protected UploadPackageFactory uploadPackageFactory;

    public AbstractFileProcessor(FileExtractorFactory extractorFactory) {
        // Calls the overridable getDataType while the subclass is still being constructed; this
        // works because getDataType reads only the runtime class, not subclass fields.
        this.extractors = extractorFactory.getExtractors(getDataType());
    }

    @Override
    public Class<T> getDataType() {
        // Asks ClassUtils for type argument 0 of UploadFileProcessor as bound by the runtime
        // class, so each concrete subclass gets extractors for its own T.
        return ClassUtils.getTypeParameter(getClass(), UploadFileProcessor.class, 0);
    }

    @Override
    public boolean canProcess(Path path) {
        try {
            if (!Files.isRegularFile(path)) {
                log.debug("File {} is not a regular file", path);
                return false;
            }
            if (!Files.isReadable(path)) {
                log.debug("File {} is not readable", path);
                return false;
            }
            // Zero-length files are rejected before extensions are considered.
            if (Files.size(path) <= 0) {
                log.debug("File {} is empty", path);
                return false;
            }
            List<String> extensions = getSupportedExtensions();
            // An empty or null list accepts any extension; subclasses override
            // getSupportedExtensions to restrict it.
            if (CollectionUtils.isEmpty(extensions)) {
                return true;
            }
            boolean hasRequiredExtension = extensions.stream()
                    .anyMatch(ext -> StringUtils.endsWithIgnoreCase(path.toString(), "." + ext));
            if (hasRequiredExtension) {
                return true;
            }
            log.debug("File {} does not have one of required extensions {}", path, extensions);
            return false;
        } catch (IOException ex) {
            log.error("Failed to check file {}", path, ex);
            return false;
        }
    }

    protected List<String> getSupportedExtensions() {
        return Collections.emptyList();
    }

    @Override
    public boolean process(Path path) {
        boolean success = false;
        try {
            log.info("Start processing file {}", path);
            doProcess(path);
            success = true;
        } catch (Error error) {
            log.error("Failed to process file {}", path, error);
            throw error;
        } catch (Throwable ex) {
            log.error("Failed to process file {}", path, ex);
        } finally {
            log.info("Finish processing file {}, success: {}", path, success);
        }
        return success;
    }

    protected void doProcess(Path path) throws IOException {
        List<UploadPackage> data = extractData(path);
        try (Transaction transaction = persistence.createTransaction()) {
            try (InputStream inputStream = toInputStream(path)) {
                // Adds to the list returned by extractData, so implementations must return a
                // modifiable list.
                data.add(uploadPackageFactory.createZip(
                        Collections.singletonList(new FileEntry(path.getFileName().toString(), IOUtils.toByteArray(inputStream))),
                        null
                ));
            }
            packageCreator.createPackages(data);
            transaction.commit();
        }
        // Reached only after commit returns; any exception before this point leaves the file in
        // place.
        deleteFile(path);
    }

    private void deleteFile(Path path) {
        try {
            if (!Files.deleteIfExists(path)) {
                log.error("Failed to delete file {}", path);
            }
        } catch (IOException ex) {
            log.error("Failed to delete file {}", path, ex);
        }
    }

    protected abstract List<UploadPackage> extractData(Path path);

    @SuppressWarnings("WeakerAccess")
    protected InputStream toInputStream(Path path) throws IOException {
        return new BufferedInputStream(Files.newInputStream(path));
    }

    /**
     * Each extractor receives the full entry list, and the results are concatenated in extractor
     * order with null items dropped.
     */
    protected List<T> extractData(List<FileEntry> entries) {
        return extractors.stream()
                .map(e -> e.extract(entries))
                .flatMap(Collection::stream)
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
    }
}
