/*
 * Per-entity row importer: prepareUploadInfo builds per-file state once, then process handles each
 * spreadsheet row.
 */
package ru.elroro.ecm.eademo.service.filepackdownload;

import java.util.Map;

public interface IUploadProcessor {

    IUploadInfo prepareUploadInfo(Map<String, String> params);

    int process(Map<String, String> attributeValues,
                String rootFolder,
                boolean deepSearch,
                IUploadInfo uploaderInfo) throws UploadException;
}
