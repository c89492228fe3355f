/*
 * Stores one OperationType built from an upload row's name and code. Both are read as optional
 * fields, so even a row with neither column still persists an entity. Other processors in this
 * package resolve operation types by code through AttributeCreator, so the code column is what
 * links to these records. Each call reports one record.
 */
package ru.elroro.ecm.eademo.service.filepackdownload.processors;

import com.telsaria.cuba.core.Persistence;
import com.telsaria.cuba.core.global.Metadata;

import java.util.Map;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

import ru.elroro.ecm.eademo.entity.OperationType;
import ru.elroro.ecm.eademo.service.filepackdownload.IUploadInfo;
import ru.elroro.ecm.eademo.service.filepackdownload.IUploadProcessor;
import ru.elroro.ecm.eademo.service.filepackdownload.UploadException;
import ru.elroro.ecm.eademo.service.filepackdownload.UploadUtils;

@Component
public class OperationTypeProcessor implements IUploadProcessor {

    @Inject
    Metadata metadata;

    @Inject
    Persistence persistence;

    @Override
    public IUploadInfo prepareUploadInfo(Map<String, String> properties) {
        return null;
    }

    @Override
    public int process(Map<String, String> attributeValues, String folderName, boolean recursive, IUploadInfo uploaderInfo) throws UploadException {

        try {

            OperationType operationType = metadata.create(OperationType.class);

            operationType.setName(UploadUtils.getNonRequiredField(attributeValues, "name"));
            operationType.setCode(UploadUtils.getNonRequiredField(attributeValues, "code"));

            persistence.getEntityManager().persist(operationType);

        } catch (Exception e) {
            // Any failure, including one from persist, is rethrown as an UploadException with its
            // message and cause.
            throw new UploadException(e.getMessage(), e);
        }

        return 1;
    }

}
