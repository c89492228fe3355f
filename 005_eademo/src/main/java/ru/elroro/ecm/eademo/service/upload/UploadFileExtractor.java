/*
 * Contract that turns file entries into a list of typed results.
 */
package ru.elroro.ecm.eademo.service.upload;

import java.util.List;

public interface UploadFileExtractor<T> {
    List<T> extract(List<FileEntry> files);
    Class<T> getResultType();
}
