package util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

/**
 * Makes QR code pictures with ZXing's encoder.
 */
public class QrCodeUtil {

    /**
     * A width x height picture of the QR code for content.
     *
     * @param charset         character set of the content's bytes, such as "UTF-8"
     * @param errorCorrection "L", "M", "Q" or "H" (H when unknown)
     * @param margin          quiet zone in modules, as text
     * @param foregroundColor colour of the dark modules
     * @param backgroundColor colour of the light modules and the margin
     * @param logo            drawn in the middle when not null
     * @param logoScale       logo width as a share of the picture width, such as 0.2f
     * @param foregroundImage when not null, dark modules show this picture (stretched to the
     *                        whole code) instead of foregroundColor
     * @return the picture, or null when content is empty, too long or the size is not positive
     */
    public static Bitmap createQrCode(String content, int width, int height, String charset,
                                      String errorCorrection, String margin, int foregroundColor,
                                      int backgroundColor, Bitmap logo, float logoScale,
                                      Bitmap foregroundImage) {
        if (TextUtils.isEmpty(content) || width <= 0 || height <= 0) {
            return null;
        }
        // Only the hints set below are passed; any left out use ZXing's defaults.
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        if (!TextUtils.isEmpty(charset)) {
            hints.put(EncodeHintType.CHARACTER_SET, charset);
        }
        ErrorCorrectionLevel level;
        try {
            // valueOf throws IllegalArgumentException for an unknown name and NullPointerException
            // for null. Both are RuntimeExceptions, so anything but "L", "M", "Q" or "H" ends up
            // as H.
            level = ErrorCorrectionLevel.valueOf(errorCorrection);
        } catch (RuntimeException e) {
            level = ErrorCorrectionLevel.H;
        }
        hints.put(EncodeHintType.ERROR_CORRECTION, level);
        if (!TextUtils.isEmpty(margin)) {
            // ZXing parses this text as an integer. When it is empty the hint is left out and
            // ZXing's default quiet zone applies.
            hints.put(EncodeHintType.MARGIN, margin);
        }
        BitMatrix matrix;
        try {
            // WriterException covers content too long for the chosen level.
            // IllegalArgumentException also covers a margin that is not a number. Both give null.
            matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
        } catch (WriterException | IllegalArgumentException e) {
            return null;
        }
        int[] imagePixels = null;
        if (foregroundImage != null) {
            Bitmap scaled = Bitmap.createScaledBitmap(foregroundImage, width, height, true);
            imagePixels = new int[width * height];
            scaled.getPixels(imagePixels, 0, width, 0, 0, width, height);
        }
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Row-major index with stride width, matching getPixels and setPixels. For
                // example, x 3, y 2 in a 100-wide picture is index 203.
                int index = y * width + x;
                if (!matrix.get(x, y)) {
                    pixels[index] = backgroundColor;
                } else {
                    // The foreground picture is sampled at the same pixel, so it shows only
                    // through the dark modules.
                    pixels[index] = imagePixels != null ? imagePixels[index] : foregroundColor;
                }
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        if (logo != null && logoScale > 0) {
            // The logo keeps its aspect ratio and is centred. For example, in a 500x500 picture at
            // scale 0.2 it is 100 wide, a 200x100 logo becomes 100x50, and it is drawn at left
            // 200, top 225.
            int logoWidth = Math.max(1, Math.round(width * logoScale));
            int logoHeight = Math.max(1, Math.round(logoWidth * logo.getHeight() / (float) logo.getWidth()));
            int left = (width - logoWidth) / 2;
            int top = (height - logoHeight) / 2;
            new Canvas(bitmap).drawBitmap(logo, null, new Rect(left, top, left + logoWidth, top + logoHeight), null);
        }
        return bitmap;
    }
}
