package ru.elroro.ecm.eademo.utils.pdf;

import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.pdfbox.text.PDFTextStripperByArea;
import org.apache.pdfbox.text.TextPosition;

/**
 * Region text stripper that puts a character in a region only when the whole box of the glyph lies
 * inside the region, where the pdfbox stripper looks at the glyph's baseline start point alone.
 * So the smallest region that still holds some text is as tall as that text, and a region built
 * from it, e.g. "four text heights above the label", has a real size.
 * <p>
 * The caller's rectangle is kept by reference, as in the pdfbox stripper, so changing it between
 * {@link #extractRegions} calls moves the region.
 */
public class PDFTextStripperByAreaExt extends PDFTextStripperByArea {

    /**
     * The rectangles given by the caller, by region name.
     */
    private final Map<String, Rectangle2D> areas = new HashMap<>();

    /**
     * The rectangles registered with the pdfbox stripper under the same names. Before each
     * character is handed on, each one is set to hold that character's start point if the
     * character belongs to its region, and to hold nothing otherwise.
     */
    private final Map<String, Rectangle2D> probes = new HashMap<>();

    public PDFTextStripperByAreaExt() throws IOException {
        super();
    }

    @Override
    public void addRegion(String regionName, Rectangle2D rect) {
        Rectangle2D probe = new Rectangle2D.Double();
        areas.put(regionName, rect);
        probes.put(regionName, probe);
        super.addRegion(regionName, probe);
    }

    @Override
    protected void processTextPosition(TextPosition text) {
        // The glyph box in the stripper's page coordinates: origin at the top left, y growing
        // down, the text's baseline at getY() and its top getHeight() above it. The bounds are
        // compared directly, so a glyph of zero width or height still counts.
        double left = Math.min(text.getX(), text.getX() + text.getWidth());
        double right = Math.max(text.getX(), text.getX() + text.getWidth());
        double top = Math.min(text.getY(), text.getY() - text.getHeight());
        double bottom = Math.max(text.getY(), text.getY() - text.getHeight());
        areas.forEach((name, area) -> {
            Rectangle2D probe = probes.get(name);
            boolean inside = left >= area.getMinX() && right <= area.getMaxX()
                    && top >= area.getMinY() && bottom <= area.getMaxY();
            if (inside) {
                probe.setRect(text.getX(), text.getY(), 1, 1);
            } else {
                probe.setRect(0, 0, 0, 0);
            }
        });
        super.processTextPosition(text);
    }
}
