/*
 * Creates one FixedAsset from an upload row with an optional name, an optional number and an
 * optional parent asset, then stores it. Unlike most processors here, neither field is read as
 * required, so a row with empty cells still produces an asset. The parent is resolved through
 * AttributeCreator.getFixedAsset from the raw parent value. Exceptions reach the caller as an
 * UploadException, and success reports one record.
 */
package ru.elroro.ecm.eademo.service.filepackdownload.processors;

import com.telsaria.cuba.core.Persistence;
import com.telsaria.cuba.core.global.Metadata;

import java.util.Map;

import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

import ru.elroro.ecm.eademo.entity.FixedAsset;
import ru.elroro.ecm.eademo.service.filepackdownload.IUploadInfo;
import ru.elroro.ecm.eademo.service.filepackdownload.IUploadProcessor;
import ru.elroro.ecm.eademo.service.filepackdownload.UploadException;
import ru.elroro.ecm.eademo.service.filepackdownload.UploadUtils;

@Component
public class FixedAssetProcessor implements IUploadProcessor {


    @Inject
    Metadata metadata;

    @Inject
    Persistence persistence;

    @Inject
    AttributeCreator attributeCreator;

    @Override
    public IUploadInfo prepareUploadInfo(Map<String, String> properties) {
        return null;
    }

    @Override
    public int process(Map<String, String> attributeValues, String folderName, boolean recursive, IUploadInfo uploaderInfo) throws UploadException {

        try {

            FixedAsset fixedAsset = metadata.create(FixedAsset.class);

            fixedAsset.setName(UploadUtils.getNonRequiredField(attributeValues, "name"));
            fixedAsset.setNum(UploadUtils.getNonRequiredField(attributeValues, "num"));

            String parent = attributeValues.get("parent");
            // Only a non-empty parent value triggers the lookup; otherwise the asset is stored
            // without a parent.
            if(StringUtils.isNotEmpty(parent)) {
                fixedAsset.setParent(attributeCreator.getFixedAsset(parent));
            }

            persistence.getEntityManager().persist(fixedAsset);

        } catch (Exception e) {
            // The cause is kept, so a failed parent lookup or persist can still be traced from the
            // UploadException.
            throw new UploadException(e.getMessage(), e);
        }

        return 1;
    }

}
