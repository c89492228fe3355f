/*
 * Counts the pages of Word documents and renders single pages as PNG by first converting DOC or
 * DOCX input to PDF in an in-memory buffer, then reading that PDF with PDFBox. The counting and
 * PNG methods for each Word format share one shape: convert into a ByteArrayOutputStream, wrap its
 * bytes in a ByteArrayInputStream, and pass that to getPdfPageCount or convertPdfToPng. Every
 * method wraps any failure in a RuntimeException. The try-with-resources blocks close only the
 * internal buffers and the loaded PDDocument, not the caller's streams.
 */
package ru.elroro.ecm.eademo.web.utils;

import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;

import fr.opensagres.xdocreport.converter.ConverterRegistry;
import fr.opensagres.xdocreport.converter.ConverterTypeTo;
import fr.opensagres.xdocreport.converter.IConverter;
import fr.opensagres.xdocreport.converter.Options;
import fr.opensagres.xdocreport.core.document.DocumentKind;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.hwpf.extractor.WordExtractor;

public class BinaryFilesConverterUtil {

    /**
     * The page count of a DOCX is the page count of its PDF rendering, so it depends on how the
     * converter lays out the content; the whole PDF is held in memory.
     */
    public static int getDocxPageCount(InputStream is) {

        try (
                ByteArrayOutputStream otStream = new ByteArrayOutputStream();
        ) {
            BinaryFilesConverterUtil.convertDocxToPdf(is, otStream);

            try (ByteArrayInputStream inStream = new ByteArrayInputStream(otStream.toByteArray())) {
                return BinaryFilesConverterUtil.getPdfPageCount(inStream);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Pages are counted after the text-only DOC conversion, so the number reflects how the
     * extracted text paginates, not the original layout.
     */
    public static int getDocPageCount(InputStream is) {

        //Convert Doc to pdf
        try (
                ByteArrayOutputStream otStream = new ByteArrayOutputStream();
        ) {
            BinaryFilesConverterUtil.convertDocToPdf(is, otStream);

            try (ByteArrayInputStream inStream = new ByteArrayInputStream(otStream.toByteArray())) {
                return BinaryFilesConverterUtil.getPdfPageCount(inStream);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The loaded document is closed before returning.
     */
    public static int getPdfPageCount(InputStream is) {
        try (PDDocument document = PDDocument.load(is)) {
            return document.getDocumentCatalog().getPages().getCount();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * pageNum is 1-based and is checked against the page count of the converted PDF inside
     * convertPdfToPng.
     */
    public static void convertDocxToPng(InputStream is, OutputStream os, int pageNum) {

        //Convert Docx to pdf
        try (
                ByteArrayOutputStream otStream = new ByteArrayOutputStream();
        ) {
            BinaryFilesConverterUtil.convertDocxToPdf(is, otStream);

            try (ByteArrayInputStream inStream = new ByteArrayInputStream(otStream.toByteArray())) {
                BinaryFilesConverterUtil.convertPdfToPng(inStream, os, pageNum);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Same pipeline as convertDocxToPng, but the image shows the plain-text rendering produced by
     * convertDocToPdf.
     */
    public static void convertDocToPng(InputStream is, OutputStream os, int pageNum) {

        //Convert Doc to pdf
        try (
                ByteArrayOutputStream otStream = new ByteArrayOutputStream();
        ) {
            BinaryFilesConverterUtil.convertDocToPdf(is, otStream);

            try (ByteArrayInputStream inStream = new ByteArrayInputStream(otStream.toByteArray())) {
                BinaryFilesConverterUtil.convertPdfToPng(inStream, os, pageNum);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }


    public static void convertDocxToPdf(InputStream is, OutputStream os) {

        //Convert Docx to pdf
        try {
            // Builds options for a DOCX-to-PDF conversion and asks the converter registry for a
            // matching converter, which then streams the result into os.
            Options options = Options.getFrom(DocumentKind.DOCX).to(ConverterTypeTo.PDF);
            IConverter converter = ConverterRegistry.getRegistry().getConverter(options);
            converter.convert(is, os, options);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static void convertPdfToPng(InputStream is, OutputStream os, int pageNum) {

        //Render the given page (1-based) of the pdf as png
        try (PDDocument document = PDDocument.load(is)) {
            PDFRenderer renderer = new PDFRenderer(document);

            int pagesCount = document.getDocumentCatalog().getPages().getCount();

            // Only the upper bound is checked here; for example, pageNum 5 on a 4-page PDF throws,
            // while pageNum 4 renders index 3 below.
            if (pageNum > pagesCount) {
                throw new RuntimeException("Page number is grates than pages count value");
            }
            // PDFBox page indexes start at 0, so the 1-based pageNum is shifted down by one.
            BufferedImage bufferedImage = renderer.renderImage(pageNum - 1);
            ImageIO.write(bufferedImage, "png", os);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static void convertDocToPdf(InputStream is, OutputStream os) {

        //Convert Doc to pdf
        String text = null;
        try {
            InputStream fisTargetFile = is;

            // reading the text (word format i.e doc format) from given document
            HWPFDocument doc = new HWPFDocument(fisTargetFile);
            // Only the plain text is extracted, so the fonts, tables and images of the source
            // document are not carried into the PDF.
            WordExtractor we = new WordExtractor(doc);
            text = we.getText();

            // code to write converted word document (extracted above) to pdf format
            Document document = new Document();
            // The writer binds the iText document to os, and content added after open() is written
            // there.
            PdfWriter.getInstance(document, os);
            document.open();
            document.add(new Paragraph(text));

            // Closing the document finishes the PDF in os; without this step the output would be
            // incomplete.
            document.close();

        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }
}
