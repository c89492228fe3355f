/*
 * Handles uploaded ZIP archives. A file is accepted only if it ends in .zip and its leading bytes
 * are detected as ZIP; an unreadable one is moved to the configured broken-archive folder. For a
 * file on disk, the inherited flow reads every non-directory entry into a FileEntry and passes the
 * list to the extractors. extractData(FileDescriptor) does the same for a stored file and also
 * appends the archive itself. compressData goes the other way, packing stored files into a new
 * in-memory ZIP and renaming duplicate entry names.
 */
package ru.elroro.ecm.eademo.service.upload.processors.zip;

import com.telsaria.cuba.core.app.FileStorageService;
import com.telsaria.cuba.core.entity.FileDescriptor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.inject.Inject;

import lombok.SneakyThrows;
import org.apache.commons.compress.archivers.ArchiveEntry;
import org.apache.commons.compress.archivers.ArchiveInputStream;
import org.apache.commons.compress.archivers.ArchiveStreamFactory;
import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

import ru.elroro.ecm.eademo.config.EaDemoConfig;
import ru.elroro.ecm.eademo.service.upload.FileEntry;
import ru.elroro.ecm.eademo.service.upload.FileExtractorFactory;
import ru.elroro.ecm.eademo.service.upload.UploadPackage;
import ru.elroro.ecm.eademo.service.upload.processors.AbstractFileProcessor;

@Component
public class ZipFileProcessor extends AbstractFileProcessor<UploadPackage> {
    private static final Logger log = LoggerFactory.getLogger(ZipFileProcessor.class);

    @Inject
    private EaDemoConfig config;

    @Inject
    private FileStorageService fileStorageService;

    private final ArchiveStreamFactory archiveStreamFactory = new ArchiveStreamFactory();

    public ZipFileProcessor(FileExtractorFactory extractorFactory) {
        super(extractorFactory);
    }

    @Override
    public boolean canProcess(Path path) {
        // The base checks run first, so detection only opens regular, readable, non-empty .zip
        // files.
        if (!super.canProcess(path)) {
            return false;
        }
        try (InputStream in = toInputStream(path)) {
            // Detection reads the leading bytes, so a file named .zip in another archive format
            // returns false without being moved; one in no known format throws and is moved below.
            return ArchiveStreamFactory.ZIP.equals(ArchiveStreamFactory.detect(in));
        } catch (Throwable ex) {
            log.error("Failed to open zip file {}", path, ex);
            moveBrokenZip(path);
            return false;
        }
    }

    /**
     * Возвращает UploadPackage для всех файлов zip-архива из FileDescriptor, включая сам архив
     */
    public List<UploadPackage> extractData(FileDescriptor fileDescriptor) {
        try {
            byte[] bytes = fileStorageService.loadFile(fileDescriptor);
            ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
            // ByteArrayInputStream supports mark and reset, which detect needs to peek at the
            // signature and rewind, so bis is back at its start when the entries are read.
            if (!ArchiveStreamFactory.ZIP.equals(ArchiveStreamFactory.detect(bis)))
                throw new RuntimeException("It's not zip-file: " + fileDescriptor.getName());

            // распаковываем архив
            List<UploadPackage> result = extractData(getFileEntries(bis));
            // добавляем сам архив
            result.add(uploadPackageFactory.createZip(
                    Collections.singletonList(new FileEntry(fileDescriptor.getName(), bytes)),
                    null
            ));

            return result;
        } catch (Throwable e) {
            throw new RuntimeException("Failed to open zip file: " + fileDescriptor.getName());
        }
    }

    public ByteArrayOutputStream compressData(List<FileDescriptor> fileDescriptors) {

        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ZipOutputStream zos = new ZipOutputStream(bos);

            HashSet<String> fileNames = new HashSet<>();
            try {
                fileDescriptors.forEach(fileDescriptor -> {
                    String fileName;
                    try {
                        fileName = fileDescriptor.getName();

                        // The counter restarts at 1 for each file: three files named "a.pdf"
                        // become entries "a.pdf", "a (1).pdf" and "a (2).pdf", and a name without
                        // a dot such as "readme" becomes "readme (1)".
                        int i = 1;
                        if (fileNames.contains(fileName)) {
                            int extensionStart = fileName.lastIndexOf(".");
                            String name = extensionStart < 0 ? fileName : fileName.substring(0, extensionStart);
                            String extension = extensionStart < 0 ? "" : fileName.substring(extensionStart);
                            // подбираем свободное имя вида "имя (N).расширение"
                            while (fileNames.contains(fileName)) {
                                fileName = String.format("%s (%d)%s", name, i, extension);

                                i++;
                            }
                        }

                        // Records the final name so that later duplicates are numbered past it.
                        fileNames.add(fileName);
                        ZipEntry entry = new ZipEntry(fileName);
                        zos.putNextEntry(entry);

                        byte[] bytes = fileStorageService.loadFile(fileDescriptor);
                        zos.write(bytes);

                        zos.closeEntry();
                    } catch (Exception ex) {
                        // A storage or write failure for one file stops the whole loop and is
                        // wrapped again by the outer catch.
                        throw new RuntimeException("File storage exception: " + ex);
                    }
                });
            } finally {
                // Closing writes the archive's closing records into bos, so the returned buffer
                // holds a complete archive only after this runs.
                zos.close();
            }

            return bos;
        } catch (Exception e) {
            throw new RuntimeException("Failed to compress data to zip file: " + e);

        }
    }

    private void moveBrokenZip(Path path) {
        try {
            // Keeps the file name and replaces any file of the same name already in the folder; a
            // failed move is only logged, and the file stays where it was.
            Files.move(
                    path,
                    Paths.get(config.getBrokenArchiveFolder(), path.getFileName().toString()),
                    StandardCopyOption.REPLACE_EXISTING
            );
        } catch (IOException e) {
            log.error("Failed to move broken zip file {}", path, e);
        }
    }

    @Override
    protected List<String> getSupportedExtensions() {
        return Collections.singletonList("zip");
    }

    @Override
    protected List<UploadPackage> extractData(Path path) {
        return extractData(getFileEntries(path));
    }

    @SneakyThrows
    private List<FileEntry> getFileEntries(Path path) {
        // toInputStream wraps the file in a BufferedInputStream, which supports the mark and reset
        // that createArchiveInputStream needs to detect the format.
        return getFileEntries(toInputStream(path));
    }

    @SneakyThrows
    private List<FileEntry> getFileEntries(InputStream is) {
        List<FileEntry> result = new ArrayList<>();
        try (ArchiveInputStream stream = archiveStreamFactory.createArchiveInputStream(is)) {
            ArchiveEntry entry;
            while ((entry = stream.getNextEntry()) != null) {
                // Directory entries carry no content and are skipped; other entries keep their
                // full path inside the archive as their name.
                if (entry.isDirectory()) {
                    continue;
                }
                // Reads only up to the end of the current entry, because the archive stream
                // reports end of data at each entry boundary.
                result.add(new FileEntry(entry.getName(), IOUtils.toByteArray(stream)));
            }
        }
        return result;
    }
}
