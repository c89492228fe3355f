/*
 * Turns one uploaded record of attribute values into a new SignerType entity, stores it, and
 * reports one created object; any failure is rethrown as an UploadException.
 */
package ru.elroro.ecm.eademo.service.filepackdownload.processors;

import com.telsaria.cuba.core.Persistence;
import com.telsaria.cuba.core.global.Metadata;

import java.util.Map;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

import ru.elroro.ecm.eademo.entity.SignerType;
import ru.elroro.ecm.eademo.service.filepackdownload.IUploadInfo;
import ru.elroro.ecm.eademo.service.filepackdownload.IUploadProcessor;
import ru.elroro.ecm.eademo.service.filepackdownload.UploadException;
import ru.elroro.ecm.eademo.service.filepackdownload.UploadUtils;

@Component
public class SignerTypeProcessor implements IUploadProcessor {

    @Inject
    Metadata metadata;
    @Inject
    Persistence persistence;

    @Override
    public IUploadInfo prepareUploadInfo(Map<String, String> attributeValues) {
        // Builds no per-upload context, and process does not read its info argument.
        return null;
    }

    @Override
    public int process(Map<String, String> attributeValues, String rootFolder, boolean deepSearch, IUploadInfo info) throws UploadException {
        try {
            // Built through Metadata rather than a constructor so the framework initialises the
            // new entity instance before its fields are filled.
            SignerType signerType = metadata.create(SignerType.class);
            signerType.setName(UploadUtils.getNonRequiredField(attributeValues, "name"));
            signerType.setCode(UploadUtils.getNonRequiredField(attributeValues, "code"));
            // No transaction is opened or committed here, so the insert lands in whatever
            // transaction is active around this call.
            persistence.getEntityManager().persist(signerType);
            return 1;
        } catch (Exception e) {
            // Every failure, including one from persist, leaves as UploadException with the
            // original kept as its cause.
            throw new UploadException(e.getMessage(), e);
        }
    }
}
