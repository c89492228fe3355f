/*
 * Retries processing of a package by re-reading its ZIP attachment: the check never blocks, and
 * the transition extracts upload packages from the archive and passes them, with this entity, to
 * the package creator.
 */
package ru.elroro.ecm.eademo.service.process.transitions;

import com.telsaria.cuba.core.entity.FileDescriptor;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

import ru.elroro.ecm.eademo.entity.DocPackageModel;
import ru.elroro.ecm.eademo.entity.DocPackageState;
import ru.elroro.ecm.eademo.entity.PackageAttachment;
import ru.elroro.ecm.eademo.service.process.TransitionHandler;
import ru.elroro.ecm.eademo.service.upload.PackageCreator;
import ru.elroro.ecm.eademo.service.upload.UploadPackage;
import ru.elroro.ecm.eademo.service.upload.processors.zip.ZipFileProcessor;

@Component
public class IncorrectPackageTryAgainTransitionHandler implements TransitionHandler<DocPackageModel> {

    @Inject
    private PackageCreator packageCreator;

    @Inject
    private ZipFileProcessor zipFileProcessor;

    @Override
    public List<String> checkCondition(DocPackageModel entity) {
        return new ArrayList<>();
    }

    @Override
    public boolean doTransition(DocPackageModel entity) {
        // The extension match ignores case, so "DATA.ZIP" qualifies; with several ZIP attachments
        // any one of them may be picked.
        Optional<PackageAttachment> optional = entity.getAttachments()
                .stream()
                .filter(a -> a.getFile() != null && a.getFile().getName().toLowerCase().endsWith(".zip"))
                .findAny();
        if (optional.isPresent()) {
            FileDescriptor zipFile = optional.get().getFile();
            List<UploadPackage> uploadPackages = zipFileProcessor.extractData(zipFile);
            // The status becomes VERIFIED only when creation reports success; otherwise it stays
            // as it was, yet the pending process transition is still cleared and true is returned.
            if (packageCreator.createPackages(uploadPackages, entity)) {
                entity.setStatus(DocPackageState.VERIFIED);
            }
            entity.setProcessTransition(null);
            return true;
        }
        // A package with no ZIP attachment cannot be retried and fails with an exception naming
        // its id.
        throw new RuntimeException("No zip file in package " + entity.getId());
    }
}
