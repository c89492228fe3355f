/*
 * Turns one row of upload attribute values into a single new Contractor entity and stores it
 * through the current entity manager. The caller passes a map from column names to strings. Only
 * "name" is read through the required-field helper; every other column goes through the
 * non-required one. No per-upload context is prepared, so the shared info argument and the folder
 * arguments play no part here. Any exception raised while building or storing is rewrapped as an
 * UploadException, and a successful call reports one created record.
 */
package ru.elroro.ecm.eademo.service.filepackdownload.processors;

import com.telsaria.cuba.core.Persistence;
import com.telsaria.cuba.core.global.Metadata;

import java.util.Map;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

import ru.elroro.ecm.eademo.entity.Contractor;
import ru.elroro.ecm.eademo.service.filepackdownload.IUploadInfo;
import ru.elroro.ecm.eademo.service.filepackdownload.IUploadProcessor;
import ru.elroro.ecm.eademo.service.filepackdownload.UploadException;
import ru.elroro.ecm.eademo.service.filepackdownload.UploadUtils;

@Component
public class ContractorProcessor implements IUploadProcessor {

    @Inject
    protected Metadata metadata;

    @Inject
    protected Persistence persistence;

    @Override
    public IUploadInfo prepareUploadInfo(Map<String, String> properties) {
        // Contractors need no shared lookup data, so callers receive null as the upload info.
        return null;
    }

    @Override
    public int process(Map<String, String> attributeValues, String folderName, boolean recursive, IUploadInfo uploaderInfo) throws UploadException {

        // Catching Exception broadly lets the processor raise a single checked failure type, and
        // the original exception stays attached as the cause.
        try {

            Contractor contractor = metadata.create(Contractor.class);

            contractor.setName(UploadUtils.getRequiredField(attributeValues, "name"));
            contractor.setInn(UploadUtils.getNonRequiredField(attributeValues, "inn"));
            contractor.setKpp(UploadUtils.getNonRequiredField(attributeValues, "kpp"));
            contractor.setOgrn(UploadUtils.getNonRequiredField(attributeValues, "ogrn"));

            contractor.setName_en(UploadUtils.getNonRequiredField(attributeValues, "name_en"));
            contractor.setName_full(UploadUtils.getNonRequiredField(attributeValues, "name_full"));
            contractor.setCountry(UploadUtils.getNonRequiredField(attributeValues, "country"));

            contractor.setIdDiadoc(UploadUtils.getNonRequiredField(attributeValues, "idDiadoc"));
            contractor.setRecipientCode(UploadUtils.getNonRequiredField(attributeValues, "recipientCode"));
            contractor.setSupplierCode(UploadUtils.getNonRequiredField(attributeValues, "supplierCode"));
            contractor.setCustomerCode(UploadUtils.getNonRequiredField(attributeValues, "customerCode"));

            // The entity is handed to the caller's entity manager, so it runs inside whatever
            // transaction the caller holds.
            persistence.getEntityManager().persist(contractor);
        } catch (Exception e) {
            throw new UploadException(e.getMessage(), e);
        }

        // Each call creates exactly one entity, so the count returned on success is 1.
        return 1;
    }

}
