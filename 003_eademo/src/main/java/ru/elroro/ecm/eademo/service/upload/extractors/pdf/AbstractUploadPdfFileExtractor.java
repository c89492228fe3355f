/*
 * Turns uploaded files into results of type T. Each PDF whose name matches getNamePattern is split
 * into one-page documents, and each page goes to the subclass's doExtractPage. A page that throws
 * a RuntimeException becomes an incorrect entry holding only that page, and an unreadable file
 * becomes one incorrect entry for the whole file. The helpers search page text by regex, either
 * directly or inside a rectangle that is first shrunk around an anchor pattern and then reshaped.
 * Each search tries unsorted extraction before position-sorted extraction.
 */
package ru.elroro.ecm.eademo.service.upload.extractors.pdf;

import java.awt.geom.Rectangle2D;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;
import java.util.function.IntConsumer;
import java.util.function.IntSupplier;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.SneakyThrows;
import org.apache.commons.io.IOUtils;
import org.apache.pdfbox.multipdf.Splitter;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.text.PDFTextStripper;

import ru.elroro.ecm.eademo.service.upload.FileEntry;
import ru.elroro.ecm.eademo.service.upload.extractors.AbstractUploadFileExtractor;
import ru.elroro.ecm.eademo.utils.pdf.PDFTextStripperByAreaExt;

public abstract class AbstractUploadPdfFileExtractor<T> extends AbstractUploadFileExtractor<T> {

    @Override
    public List<T> extract(List<FileEntry> entries) {
        return doExtract(entries);
    }

    /**
     * A name must match the pattern in full. Non-matching files produce no result at all, and the
     * per-file lists are flattened in entry order.
     */
    protected List<T> doExtract(List<FileEntry> entries) {
        return entries.stream()
                .filter(e -> getNamePattern().matcher(e.getName()).matches())
                .map(this::doExtract)
                .flatMap(Collection::stream)
                .collect(Collectors.toList());
    }

    @SuppressWarnings("unchecked")
    protected List<T> doExtract(FileEntry e) {
        List<T> result = new ArrayList<>();
        try (PDDocument file = PDDocument.load(e.getBytes())) {
            List<PDDocument> pages = null;
            try {
                pages = new Splitter().split(file);
                // seqNo is the zero-based page index, passed on so that error messages can point
                // at the page.
                for (int seqNo = 0, n = pages.size(); seqNo < n; seqNo++) {
                    try {
                        result.add(doExtractPage(e.getName(), pages.get(seqNo), seqNo));
                    } catch (RuntimeException ex) {
                        // The failed page is saved back to bytes under the original file name, and
                        // the exception message becomes the reason.
                        result.add((T) packageFactory.createIncorrect(Collections.singletonList(new FileEntry(e.getName(), toByteArray(pages.get(seqNo)))), ex.getMessage()));
                    }
                }
            } finally {
                if (pages != null) {
                    // Split pages are separate documents, so each is closed here whether or not
                    // extraction succeeded; the try-with-resources closes the source file.
                    pages.forEach(IOUtils::closeQuietly);
                }
            }
        } catch (IOException ex) {
            result.add((T) packageFactory.createIncorrect(Collections.singletonList(e),
                    messages.formatMessage("ru.elroro.ecm.eademo.service.upload", "Upload.invalidFormat", e.getName())));
        }
        return result;
    }


    protected abstract Pattern getNamePattern();

    protected abstract T doExtractPage(String name, PDDocument page, int seqNo);

    @SneakyThrows
    protected byte[] toByteArray(PDDocument doc) {
        try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
            doc.save(baos);
            return baos.toByteArray();
        }
    }

    @SneakyThrows
    protected String extractRegionText(PDPage page, Rectangle2D rect, boolean sortByPos) {
        PDFTextStripperByAreaExt stripper = new PDFTextStripperByAreaExt();
        stripper.setSortByPosition(sortByPos);
        stripper.addRegion("area", rect);
        stripper.extractRegions(page);
        return stripper.getTextForRegion("area");
    }

    @SneakyThrows
    protected String extractDocumentText(PDDocument doc, boolean sortByPos, boolean shouldSeparateByBeads) {
        PDFTextStripper stripper = new PDFTextStripper();
        stripper.setShouldSeparateByBeads(shouldSeparateByBeads);
        stripper.setSortByPosition(sortByPos);
        return stripper.getText(doc);
    }

    /**
     * Narrows the whole page down to the smallest rectangle still containing the pattern,
     * trimming each side by halving steps; returns null when the page does not contain it.
     */
    @SneakyThrows
    protected Rectangle2D getTextRectangle(PDPage page, Pattern pattern, boolean sortByPos) {
        PDFTextStripperByAreaExt stripper = new PDFTextStripperByAreaExt();
        stripper.setSortByPosition(sortByPos);
        PDRectangle pageSize = page.getMediaBox();
        // Starts from the whole media box in stripper coordinates, where y grows downward.
        // Trimming the top therefore raises y, while trimming the bottom only shortens the height.
        Rectangle2D r = new Rectangle2D.Float(0, 0, pageSize.getWidth(), pageSize.getHeight());

        String region = "search";
        // The same r object is mutated in place below, so the registered region follows every trim
        // and each check re-extracts text for the current bounds.
        stripper.addRegion(region, r);
        Supplier<String> regionText = () -> {
            try {
                stripper.extractRegions(page);
                return stripper.getTextForRegion(region);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        };
        BooleanSupplier regionContainsText = () -> pattern.matcher(regionText.get()).find();

        if (!regionContainsText.getAsBoolean())
            return null;
        BiConsumer<IntSupplier, IntConsumer> locator = (s, c) -> {
            // The first cut is half the current size. After a cut that keeps the match, the step
            // restarts at half the new size; otherwise the cut is undone and the step halves,
            // stopping at 0. For a height of 800, the first cut is 400; then 200 from the new 400,
            // or 200 from the restored 800 after a failure.
            for (int i = s.getAsInt(); (i /= 2) > 0; ) {
                // A snapshot taken before the cut, so a cut that loses the match can be rolled
                // back.
                Rectangle2D copy = r.getBounds2D();
                c.accept(i);
                if (regionContainsText.getAsBoolean())
                    i = s.getAsInt();
                else
                    r.setRect(copy);
            }
        };
        IntSupplier height = () -> (int) r.getHeight();
        IntSupplier width = () -> (int) r.getWidth();
        IntConsumer bottom = n -> r.setRect(r.getX(), r.getY(), r.getWidth(), r.getHeight() - n);
        IntConsumer top = n -> r.setRect(r.getX(), r.getY() + n, r.getWidth(), r.getHeight() - n);
        IntConsumer left = n -> r.setRect(r.getX() + n, r.getY(), r.getWidth() - n, r.getHeight());
        IntConsumer right = n -> r.setRect(r.getX(), r.getY(), r.getWidth() - n, r.getHeight());

        // Height is settled first, bottom then top, and then width, left then right; each side is
        // trimmed against the bounds the earlier sides left.
        locator.accept(height, bottom);
        locator.accept(height, top);
        locator.accept(width, left);
        locator.accept(width, right);

        return r;
    }

    protected Optional<Matcher> find(PDDocument doc, Pattern pattern) {
        // The stream is lazy, so the sorted extraction runs only when the unsorted text has no
        // match. Matcher::find leaves the returned matcher on its first match, so callers can read
        // groups at once.
        return Stream.of(false, true)
                .map(opt -> extractDocumentText(doc, opt, false))
                .map(pattern::matcher)
                .filter(Matcher::find)
                .findFirst();
    }

    protected Optional<Matcher> find(PDPage page, Pattern pattern, Rectangle2D rect) {
        return Stream.of(false, true)
                .map(o -> extractRegionText(page, rect, o))
                .map(pattern::matcher)
                .filter(Matcher::find)
                .findFirst();
    }

    protected Optional<Matcher> find(PDDocument doc, int pageNo, Pattern pattern, Rectangle2D rect) {
        return find(doc.getPage(pageNo), pattern, rect);
    }

    protected Optional<Rectangle2D> findRectangle(PDPage page, Pattern pattern) {

        // A null from getTextRectangle means the anchor was not found with that sort option, so
        // the sorted pass is tried next.
        return Stream.of(false, true)
                .map(opt -> getTextRectangle(page, pattern, opt))
                .filter(Objects::nonNull)
                .findFirst();
    }

    protected Optional<Matcher> find(PDDocument doc, int pageNo, Pattern anchor, Pattern pattern, UnaryOperator<Rectangle2D> transformer) {
        return find(doc.getPage(pageNo), anchor, pattern, transformer);
    }

    protected Optional<Matcher> find(PDPage page, Pattern anchor, Pattern pattern, UnaryOperator<Rectangle2D> transformer) {
        // Empty when the anchor is missing in both passes or when the pattern is absent from the
        // transformed rectangle.
        return findRectangle(page, anchor)
                .map(transformer)
                .flatMap(rectangle -> find(page, pattern, rectangle));
    }
}
