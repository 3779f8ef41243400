/*
 * Stand-in for the QR code barcode class of the PDF library the app was written against, which
 * OpenPDF lacks: only the constructor and getImage() that ListeInscriptionActivity calls. The
 * matrix comes from zxing; the image is the matrix as a black-on-white CCITT G4 bitmap.
 */
package com.lowagie.text.pdf;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lowagie.text.BadElementException;
import com.lowagie.text.Image;
import com.lowagie.text.pdf.codec.CCITTG4Encoder;

import java.util.Map;

public class BarcodeQRCode {
    private final BitMatrix matrix;

    public BarcodeQRCode(String content, int width, int height, Map<EncodeHintType, Object> hints) {
        try {
            matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
        } catch (WriterException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public Image getImage() throws BadElementException {
        int w = matrix.getWidth(), h = matrix.getHeight(), stride = (w + 7) / 8;
        byte[] bits = new byte[stride * h];
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++)
                if (matrix.get(x, y)) bits[y * stride + x / 8] |= (byte) (0x80 >> (x % 8));
        return Image.getInstance(w, h, false, Image.CCITTG4, 0, CCITTG4Encoder.compress(bits, w, h), null);
    }
}
