/*
 * Creates and persists one ContractType per upload row, taking name and code from the row and
 * optionally linking a parent found by code. Empty name or code cells become null rather than
 * errors. Any failure, including an unknown parent code, is rethrown as UploadException with the
 * original message and cause. process ignores its rootFolder, searchSubfolders and uploadInfo
 * arguments.
 */
package ru.elroro.ecm.eademo.service.filepackdownload.processors;

import com.telsaria.cuba.core.Persistence;
import com.telsaria.cuba.core.global.Metadata;

import java.util.Map;

import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

import ru.elroro.ecm.eademo.entity.ContractType;
import ru.elroro.ecm.eademo.service.filepackdownload.IUploadInfo;
import ru.elroro.ecm.eademo.service.filepackdownload.IUploadProcessor;
import ru.elroro.ecm.eademo.service.filepackdownload.UploadException;
import ru.elroro.ecm.eademo.service.filepackdownload.UploadUtils;

@Component
public class ContractTypeProcessor implements IUploadProcessor {

    @Inject
    Metadata metadata;
    @Inject
    Persistence persistence;
    @Inject
    AttributeCreator attributeCreator;

    @Override
    public IUploadInfo prepareUploadInfo(Map<String, String> attributes) {
        return null;
    }

    @Override
    public int process(Map<String, String> row, String rootFolder, boolean searchSubfolders, IUploadInfo uploadInfo) throws UploadException {
        try {
            ContractType contractType = metadata.create(ContractType.class);
            contractType.setName(UploadUtils.getNonRequiredField(row, "name"));
            contractType.setCode(UploadUtils.getNonRequiredField(row, "code"));
            // The parent cell is read raw and not trimmed; a blank one leaves the type without a
            // parent, while an unknown code throws inside getEntityByCode.
            String parentCode = row.get("parent");
            if (StringUtils.isNotEmpty(parentCode)) {
                contractType.setParent(attributeCreator.getEntityByCode(ContractType.class, parentCode));
            }
            persistence.getEntityManager().persist(contractType);
        } catch (Exception e) {
            throw new UploadException(e.getMessage(), e);
        }
        // Returns 1 for each row that reached persist without error.
        return 1;
    }
}
