/*
 * Wraps PDFBox to turn PDF pages into images and to cut a PDF into page ranges. Pages are numbered
 * from 1 at this class's methods and converted to PDFBox's 0-based index only when rendering.
 * Rendering either returns one page as an image or streams every page to an IPdfAsImageProcessor
 * callback. Splitting takes SplitInfo ranges and uses the private extractPdf to produce one saved
 * PDF byte array per range.
 */
package ru.elroro.ecm.eademo.core.scanmanager;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.multipdf.Splitter;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;

public class PdfFilesUtils {

    /**
     * Called once per page with the rendered image and that page's 1-based number.
     */
    public interface IPdfAsImageProcessor {
        void processImage(BufferedImage image, int pageNum);
    }

    /**
     * Renders one 1-based page at PDFBox's default scale. Any failure, including the page-count
     * check below, reaches the caller as a RuntimeException with the message "Pdf file error" that
     * wraps the cause.
     */
    public static BufferedImage convertPdfToPng(File inFile, int pageNum) {
        try (PDDocument document = PDDocument.load(inFile)) {
            PDFRenderer renderer = new PDFRenderer(document);

            int pagesCount = document.getDocumentCatalog().getPages().getCount();
            if(pageNum > pagesCount) {
                throw new RuntimeException("Page number is grates than pages count value");
            }

            // PDFBox counts pages from zero, hence the minus one.
            BufferedImage bufferedImage = renderer.renderImage(pageNum - 1);

            return bufferedImage;
        } catch (Exception ex) {
            throw new RuntimeException("Pdf file error", ex);
        }
    }

    /**
     * An inclusive 1-based page range for splitPdfFiles, where an end index of -1 stands for the
     * last page.
     */
    public static class SplitInfo {
        private int startIndex;
        private int endIndex;

        /**
         * Builds a range that runs from the given page to the end of the document.
         */
        public SplitInfo(int startIndex) {
            this(startIndex, -1);
        }

        public SplitInfo(int startIndex, int endIndex) {
            this.startIndex = startIndex;
            this.endIndex = endIndex;
        }

        public int getStartIndex() {
            return startIndex;
        }

        public int getEndIndex() {
            return endIndex;
        }

        public void setStartIndex(int startIndex) {
            this.startIndex = startIndex;
        }

        public void setEndIndex(int endIndex) {
            this.endIndex = endIndex;
        }
    }

    /**
     * Returns one PDF byte array per SplitInfo, in the same order as the list. Any error is
     * rethrown as a RuntimeException.
     */
    public static List<byte[]> splitPdfFiles(byte[] fileBytes, List<SplitInfo> infoList) {
        try (PDDocument document = PDDocument.load(fileBytes)) {
            List<byte[]> results = new ArrayList<>();

            int pagesCount = document.getDocumentCatalog().getPages().getCount();
            for (SplitInfo info : infoList) {
                // a negative end index means "up to the last page"
                PDDocument pdfDocument = extractPdf(document,
                        info.startIndex,
                        info.endIndex < 0 ? pagesCount : info.endIndex);

                // The extracted document is saved to memory and closed in the finally block, so it
                // is released even when saving fails.
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try {
                    pdfDocument.save(out);
                } finally {
                    pdfDocument.close();
                }

                results.add(out.toByteArray());
            }

            return results;
        } catch (Exception ex) {
            throw new RuntimeException("Pdf file error", ex);
        }
    }

    /**
     * Loads the PDF once and calls the processor for pages 1 to N in order, rendering each at the
     * given DPI. The document is closed even if rendering or the callback throws, and an
     * IOException goes to the caller.
     */
    public static void processPdfAsImage(byte[] inFile, float dpi, IPdfAsImageProcessor processor) throws IOException {
        PDDocument document = PDDocument.load(inFile);
        try {
            PDFRenderer renderer = new PDFRenderer(document);
            int pagesCount = document.getDocumentCatalog().getPages().getCount();
            // i is the 1-based number given to the callback, while the renderer takes i - 1.
            for (int i = 1; i <= pagesCount; i++)
                processor.processImage(renderer.renderImageWithDPI(i - 1, dpi), i);
        } finally {
            document.close();
        }
    }


    /**
     *
     * @param document PDF-документ
     * @param startIndex начало документа для процесса сплита (включая)
     * @param endIndex конец документа для процесса сплита (включая)
     * @return новый PDF-документ
     * @throws IOException
     */
    private static PDDocument extractPdf(PDDocument document, int startIndex, int endIndex) throws IOException {
        Splitter splitter = new Splitter();

        splitter.setStartPage(startIndex);
        splitter.setEndPage(endIndex);
        // Setting the split size to the range length makes Splitter emit the whole range as one
        // document. For example, start 3 and end 5 give a split every 3 pages, so pages 3 to 5
        // form the first and only result, which get(0) takes.
        splitter.setSplitAtPage(endIndex - startIndex + 1);

        List<PDDocument> splittedList = splitter.split(document);
        return splittedList.get(0);
    }
}
