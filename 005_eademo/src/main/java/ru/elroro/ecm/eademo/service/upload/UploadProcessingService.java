/*
 * Service contract with a registry name, three status strings and a string-returning process
 * method.
 */
package ru.elroro.ecm.eademo.service.upload;

public interface UploadProcessingService {
    String NAME = "eademo_UploadProcessingService";

    String ERROR = "ERROR";
    String SUCCESS = "SUCCESS";
    String WARNING = "WARNING";

    String process();
}
