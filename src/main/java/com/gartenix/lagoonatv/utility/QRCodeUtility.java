/*
 * Turns a string into a square black-and-white QR code bitmap with ZXing. The string is encoded
 * into a bit matrix, each set bit becomes a black pixel and each clear bit a white one, and the
 * pixels are copied into a new ARGB bitmap. Any exception is printed and yields null.
 */
package com.gartenix.lagoonatv.utility;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

public class QRCodeUtility {

    public static Bitmap QRCodeFromString(int width, String QRString) {
        BitMatrix m;
        try {
            MultiFormatWriter writer = new MultiFormatWriter();
            // Both sides are the requested width, so the result is square; null passes no encoding
            // hints.
            m = writer.encode(QRString, BarcodeFormat.QR_CODE, width, width, null);

            Bitmap qrCodeBitmap = null;
            // A null or empty matrix skips drawing and returns null.
            if (m != null && m.getWidth()>0 && m.getHeight()>0) {
                // Pixels are stored row by row at index y*width+x; in a 3x3 matrix, module (1,2)
                // lands at index 7.
                int[] pixels = new int[m.getWidth()*m.getHeight()];
                int pixCount = 0;
                for (int y=0; y<m.getHeight(); y++) {
                    for (int x=0; x<m.getWidth(); x++) {
                        if (m.get(x, y)) {
                            pixels[pixCount] = Color.BLACK;
                        } else {
                            pixels[pixCount] = Color.WHITE;
                        }
                        pixCount++;
                    }
                }

                qrCodeBitmap = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
                if (qrCodeBitmap != null) {
                    pixCount = 0;
                    for (int y = 0; y < m.getHeight(); y++) {
                        for (int x = 0; x < m.getWidth(); x++) {
                            qrCodeBitmap.setPixel(x, y, pixels[pixCount]);
                            pixCount++;
                        }
                    }
                }
            }

            return qrCodeBitmap;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

}
