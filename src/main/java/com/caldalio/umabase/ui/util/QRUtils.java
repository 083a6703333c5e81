/*
 * Renders a barcode of any format supported by ZXing's MultiFormatWriter as a black-on-white ARGB
 * bitmap. The quiet margin can optionally be removed. It returns null for a format the writer
 * rejects, and passes encoding failures on as WriterException.
 */
package com.caldalio.umabase.ui.util;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.HashMap;
import java.util.Map;

public class QRUtils {

    public static Bitmap encodeAsBitmap(String contents, BarcodeFormat format, int imageWidth, int imageHeight, boolean keepDefaultMargin)
            throws WriterException {
        String contentsToEncode = contents;
        // Left null to keep the writer's default margin; a MARGIN of 0 removes it.
        Map<EncodeHintType, Object> hints = null;

        BitMatrix result;
        try {
            if (!keepDefaultMargin) {
                hints = new HashMap<>(1);
                hints.put(EncodeHintType.MARGIN, 0);
            }
            result = new MultiFormatWriter().encode(contentsToEncode, format, imageWidth, imageHeight, hints);
        } catch (IllegalArgumentException iae) {
            // Unsupported format
            return null;
        }
        // The bitmap takes its size from the encoded matrix, not from the requested width and
        // height.
        int width = result.getWidth();
        int height = result.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            // Pixels are stored row by row, so cell x,y lands at index y*width + x, the layout
            // setPixels expects with stride width.
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = result.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }


}
