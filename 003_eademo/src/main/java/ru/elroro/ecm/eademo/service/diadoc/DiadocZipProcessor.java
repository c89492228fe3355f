/*
 * Unpacks ZIP archives held as byte arrays, decoding entry names with a charset that starts as
 * CP866 and can be replaced through the setter. One method returns the first file whose bare name
 * matches the title XML pattern. The other collects every PDF, drops the protocol PDF unless asked
 * to keep it, and appends the original archive as a last attachment. Both scan entries in archive
 * order, skip directories and strip folder paths with FilenameUtils.getName, and they log and
 * rethrow IOException as RuntimeException.
 */
package ru.elroro.ecm.eademo.service.diadoc;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.FilenameUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

import ru.elroro.ecm.eademo.service.upload.FileEntry;

@Component
public class DiadocZipProcessor {

    private static final Logger log = LoggerFactory.getLogger(DiadocZipProcessor.class);
    /**
     * Decodes entry names, so changing it affects both the pattern match and the protocol name
     * check on every later call.
     */
    private Charset zipCharset = Charset.forName("CP866");

    public static final String PROTOCOL_NAME = "Протокол.pdf";

    /**
     * Anchored at both ends, so find() must match the whole bare name: the fixed prefix, one or
     * more letters, digits, hyphens or underscores, then a lower-case .xml.
     */
    private static final Pattern TITLE_XML_NAME_PATTERN = Pattern.compile("^ON_NSCHFDOPPR_2BM[0-9a-zA-Z\\-_]+\\.xml$");

    /**
     * Returns the name and bytes of the first matching entry, or null when none matches, including
     * for an empty archive.
     */
    public FileEntry extractTilteXml(byte[] zip) {
        try (ZipInputStream zis = new ZipInputStream(new ByteArrayInputStream(zip), zipCharset)) {
            byte[] buffer = new byte[1024];

            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                if (entry.isDirectory()) {
                    continue;
                }

                Matcher m = TITLE_XML_NAME_PATTERN.matcher(FilenameUtils.getName(entry.getName()));
                if (m.find()) {
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();

                    int len;
                    // read returns -1 at the end of the current entry, so this copies exactly one
                    // entry's content.
                    while ((len = zis.read(buffer)) > 0) {
                        bos.write(buffer, 0, len);
                    }
                    return new FileEntry(FilenameUtils.getName(entry.getName()), bos.toByteArray());
                }
            }
            zis.closeEntry();
        } catch (IOException e) {
            log.error("Error while handling zip", e);
            throw new RuntimeException("Error while handling zip", e);
        }
        return null;
    }

    public List<FileEntry> preparePkgAttachments(byte[] zip, String zipName, boolean includeProtocol) {
        List<FileEntry> attachmentList = new ArrayList<>();
        try (ZipInputStream zis = new ZipInputStream(new ByteArrayInputStream(zip), zipCharset)) {
            byte[] buffer = new byte[1024];

            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                if (entry.isDirectory()) {
                    continue;
                }

                // Case-sensitive suffix test with no dot, so a.pdf passes and a.PDF does not.
                if (FilenameUtils.getName(entry.getName()).endsWith("pdf")) {
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    int len;
                    while ((len = zis.read(buffer)) > 0) {
                        bos.write(buffer, 0, len);
                    }
                    attachmentList.add(new FileEntry(FilenameUtils.getName(entry.getName()), bos.toByteArray()));
                }
            }

            zis.closeEntry();
        } catch (IOException e) {
            log.error("Error while handling zip", e);
            throw new RuntimeException("Error while handling zip", e);
        }

        // Exact comparison with the path-stripped name, so a protocol file inside a folder is
        // removed too.
        if (!includeProtocol) {
            attachmentList.removeIf(fileEntry -> fileEntry.getName().equals(PROTOCOL_NAME));
        }
        // The archive itself goes last in every call, named zipName plus .zip.
        attachmentList.add(new FileEntry(zipName + ".zip", zip));
        return attachmentList;
    }

    public void setZipCharset(Charset zipCharset) {
        this.zipCharset = zipCharset;
    }
}
