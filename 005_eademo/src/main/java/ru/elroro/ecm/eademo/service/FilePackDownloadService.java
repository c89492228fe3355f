package ru.elroro.ecm.eademo.service;

import java.util.Map;

import ru.elroro.ecm.eademo.service.upload.FileEntry;

public interface FilePackDownloadService {
    /**
     * Bean name under which the service implementation is registered and looked up.
     */
    String NAME = "eademo_FilePackDownloadService";

    /**
     * @return карта сопоставления человеческого названия и MetaClass, который поддержан для загрузки сущности
     */
    Map<String, String> supportedEntitiesMap();

    /**
     * When realRun is false the call is a trial pass; batchSize sets how many records go per batch
     * and threadNumber tags the run.
     */
    FileEntry process(FileEntry fileEntry, String metaClassName, String filenameField,
                      boolean realRun, int batchSize, String threadNumber);
}
