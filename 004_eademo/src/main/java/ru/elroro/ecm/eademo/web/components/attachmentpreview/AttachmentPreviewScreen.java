/*
 * Screen fragment that previews an attachment page by page as an image, with previous and next
 * buttons and an "N of M" counter. setFile counts the pages for pdf, doc and docx through
 * BinaryFilesConverterUtil, and any other extension counts as one page. It then shows page 1 and
 * enables next only when there are more pages. Each page is rendered by reopening the file through
 * FileLoader and converting that page to PNG bytes in memory; other formats are streamed
 * unchanged. The buttons, the counter and the renderer share the two page fields.
 */
package ru.elroro.ecm.eademo.web.components.attachmentpreview;

import com.telsaria.cuba.core.entity.FileDescriptor;
import com.telsaria.cuba.core.global.FileLoader;
import com.telsaria.cuba.gui.components.Button;
import com.telsaria.cuba.gui.components.Image;
import com.telsaria.cuba.gui.components.Label;
import com.telsaria.cuba.gui.components.Resource;
import com.telsaria.cuba.gui.components.StreamResource;
import com.telsaria.cuba.gui.screen.ScreenFragment;
import com.telsaria.cuba.gui.screen.Subscribe;
import com.telsaria.cuba.gui.screen.UiController;
import com.telsaria.cuba.gui.screen.UiDescriptor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.inject.Inject;

import org.slf4j.Logger;

import ru.elroro.ecm.eademo.web.utils.BinaryFilesConverterUtil;

@UiController("eademo_AttachmentPreviewScreen")
@UiDescriptor("attachment-preview-screen.xml")
public class AttachmentPreviewScreen extends ScreenFragment {


    @Inject
    private Logger log;
    private FileDescriptor file;
    @Inject
    private Image image;
    @Inject
    private FileLoader fileLoader;
    @Inject
    private Button prevPage;
    @Inject
    private Button nextPage;
    @Inject
    private Label<String> pageCounter;

    /**
     * Total pages of the current file; 0 before a file loads or after loading fails.
     */
    private int attachmentPreviewPageCount = 0;
    /**
     * One-based index of the page on screen.
     */
    private int currentPreviewPage = 1;

    @Subscribe
    private void onInit(InitEvent event) {
        // Both buttons stay disabled until setFile succeeds.
        nextPage.setEnabled(false);
        prevPage.setEnabled(false);
    }


    public void setFile(FileDescriptor file) {
        // A null file is ignored, leaving the previous preview and counters as they were.
        if (file == null) return;
        this.file = file;
        try {
            attachmentPreviewPageCount = getPageCount(file);
            currentPreviewPage = 1;
            prevPage.setEnabled(false);
            nextPage.setEnabled(attachmentPreviewPageCount > 1);
            showAttachmentPreviewPage(currentPreviewPage);
            setPageCounterValue();
            // Page clicks change the image source, and this listener refreshes the counter on each
            // change.
            image.addSourceChangeListener(event -> setPageCounterValue());
        } catch (Exception e) {
            // A failure in counting or rendering resets the fragment to an empty preview and logs
            // only the exception message.
            attachmentPreviewPageCount = 0;
            currentPreviewPage = 1;
            prevPage.setEnabled(false);
            nextPage.setEnabled(false);
            image.setSource((Resource) null);
            log.error(e.getMessage());
        }
    }

    private void setPageCounterValue() {
        // For example, page 2 of a 5-page file gives "2 of 5".
        pageCounter.setValue(currentPreviewPage + " of " + attachmentPreviewPageCount);
    }

    @Subscribe("prevPage")
    private void onPrevPageClick(Button.ClickEvent clickEvent) {
        // The guard keeps the page at 1 or above; the buttons are re-evaluated either way.
        if (currentPreviewPage > 1) {
            showAttachmentPreviewPage(--currentPreviewPage);
        }
        updateButtons();
    }

    @Subscribe("nextPage")
    private void onNextPageClick(Button.ClickEvent clickEvent) {
        if (currentPreviewPage < attachmentPreviewPageCount) {
            showAttachmentPreviewPage(++currentPreviewPage);
        }
        updateButtons();
    }

    private void updateButtons() {
        // On a single-page file both buttons end up disabled; on page 3 of 3 only next is
        // disabled.
        if (currentPreviewPage == 1) {
            prevPage.setEnabled(false);
        } else {
            prevPage.setEnabled(true);
        }
        if (currentPreviewPage == attachmentPreviewPageCount) {
            nextPage.setEnabled(false);
        } else {
            nextPage.setEnabled(true);
        }
    }


    private void showAttachmentPreviewPage(int page) {
        InputStream png = createPngPreview(file, page);
        if (png != null) {
            image.setSource(StreamResource.class)
                    .setStreamSupplier(() -> png)
                    .setBufferSize(1024);
        }
    }

    private InputStream createPngPreview(FileDescriptor file, int page) {
        InputStream previewStream = null;
        try (InputStream input = fileLoader.openStream(file)) {
            // The match is case-sensitive, so "PDF" falls to the default branch. A null extension
            // throws inside the try, and the catch wraps it.
            switch (file.getExtension()) {
                case "pdf":
                    try (ByteArrayOutputStream output = new ByteArrayOutputStream()) {
                        BinaryFilesConverterUtil.convertPdfToPng(input, output, page);
                        // The rendered page is copied into a new in-memory stream, so closing the
                        // output stream does not affect the returned stream.
                        previewStream = new ByteArrayInputStream(output.toByteArray());
                    }
                    break;
                case "doc":
                    try (ByteArrayOutputStream output = new ByteArrayOutputStream()) {
                        BinaryFilesConverterUtil.convertDocToPng(input, output, page);
                        previewStream = new ByteArrayInputStream(output.toByteArray());
                    }
                    break;
                case "docx":
                    try (ByteArrayOutputStream output = new ByteArrayOutputStream()) {
                        BinaryFilesConverterUtil.convertDocxToPng(input, output, page);
                        previewStream = new ByteArrayInputStream(output.toByteArray());
                    }
                    break;
                default:
                    // other formats are shown as they are, from a fresh stream
                    previewStream = fileLoader.openStream(file);
                    break;
            }

        } catch (Exception e) {
            // Inside setFile this is caught; from the page buttons it propagates to the caller.
            throw new RuntimeException("Unable to create preview for file " + file.getName(), e);
        }
        return previewStream;
    }

    private int getPageCount(FileDescriptor file) {
        int pageCount = 0;
        try (InputStream input = fileLoader.openStream(file)) {
            switch (file.getExtension()) {
                case "pdf":
                    pageCount = BinaryFilesConverterUtil.getPdfPageCount(input);
                    break;
                case "docx":
                    pageCount = BinaryFilesConverterUtil.getDocxPageCount(input);
                    break;
                case "doc":
                    pageCount = BinaryFilesConverterUtil.getDocPageCount(input);
                    break;
                default:
                    // Formats without a converter are treated as a single page.
                    pageCount = 1;
            }
        } catch (Exception e) {
            throw new RuntimeException("Unable to load file " + file.getName(), e);
        }
        return pageCount;
    }
}
