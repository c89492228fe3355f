/*
 * Contract for a handler that checks, then processes, a file by path.
 */
package ru.elroro.ecm.eademo.service.upload;

import java.nio.file.Path;

public interface UploadFileProcessor<T> {
    boolean canProcess(Path filePath);
    boolean process(Path filePath);
    Class<T> getDataType();
}
