package ru.elroro.ecm.eademo.service.upload;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

import ru.elroro.ecm.eademo.config.EaDemoConfig;

/**
 * Takes the files of the bank-client upload folder, each to the first upload file processor that
 * can process it. SUCCESS when every file was processed, WARNING when some were not (no processor
 * took them, e.g. a broken archive moved aside, or their processing failed), ERROR when none was
 * or the folders cannot be used.
 */
@Service(UploadProcessingService.NAME)
public class UploadProcessingServiceBean implements UploadProcessingService {

    private static final Logger log = LoggerFactory.getLogger(UploadProcessingServiceBean.class);

    @Inject
    private EaDemoConfig config;

    @Inject
    private List<UploadFileProcessor<?>> processors;

    @Override
    public String process() {
        List<Path> files;
        try {
            if (StringUtils.isBlank(config.getUploadFolder()) || StringUtils.isBlank(config.getBrokenArchiveFolder())) {
                log.error("The bank-client upload or broken-archive folder is not set");
                return ERROR;
            }
            Path uploadFolder = Files.createDirectories(Paths.get(config.getUploadFolder()));
            Files.createDirectories(Paths.get(config.getBrokenArchiveFolder()));
            try (Stream<Path> paths = Files.list(uploadFolder)) {
                files = paths.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
            }
        } catch (IOException | RuntimeException e) {
            log.error("Failed to read the bank-client upload folder {}", config.getUploadFolder(), e);
            return ERROR;
        }

        int processed = 0;
        for (Path file : files) {
            Optional<UploadFileProcessor<?>> processor = processors.stream()
                    .filter(p -> p.canProcess(file))
                    .findFirst();
            if (!processor.isPresent()) {
                log.warn("No processor for the file {}", file);
            } else if (processor.get().process(file)) {
                processed++;
            }
        }

        log.info("Bank-client upload: {} of {} files processed", processed, files.size());
        if (processed == files.size()) {
            return SUCCESS;
        }
        return processed > 0 ? WARNING : ERROR;
    }
}
