/*
 * Keeps a PackageAttachment's checksum matching its file. Before an insert or update, the listener
 * checks whether the file attribute is among the entity's dirty fields. If it is, the stored file
 * is loaded from file storage and its checksum, computed by FileUtils.getFileCheckSumBySHA1, is
 * written to the entity. Saves that do not touch the file keep the existing checksum.
 */
package ru.elroro.ecm.eademo.listener;

import com.telsaria.cuba.core.EntityManager;
import com.telsaria.cuba.core.Persistence;
import com.telsaria.cuba.core.app.filestorage.FileStorage;
import com.telsaria.cuba.core.entity.FileDescriptor;
import com.telsaria.cuba.core.global.FileStorageException;
import com.telsaria.cuba.core.listener.BeforeInsertEntityListener;
import com.telsaria.cuba.core.listener.BeforeUpdateEntityListener;

import java.util.Set;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

import ru.elroro.ecm.eademo.entity.PackageAttachment;
import ru.elroro.ecm.eademo.utils.FileUtils;

@Component(PackageAttachmentEntityListener.NAME)
public class PackageAttachmentEntityListener implements BeforeUpdateEntityListener<PackageAttachment>,
        BeforeInsertEntityListener<PackageAttachment> {
    public static final String NAME = "eademo_PackageAttachmentEntityListener";
    /**
     * Attribute name looked up in the dirty-field set. It must equal the entity's file attribute
     * name, or the checksum is never recomputed.
     */
    private static final String FILE = "file";

    @Inject
    protected Persistence persistence;
    @Inject
    protected FileStorage fileStorage;

    @Override
    public void onBeforeInsert(PackageAttachment entity, EntityManager entityManager) {
        Set<String> dirtyFields = persistence.getTools().getDirtyFields(entity);
        if (dirtyFields.contains(FILE)) {
            updateFileCheckSum(entity, entityManager);
        }
    }


    @Override
    public void onBeforeUpdate(PackageAttachment entity, EntityManager entityManager) {
        Set<String> dirtyFields = persistence.getTools().getDirtyFields(entity);
        if (dirtyFields.contains(FILE)) {
            updateFileCheckSum(entity, entityManager);
        }
    }



    /**
     * Setting the file to null also clears the checksum. Otherwise the whole file is read into
     * memory as one byte array before hashing. A storage failure is rethrown as an unchecked
     * exception and propagates out of the listener.
     */
    private void updateFileCheckSum(PackageAttachment entity, EntityManager entityManager) {
        if (entity.getFile() == null) {
            entity.setCheckSum(null);
            return;
        }

        FileDescriptor fileDescriptor = entity.getFile();
        try {
            byte[] bytes = fileStorage.loadFile(fileDescriptor);
            entity.setCheckSum(FileUtils.getFileCheckSumBySHA1(bytes));
        } catch (FileStorageException e) {
            throw new RuntimeException("FileStorage error", e);
        }
    }
}
