/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.web.gui.export;

import com.telsaria.cuba.core.entity.FileDescriptor;
import com.telsaria.cuba.core.global.FileLoader;
import com.telsaria.cuba.core.global.FileStorageException;
import com.telsaria.cuba.core.sys.FolderSettings;
import com.telsaria.cuba.gui.export.ExportDataProvider;
import com.telsaria.cuba.gui.export.ExportDisplay;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * The headless download: the content is saved as a file of its name in the folder of the setting
 * {@code cuba.export.dir} (default {@code ${java.io.tmpdir}/eademo/export}), and the file's path is printed.
 */
@Component(ExportDisplay.NAME)
@Scope("prototype")
public class WebExportDisplay implements ExportDisplay {
    private static final Logger log = LoggerFactory.getLogger(WebExportDisplay.class);

    @Inject
    private FileLoader fileLoader;

    private Path lastFile;

    @Override
    public void show(ExportDataProvider dataProvider, String resourceName) {
        try (InputStream content = dataProvider.provide()) {
            save(content, resourceName);
        } catch (IOException e) {
            throw new UncheckedIOException("Unable to export " + resourceName, e);
        }
    }

    @Override
    public void show(FileDescriptor fileDescriptor) {
        try (InputStream content = fileLoader.openStream(fileDescriptor)) {
            save(content, fileDescriptor.getName());
        } catch (FileStorageException e) {
            throw new IllegalStateException("Unable to read " + fileDescriptor.getName(), e);
        } catch (IOException e) {
            throw new UncheckedIOException("Unable to export " + fileDescriptor.getName(), e);
        }
    }

    /** The file the last export of this display was saved to, or null. */
    public Path getLastFile() {
        return lastFile;
    }

    private void save(InputStream content, String resourceName) throws IOException {
        Path folder = FolderSettings.folder("cuba.export.dir", "${java.io.tmpdir}/eademo/export");
        Files.createDirectories(folder);
        String fileName = Path.of(resourceName.replace('\\', '/')).getFileName().toString();
        Path file = folder.resolve(fileName);
        Files.copy(content, file, StandardCopyOption.REPLACE_EXISTING);
        lastFile = file.toAbsolutePath();
        log.info("Exported {}", lastFile);
        System.out.println("Exported: " + lastFile);
    }
}
