/*
 * Turns a string into a black-and-white barcode bitmap using ZXing. The constructor first derives
 * a default size from the screen. It then scales a second size by the requested height-to-width
 * ratio and resolves the format name to a BarcodeFormat. toBitmap encodes at defaultSize wide by
 * size high and copies the BitMatrix into the bitmap one pixel at a time. Encoding errors are
 * logged and give a null bitmap.
 */
package qrcode;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.DisplayMetrics;

import java.util.Locale;

import app.config2.AppConfig;
import app.util.Logger;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

public class QrCodeGenerator {
    private final int defaultSize;
    private final int size;
    private final String content;
    private BarcodeFormat format;

    public QrCodeGenerator(int width, int height, String format, String content) {
        // This must run before scaleSize, which reads defaultSize.
        defaultSize = computeDefaultSize();
        this.size = scaleSize(width, height);
        this.content = content;
        this.format = parseFormat(format);
    }

    // keeps the requested aspect ratio relative to the default size
    private int scaleSize(int width, int height) {
        if (width > 0 && height > 0) {
            // Example: with a 1080x1920 screen and no configured size, defaultSize is 540; width
            // 200 and height 100 then give 0.5 × 540 = 270.
            return (int)(((double)height / width) * defaultSize);
        }

        return defaultSize;
    }

    // a percentage of the shorter screen side, 50% unless configured
    private int computeDefaultSize() {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();

        int screenWidth = metrics.widthPixels;
        int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;

        double screenMinorSize = (screenWidth < screenHeight ? screenWidth : screenHeight);
        // The cast happens before dividing by 100, so 50 becomes 0.5 instead of integer 0; a
        // configured value of zero or less falls back to 50.
        double scaleFactor = (double)(AppConfig.getQrCodeSize() > 0 ? AppConfig.getQrCodeSize() : 50) / 100;

        return (int)(scaleFactor * screenMinorSize);
    }

    private BarcodeFormat parseFormat(String format) {
        if (format != null) {
            // Upper-casing and removing underscores on both sides lets "qr_code" or "QrCode" match
            // QR_CODE. A null or unmatched name gives null, which makes encoding fail inside
            // toBitmap.
            String searchFormat = format.toUpperCase(Locale.US).replace("_", "");
            for (BarcodeFormat checkFormat : BarcodeFormat.values()) {
                String checkFormatString = checkFormat.toString().replace("_", "");
                if (checkFormatString.equals(searchFormat)) {
                    return checkFormat;
                }
            }
        }

        return null;
    }

    public Bitmap toBitmap() {
        MultiFormatWriter encoder = new MultiFormatWriter();

        Bitmap qrCode = null;
        try {
            // The default size is the width and the aspect-scaled size is the height.
            BitMatrix matrix = encoder.encode(this.content, this.format, defaultSize, this.size, null);

            int width = matrix.getWidth();
            int height = matrix.getHeight();
            qrCode = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

            // i runs over columns (x) and j over rows (y); set modules become black and the rest
            // white.
            for (int i = 0; i < width; i++) {
                for (int j = 0; j < height; j++) {
                    qrCode.setPixel(i, j, matrix.get(i, j) ? Color.BLACK : Color.WHITE);
                }
            }
        } catch (Exception exception) {
            Logger.logInfo("Barcode", "generateQRCode", exception);
        }

        return qrCode;
    }
}
