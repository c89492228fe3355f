/*
 * Builds a document package with file attachments from one upload row and stores it as a model.
 * prepareUploadInfo runs for the whole upload and resolves default package type, operation type,
 * attachment type, initiator and department inside its own transaction. process works on a copy of
 * that shared info, so per-row values can override fields without leaking into later rows.
 * preparePackage applies the row overrides, rejects the row if any of the five is still null, and
 * collects the attachment files. createPackage fills a model prepared by DocPackageService and
 * saves each file to file storage, and PackageUtils then persists the model, whose int result
 * becomes the return value.
 */
package ru.elroro.ecm.eademo.service.filepackdownload.processors;

import com.google.common.base.Strings;
import com.telsaria.cuba.core.Persistence;
import com.telsaria.cuba.core.Transaction;
import com.telsaria.cuba.core.app.FileStorageAPI;
import com.telsaria.cuba.core.entity.FileDescriptor;
import com.telsaria.cuba.core.global.FileStorageException;
import com.telsaria.cuba.core.global.Metadata;
import com.telsaria.cuba.core.global.TimeSource;

import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

import ru.elroro.ecm.eademo.entity.AttachmentStatus;
import ru.elroro.ecm.eademo.entity.AttachmentType;
import ru.elroro.ecm.eademo.entity.Department;
import ru.elroro.ecm.eademo.entity.DocPackageModel;
import ru.elroro.ecm.eademo.entity.DocPackageState;
import ru.elroro.ecm.eademo.entity.Employee;
import ru.elroro.ecm.eademo.entity.OperationType;
import ru.elroro.ecm.eademo.entity.PackageAttachment;
import ru.elroro.ecm.eademo.entity.PackageType;
import ru.elroro.ecm.eademo.service.DocPackageService;
import ru.elroro.ecm.eademo.service.filepackdownload.IUploadInfo;
import ru.elroro.ecm.eademo.service.filepackdownload.IUploadProcessor;
import ru.elroro.ecm.eademo.service.filepackdownload.UploadException;
import ru.elroro.ecm.eademo.service.upload.FileEntry;
import ru.elroro.ecm.eademo.utils.ClassUtils;
import ru.elroro.ecm.eademo.utils.PackageUtils;

@Component
public class DocPackageProcessor implements IUploadProcessor {

    @Inject
    protected AttributeCreator attributeCreator;

    @Inject
    protected Persistence persistence;

    @Inject
    protected DocPackageService docPackageService;

    @Inject
    protected TimeSource timeSource;

    @Inject
    protected FileStorageAPI fileStorage;

    @Inject
    protected Metadata metadata;


    /**
     * Holds the five reference entities that decide how a package is filed; process treats an
     * instance as upload-wide defaults and changes only a private copy of it.
     */
    public static final class UploaderInfo implements IUploadInfo {
        private PackageType packageType;
        private OperationType operationType;
        private AttachmentType attachmentType;
        private Employee initiator;
        private Department department;

        public PackageType getPackageType() {
            return packageType;
        }

        public OperationType getOperationType() {
            return operationType;
        }

        public AttachmentType getAttachmentType() {
            return attachmentType;
        }

        public Employee getInitiator() {
            return initiator;
        }

        public Department getDepartment() {
            return department;
        }

        public void setPackageType(PackageType packageType) {
            this.packageType = packageType;
        }

        public void setOperationType(OperationType operationType) {
            this.operationType = operationType;
        }

        public void setAttachmentType(AttachmentType attachmentType) {
            this.attachmentType = attachmentType;
        }

        public void setInitiator(Employee initiator) {
            this.initiator = initiator;
        }

        public void setDepartment(Department department) {
            this.department = department;
        }
    }

    @Override
    public IUploadInfo prepareUploadInfo(Map<String, String> value) {

        UploaderInfo uploaderInfo = new UploaderInfo();

        // The lookups run in a transaction of their own that is committed before the info is
        // returned, and the resolved entities are then reused for every row.
        try (final Transaction tx = persistence.createTransaction()) {

            // A null or empty setting leaves its field null. For example, with packageType set to
            // "", every row must carry its own packageType or preparePackage rejects it.
            uploaderInfo.packageType = Strings.isNullOrEmpty(value.get("packageType")) ?
                    null : attributeCreator.getEntityByCode(PackageType.class, value.get("packageType"));
            uploaderInfo.operationType = Strings.isNullOrEmpty(value.get("operationType")) ?
                    null : attributeCreator.getEntityByCode(OperationType.class, value.get("operationType"));
            uploaderInfo.attachmentType = Strings.isNullOrEmpty(value.get("attachmentType")) ?
                    null : attributeCreator.getEntityByCode(AttachmentType.class, value.get("attachmentType"));

            // The initiator is matched by login, while the other four settings are matched by
            // code.
            uploaderInfo.initiator = Strings.isNullOrEmpty(value.get("initiator")) ?
                    null : attributeCreator.getEmployeeByLogin(value.get("initiator"));

            uploaderInfo.department = Strings.isNullOrEmpty(value.get("department")) ?
                    null : attributeCreator.getEntityByCode(Department.class, value.get("department"));

            tx.commit();

        }

        return uploaderInfo;
    }

    @Override
    public int process(Map<String, String> attributeValues, String folderName, boolean recursive, IUploadInfo _uploaderInfo) throws UploadException {

        // The cast expects info produced by this class's prepareUploadInfo. Copying first matters
        // because preparePackage writes row overrides into the object, and without the copy one
        // row's value would become the default for all later rows.
        UploaderInfo uploaderInfo = copyUploaderInfo((UploaderInfo) _uploaderInfo);

        try {

            // Custom attributes are derived from the whole row before the required references are
            // checked; createPackage later applies them to the model by property name.
            Map<String, Object> docPackageAttributes = attributeCreator.preparePackageAttributes(attributeValues);

            DocPackageModel docPackageModel = preparePackage(uploaderInfo, folderName, recursive, docPackageAttributes, attributeValues);

            // The model is persisted through the caller's entity manager, and the count from
            // persistDocModel is reported for this row.
            return PackageUtils.persistDocModel(docPackageModel, persistence.getEntityManager());

        } catch (Exception e) {

            // Everything, including the RuntimeExceptions for missing references and file storage
            // errors, reaches the caller as an UploadException with the cause kept.
            throw new UploadException(e.getMessage(), e);

        }
    }

    private DocPackageModel preparePackage(UploaderInfo uploaderInfo,
                                           String folderName, boolean recursive,
                                           Map<String, Object> docPackageAttributes,
                                           Map<String, String> attributeValues) {

        // With a single argument, isNoneEmpty is a plain non-empty check: a row value replaces the
        // upload default, and an empty cell keeps the default.
        if(StringUtils.isNoneEmpty(attributeValues.get("packageType"))) {
            uploaderInfo.packageType = attributeCreator.getEntityByCode(PackageType.class, attributeValues.get("packageType"));
        }

        // After the override step the type must come from one of the two sources. With no default
        // and an empty row cell it is null, and the row stops here.
        if(uploaderInfo.packageType == null) {
            throw new RuntimeException("Failed to determine package type");
        }

        if(StringUtils.isNoneEmpty(attributeValues.get("attachmentType"))) {
            uploaderInfo.attachmentType = attributeCreator.getEntityByCode(AttachmentType.class, attributeValues.get("attachmentType"));
        }

        if(uploaderInfo.attachmentType == null) {
            throw new RuntimeException("Failed to determine attachment type");
        }

        if(StringUtils.isNoneEmpty(attributeValues.get("operationType"))) {
            uploaderInfo.operationType = attributeCreator.getEntityByCode(OperationType.class, attributeValues.get("operationType"));
        }

        if(uploaderInfo.operationType == null) {
            throw new RuntimeException("Failed to determine operation type");
        }

        // As in prepareUploadInfo, a row's initiator is resolved by login rather than by code.
        if(StringUtils.isNoneEmpty(attributeValues.get("initiator"))) {
            uploaderInfo.initiator = attributeCreator.getEmployeeByLogin(attributeValues.get("initiator"));
        }

        if(uploaderInfo.initiator == null) {
            throw new RuntimeException("Failed to determine initiator");
        }

        if(StringUtils.isNoneEmpty(attributeValues.get("department"))) {
            uploaderInfo.department = attributeCreator.getEntityByCode(Department.class, attributeValues.get("department"));
        }

        // The department is the last required reference; past this point all five fields are
        // non-null, which createPackage relies on.
        if (uploaderInfo.department == null) {
            throw new RuntimeException("Failed to determine department");
        }

        // The row's attachments value is passed to AttributeCreator together with folderName and
        // the recursive flag, and the result is the list of FileEntry objects to store.
        List<FileEntry> attachments = attributeCreator.prepareAttachments(attributeValues.get("attachments"), folderName, recursive);

        return createPackage(uploaderInfo, docPackageAttributes, attachments);

    }

    private DocPackageModel createPackage(UploaderInfo uploaderInfo,
                                          Map<String, Object> attributes,
                                          List<FileEntry> fileEntries) {

        // The model starts from what DocPackageService prepares for the package type; the three
        // fields set next replace whatever that preparation put there.
        DocPackageModel model = docPackageService.prepareDocPackage(uploaderInfo.packageType);

        model.setOperationType(uploaderInfo.operationType);

        model.setInitiator(uploaderInfo.initiator);

        model.setDepartment(uploaderInfo.department);

        // custom attributes...
        ClassUtils.setEntityProperties(model, attributes);

        // DRAFT is used only when the model still has no status after the custom attributes were
        // applied, so a row may supply its own status.
        if (model.getStatus() == null) {
            model.setStatus(DocPackageState.DRAFT);
        }

        // Any attachments the prepared model already holds are dropped, so the package carries
        // only the files from this row.
        model.getAttachments().clear();

        // Each file becomes a PackageAttachment with the row's attachment type, the package date
        // and DRAFT status. Its bytes are saved to file storage here, before the model itself is
        // persisted.
        fileEntries.forEach(fileEntry -> {
            PackageAttachment packageAttachment = metadata.create(PackageAttachment.class);
            packageAttachment.setDocPackageModel(model);
            packageAttachment.setType(uploaderInfo.attachmentType);
            packageAttachment.setDate(model.getPkgDate());
            FileDescriptor fileDescriptor = createFileDescriptor(fileEntry);
            packageAttachment.setFile(fileDescriptor);
            packageAttachment.setStatus(AttachmentStatus.DRAFT);
            model.getAttachments().add(packageAttachment);
        });

        return model;
    }

    private FileDescriptor createFileDescriptor(FileEntry doc) {

        // The descriptor's metadata comes from the entry: the name as given, the extension via
        // FilenameUtils ("act.pdf" gives "pdf", a name without a dot gives ""), and the size as
        // the byte count.
        FileDescriptor fileDescriptor = metadata.create(FileDescriptor.class);
        fileDescriptor.setCreateDate(timeSource.currentTimestamp());
        fileDescriptor.setName(doc.getName());
        fileDescriptor.setExtension(FilenameUtils.getExtension(doc.getName()));
        fileDescriptor.setSize((long) doc.getBytes().length);

        try {
            // The file is saved before the descriptor is returned. The checked
            // FileStorageException is wrapped unchecked so it can leave the forEach lambda in
            // createPackage.
            fileStorage.saveFile(fileDescriptor, doc.getBytes());
            return fileDescriptor;
        } catch (FileStorageException e) {
            throw new RuntimeException("File Storage error", e);
        }
    }

    /**
     * A shallow copy: the entity references are shared and only the holder is new, so reassigning
     * a field of the copy leaves the original untouched.
     */
    private UploaderInfo copyUploaderInfo(UploaderInfo originalInfo) {
        UploaderInfo uploaderInfo = new UploaderInfo();
        uploaderInfo.packageType = originalInfo.packageType;
        uploaderInfo.attachmentType = originalInfo.attachmentType;
        uploaderInfo.department = originalInfo.department;
        uploaderInfo.initiator = originalInfo.initiator;
        uploaderInfo.operationType = originalInfo.operationType;
        return uploaderInfo;
    }
}
