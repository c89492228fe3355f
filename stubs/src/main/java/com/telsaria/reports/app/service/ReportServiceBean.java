/* Stand-in for the platform's report add-on: the add-on is a renderer and is not rebuilt. */
package com.telsaria.reports.app.service;

import com.telsaria.chile.core.model.Instance;
import com.telsaria.chile.core.model.MetaClass;
import com.telsaria.chile.core.model.MetaProperty;
import com.telsaria.cuba.core.sys.FolderSettings;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.codec.digest.DigestUtils;
import org.springframework.stereotype.Component;

/**
 * Keeps imported template archives as files in the folder named by the setting reports.dir (by default
 * {@code ${java.io.tmpdir}/eademo/reports}), one file per archive content ({@code report-<sha1>.zip}), so
 * that importing the same archive again keeps one copy. Printing writes a plain text document of the
 * entity's attributes, one {@code name: value} line each; templates are not rendered.
 */
@Component(ReportService.NAME)
public class ReportServiceBean implements ReportService {
    public static final String DIR_PROPERTY = "reports.dir";
    public static final String DEFAULT_DIR = "${java.io.tmpdir}/eademo/reports";

    @Override
    public Collection<String> importReports(byte[] zipBytes) {
        List<String> entries = entriesOf(zipBytes);
        if (entries.isEmpty()) {
            throw new IllegalArgumentException("Not a report archive: no ZIP entries");
        }
        Path folder = FolderSettings.folder(DIR_PROPERTY, DEFAULT_DIR);
        Path file = folder.resolve("report-" + DigestUtils.sha1Hex(zipBytes) + ".zip");
        try {
            Files.createDirectories(folder);
            Path temp = Files.createTempFile(folder, "import", ".tmp");
            Files.write(temp, zipBytes);
            Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot keep the report archive in " + folder, e);
        }
        return entries;
    }

    @Override
    public byte[] printEntity(Instance entity) {
        if (entity == null) {
            throw new IllegalArgumentException("Nothing to print");
        }
        MetaClass metaClass = entity.getMetaClass();
        StringBuilder text = new StringBuilder();
        text.append(metaClass.getName()).append(": ").append(entity.getInstanceName()).append(System.lineSeparator());
        for (MetaProperty property : metaClass.getProperties()) {
            Object value;
            try {
                value = entity.getValue(property.getName());
            } catch (RuntimeException e) {
                value = "(" + e.getClass().getSimpleName() + ")";
            }
            if (value instanceof Instance) {
                value = ((Instance) value).getInstanceName();
            } else if (value instanceof Collection) {
                List<String> names = new ArrayList<>();
                for (Object item : (Collection<?>) value) {
                    names.add(item instanceof Instance ? ((Instance) item).getInstanceName() : String.valueOf(item));
                }
                value = names;
            }
            text.append(property.getName()).append(": ").append(value == null ? "" : value).append(System.lineSeparator());
        }
        return text.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static List<String> entriesOf(byte[] zipBytes) {
        List<String> entries = new ArrayList<>();
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(zipBytes))) {
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                entries.add(entry.getName());
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("Not a report archive: " + e.getMessage(), e);
        }
        return entries;
    }
}
