/*
 * Finds barcodes in a PDF given as bytes and reports, for each page, the distinct texts decoded
 * there. findBarcodes drives the work. buildHints fixes the allowed formats once,
 * PdfFilesUtils.processPdfAsImage renders each page and hands the image to a callback, and decode
 * runs ZXing's multi-code reader on that image. Results from every render pass are merged by page
 * number in one map and then wrapped into SearchResult objects.
 */
package ru.elroro.ecm.eademo.core.scanmanager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;
import com.google.zxing.multi.MultipleBarcodeReader;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BarcodeSearcher {
    private final static Logger log = LoggerFactory.getLogger(BarcodeSearcher.class);

    /**
     * Passes a null format, which makes buildHints allow every format in its full list.
     */
    public List<SearchResult> findBarcodes(byte[] file) {
        return findBarcodes(file, null);
    }

    /**
     * Limits the allowed formats to QR codes only.
     */
    public List<SearchResult> findQrCodes(byte[] file) {
        return findBarcodes(file, BarcodeFormat.QR_CODE);
    }

    /**
     * Returns one SearchResult for each page on which at least one code was read, with 1-based
     * page numbers. Pages without codes are left out, so a PDF with no codes gives an empty list,
     * while a PDF that cannot be loaded or rendered is logged and gives null.
     */
    public List<SearchResult> findBarcodes(byte[] file, BarcodeFormat format) {
        List<SearchResult> searchResults = new ArrayList<>();
        Map<DecodeHintType, ?> hints = buildHints(format);
        // each page is rendered at several resolutions and the found codes are merged
        float[] dpiArray = new float[]{105, 203};
        try {
            // Keyed by page number. The set removes a code read at both resolutions, so a code
            // found at 105 and again at 203 DPI is listed once, and the texts lose their decode
            // order.
            Map<Integer, Set<String>> barcodes = new HashMap<>();
            for (float dpi : dpiArray) {
                // The callback runs synchronously for each page in turn, which is why it can write
                // into this local map without locking.
                PdfFilesUtils.processPdfAsImage(file, dpi, (image, pageNum) -> {
                    List<String> decodeResult = decode(image, hints);
                    if (!decodeResult.isEmpty()) {
                        if (barcodes.containsKey(pageNum)) {
                            barcodes.get(pageNum).addAll(decodeResult);
                        } else {
                            barcodes.put(pageNum, new HashSet<>(decodeResult));
                        }
                    }
                });
            }

            // Copies each set into a new list. The order of the SearchResult entries follows the
            // map's iteration order.
            barcodes.forEach((key, value) -> searchResults.add(new SearchResult(key, new ArrayList<>(value))));
        } catch (IOException ex) {
            log.error("PDF Error", ex);
            return null;
        }
        return searchResults;
    }

    /**
     * Returns every non-blank text the multi-code reader finds on one image, or an empty list when
     * none is found.
     */
    private List<String> decode(BufferedImage image, Map<DecodeHintType, ?> hints) {
        List<String> barcodes = new ArrayList<>();
        LuminanceSource source = new BufferedImageLuminanceSource(image);
        // HybridBinarizer turns the grey-level image into black and white using local thresholds,
        // which copes better with uneven shading on scanned pages.
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
        MultiFormatReader multiFormatReader = new MultiFormatReader();
        try {
            // GenericMultipleBarcodeReader wraps the single-code reader and keeps searching the
            // regions around each hit, so several codes on one page can be returned.
            MultipleBarcodeReader reader = new GenericMultipleBarcodeReader(multiFormatReader);
            Result[] results = reader.decodeMultiple(bitmap, hints);
            for (Result result : results) {
                String barcode = result.getText();
                // Whitespace-only texts are dropped, so a page whose only results are blank gets
                // no entry.
                if (barcode != null && !barcode.trim().equals("")) {
                    barcodes.add(barcode);
                }
            }
        } catch (NotFoundException nfe) {
            // no barcodes on the image
        }
        return barcodes;
    }

    /**
     * A null format selects all sixteen formats listed below; any other value allows only that one
     * format.
     */
    private Map<DecodeHintType, ?> buildHints(BarcodeFormat format) {
        List<BarcodeFormat> finalPossibleFormats;
        if(format != null) {
            finalPossibleFormats = new ArrayList<>(Collections.singletonList(format));
        } else {
            finalPossibleFormats = new ArrayList<>(Arrays.asList(
                    BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8,
                    BarcodeFormat.RSS_14, BarcodeFormat.RSS_EXPANDED,
                    BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.CODE_128,
                    BarcodeFormat.ITF, BarcodeFormat.QR_CODE, BarcodeFormat.DATA_MATRIX,
                    BarcodeFormat.AZTEC, BarcodeFormat.PDF_417, BarcodeFormat.CODABAR,
                    BarcodeFormat.MAXICODE
            ));
        }

        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, finalPossibleFormats);
        // TRY_HARDER trades speed for accuracy, so each rendered page is decoded more thoroughly.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        // Made read-only because the same map is passed to the decode call for every page and
        // every resolution of one search.
        return Collections.unmodifiableMap(hints);
    }


    /**
     * Codes found on one page: its 1-based page number and the distinct texts decoded there.
     */
    public static class SearchResult {
        private int pageNum;
        private List<String> barcodes;

        public SearchResult(int pageNum, List<String> barcodes) {
            this.pageNum = pageNum;
            this.barcodes = barcodes;
        }

        public int getPageNum() {
            return pageNum;
        }

        public List<String> getBarcodes() {
            return barcodes;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }

        public void setBarcodes(List<String> barcodes) {
            this.barcodes = barcodes;
        }
    }


}
