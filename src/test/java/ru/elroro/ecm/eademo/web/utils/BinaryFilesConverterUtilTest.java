/*
 * Tests the converter's page counts and page images for a PDF and a DOCX. Both documents are built
 * in memory with two pages, each holding the text "Page n": the PDF with PDFBox and the DOCX with
 * POI. Each call to the converter gets a fresh ByteArrayInputStream over the same bytes, because a
 * stream can be read only once. The test expects page 2 of 2 to render and page 3 to fail, so the
 * page argument counts from 1.
 */
package ru.elroro.ecm.eademo.web.utils;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.poi.xwpf.usermodel.BreakType;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.junit.jupiter.api.Test;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTPageMar;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTSectPr;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;

import javax.imageio.ImageIO;

import static org.junit.jupiter.api.Assertions.*;

/** Page counts and page images of a PDF and a DOCX, as the attachment preview asks for them. */
class BinaryFilesConverterUtilTest {

    /**
     * Returns the saved bytes. The document and the output stream are closed by try-with-resources
     * after save.
     */
    private static byte[] pdf(int pages) throws IOException {
        try (PDDocument document = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            for (int i = 1; i <= pages; i++) {
                // PDFBox gives a new PDPage the US letter size of 612 by 792 points, which is
                // where the width checked in the test comes from.
                PDPage page = new PDPage();
                document.addPage(page);
                // Each page's content stream is closed before the next page is added and before
                // the document is saved.
                try (PDPageContentStream text = new PDPageContentStream(document, page)) {
                    text.beginText();
                    text.setFont(PDType1Font.HELVETICA, 24);
                    // Offsets are in points from the page's lower-left corner, so the text sits
                    // near the top.
                    text.newLineAtOffset(72, 700);
                    text.showText("Page " + i);
                    text.endText();
                }
            }
            document.save(out);
            return out.toByteArray();
        }
    }

    private static byte[] docx(int pages) throws IOException {
        try (XWPFDocument document = new XWPFDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            // Word always writes a styles part and the section's page size; the converter needs both.
            document.createStyles();
            CTSectPr section = document.getDocument().getBody().addNewSectPr();
            // OOXML gives the page size in twentieths of a point.
            section.addNewPgSz().setW(BigInteger.valueOf(11906));
            section.getPgSz().setH(BigInteger.valueOf(16838));
            CTPageMar margins = section.addNewPgMar();
            // 1440 twentieths of a point make 72 points, which is one inch.
            BigInteger inch = BigInteger.valueOf(1440);
            margins.setTop(inch);
            margins.setBottom(inch);
            margins.setLeft(inch);
            margins.setRight(inch);
            for (int i = 1; i <= pages; i++) {
                XWPFRun run = document.createParagraph().createRun();
                run.setText("Page " + i);
                // A break follows every paragraph but the last, so n paragraphs give n pages; for
                // 2 pages there is one break.
                if (i < pages) {
                    run.addBreak(BreakType.PAGE);
                }
            }
            document.write(out);
            return out.toByteArray();
        }
    }

    private static BufferedImage png(byte[] bytes) throws IOException {
        // ImageIO.read returns null when no installed reader recognizes the bytes, which the
        // assertion turns into a failure.
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(bytes));
        assertNotNull(image, "a PNG image");
        assertTrue(image.getWidth() > 0 && image.getHeight() > 0);
        return image;
    }

    @Test
    void pdfAndDocxGivePageCountsAndPageImages() throws IOException {
        byte[] pdf = pdf(2);
        assertEquals(2, BinaryFilesConverterUtil.getPdfPageCount(new ByteArrayInputStream(pdf)));
        ByteArrayOutputStream pdfPage = new ByteArrayOutputStream();
        BinaryFilesConverterUtil.convertPdfToPng(new ByteArrayInputStream(pdf), pdfPage, 2);
        BufferedImage image = png(pdfPage.toByteArray());
        // A letter page rendered at 72 dpi.
        assertEquals(612, image.getWidth());
        // Page 3 of a two-page document must raise an exception and not give an empty image.
        assertThrows(RuntimeException.class, () -> BinaryFilesConverterUtil.convertPdfToPng(
                new ByteArrayInputStream(pdf), new ByteArrayOutputStream(), 3));

        byte[] docx = docx(2);
        assertEquals(2, BinaryFilesConverterUtil.getDocxPageCount(new ByteArrayInputStream(docx)));
        ByteArrayOutputStream docxPage = new ByteArrayOutputStream();
        BinaryFilesConverterUtil.convertDocxToPng(new ByteArrayInputStream(docx), docxPage, 2);
        // For the DOCX page only the image's presence and non-zero size are checked, not its
        // dimensions.
        png(docxPage.toByteArray());
    }
}
