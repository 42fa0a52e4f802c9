/*
 * Static helpers for Android bitmaps: pixel filters (a two-pass box blur, a pencil-sketch effect
 * built on a recursive Gaussian blur, an old-photo colour matrix with noise, and colour
 * inversion), decoding with power-of-two downsampling, scaling and rotation, EXIF reading, copying
 * and overwriting, Base64 conversion, view snapshots and file saving. Scaling and rotation recycle
 * their input bitmap when they produce a new one, so callers must switch to the returned object.
 * Asynchronous compression runs in three steps: compressFile starts a CompressFileThread, which
 * decodes through decodeBitmapFromFilePath, lowers JPEG quality until a size limit or a quality
 * floor is reached, and writes the file through createFile. Results are posted back to the main
 * thread through CompressFileCallback. The helpers keep no shared mutable state between calls.
 */
package top.tordedor.foundation.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Random;

/**
 * Bitmap的旋转、压缩、缩放、Bitmap ColorMatrix 滤镜
 * Bitmap2流，Base64互转
 * 根据路径保存bitmap
 */
public class BitmapUtil {

    /**
     * The private constructor stops instantiation, so the helpers are always called statically.
     */
    private BitmapUtil() {

    }


    /**
     * Plain width/height pair filled by getImageSize with whatever BitmapFactory reported. No
     * validation is done.
     */
    public static class Size {
        public int width;
        public int height;

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }


    /**
     * bitmap转Base64
     *
     * @param bit
     * @return
     */
    public static String bitmap2Base64(Bitmap bit) {
        // A null bitmap gives a null result. Otherwise the image is encoded as JPEG at quality
        // 100, which drops any alpha, and then as Base64 with DEFAULT flags, the same flags
        // string2Bitmap decodes with.
        ByteArrayOutputStream baos = null;
        String result = null;
        try {
            if (bit != null) {
                baos = new ByteArrayOutputStream();
                /*
                 *	format Bitmap.CompressFormat
                 *	quality	作用以上字段中的描述。对于PNG是忽略的。
                 *	stream	写入压缩数据输出流。
                 */
                bit.compress(Bitmap.CompressFormat.JPEG, 100, baos);

                try {
                    // Closing a ByteArrayOutputStream leaves its buffer intact, so toByteArray
                    // below still returns the compressed bytes. The finally block repeats flush
                    // and close on the same stream.
                    baos.flush();
                    baos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }

                byte[] bitByte = baos.toByteArray();
                result = Base64.encodeToString(bitByte, Base64.DEFAULT);
            }
        } finally {
            if (baos != null) {
                try {
                    baos.flush();
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * 模糊图片：先按行、再按列各做一次盒式模糊，返回新的bitmap，原图不变
     *
     * @param sentBitmap 原图
     * @param radius     模糊半径
     * @return 模糊后的图片
     */
    public static Bitmap blur(Bitmap sentBitmap, int radius) {
        // Two full-frame int buffers are allocated next to the output bitmap. The pixels ping-pong
        // between them across the two blur passes.
        int[] original = new int[sentBitmap.getWidth() * sentBitmap.getHeight()];
        int[] output = new int[sentBitmap.getWidth() * sentBitmap.getHeight()];
        // 复制一个与之输出同样大小的bitmap返回出去，不修改原始数据
        Bitmap bitmap = Bitmap.createBitmap(sentBitmap.getWidth(),
                sentBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        sentBitmap.getPixels(original, 0, sentBitmap.getWidth(), 0, 0,
                sentBitmap.getWidth(), sentBitmap.getHeight());
        final int iterations = 1;// 循环次数
        for (int i = 0; i < iterations; i++) {
            // Each pass blurs along rows and writes its result transposed. The second call, with
            // width and height swapped, therefore blurs the original columns and transposes back,
            // so after the pair "original" holds the final pixels in normal row order.
            blur(original, output, sentBitmap.getWidth(), sentBitmap.getHeight(), radius);
            blur(output, original, sentBitmap.getHeight(), sentBitmap.getWidth(), radius);
        }
        // The output bitmap is always ARGB_8888 whatever the source config. sentBitmap itself is
        // only read.
        bitmap.setPixels(original, 0, sentBitmap.getWidth(), 0, 0, sentBitmap.getWidth(), sentBitmap.getHeight());
        return bitmap;
    }

    /**
     * One horizontal box-blur pass keeps running channel sums over a window of 2*radius+1 pixels.
     * Each row of "in" (width pixels) is written as a column of "out", which is why the caller
     * swaps the dimensions for the second pass.
     */
    private static void blur(int[] in, int[] out, int width, int height, int radius) {
        int widthMinus1 = width - 1;
        int r;
        int g;
        int b, a;
        int tableSize = 2 * radius + 1;
        // The lookup table replaces a division per channel. A channel sum can reach 255*tableSize,
        // so 256*tableSize entries cover every sum. Example: radius 2 gives tableSize 5, and
        // divide[1000] = 200.
        int divide[] = new int[256 * tableSize];

        for (int i = 0; i < 256 * tableSize; i++) {
            divide[i] = i / tableSize;
        }
        int inIndex = 0;

        for (int y = 0; y < height; y++) {
            r = 0;
            g = 0;
            b = 0;
            a = 0;
            // The window for x = 0 spans -radius..radius, with positions clamped so out-of-range
            // samples repeat the edge pixel. With radius 2 it reads columns 0, 0, 0, 1, 2.
            for (int i = -radius; i <= radius; i++) {
                int rgb = in[inIndex + clamp(i, 0, width - 1)];

                r += (rgb >> 16) & 0xFF;
                g += (rgb >> 8) & 0xFF;
                b += rgb & 0xFF;
                a += (rgb >> 24) & 0xFF;
            }
            // outIndex starts at y and steps by height, so pixel (x, y) lands at x*height + y,
            // which is the transposed position.
            int outIndex = y;
            for (int x = 0; x < width; x++) {
                // The average for position x is emitted before the window slides. The alpha, red,
                // green and blue sums are rebuilt into one ARGB int.
                out[outIndex] = divide[a] << 24 | divide[r] << 16 | divide[g] << 8 | divide[b];

                // The window slides by adding the pixel at x+radius+1 and removing the one at
                // x-radius. Both indices are clamped to the row, so near the edges the border
                // pixel is added or removed in place of missing ones.
                int enteringX = x + radius + 1;
                if (enteringX > widthMinus1) {
                    enteringX = widthMinus1;
                }
                int leavingX = x - radius;
                if (leavingX < 0) {
                    leavingX = 0;
                }
                int enteringRgb = in[inIndex + enteringX];
                int leavingRgb = in[inIndex + leavingX];

                a += ((enteringRgb >> 24) & 0xFF) - ((leavingRgb >> 24) & 0xFF);
                // The masked values are subtracted before shifting, so the signed difference is an
                // exact multiple of 0x10000 and the arithmetic shift keeps its sign. Example:
                // 0x100000 - 0x200000 = -0x100000, and shifting by 16 gives -16.
                r += ((enteringRgb & 0xFF0000) - (leavingRgb & 0xFF0000)) >> 16;
                g += ((enteringRgb & 0xFF00) - (leavingRgb & 0xFF00)) >> 8;
                b += (enteringRgb & 0xFF) - (leavingRgb & 0xFF);
                outIndex += height;
            }
            inIndex += width;
        }
    }

    /**
     * 调用clamp（）方法来保证颜色索引都在有效范围内
     *
     * @param x
     * @param min
     * @param max
     * @return
     */
    private static int clamp(int x, int min, int max) {
        // Values below min return min, values above max return max, and anything in between is
        // returned unchanged.
        if (x < min) {
            return min;
        } else if (x > max) {
            return max;
        } else {
            return x;
        }
    }


    /**
     * 计算图片缩放的比例
     *
     * @param options   options
     * @param reqWidth  希望的宽
     * @param reqHeight 希望的高
     * @return 返回合适的缩放比例
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth, int reqHeight) {
        // The result stays 1 when the image already fits within the requested size.
        int inSampleSize = 1;

        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;

        // Worked example: a 4000x3000 image with 1000x1000 requested has halves of 2000x1500. At
        // 1, 2000 ≥ 1000 and 1500 ≥ 1000, so the factor doubles to 2. At 2, 750 < 1000 stops the
        // loop, so 2 is returned and the image decodes at 2000x1500. Both sides stay at least the
        // requested size.
        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and
            // keeps both
            // height and width larger than the requested height and width.

            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * 清除照片的Exif信息
     *
     * @param path 照片路径
     */
    public static void clearExif(String path) throws Exception {
        // Opens the image file, overwrites each listed tag with a fixed placeholder value and
        // rewrites the file in place. Tags not listed here keep their values. Exceptions from
        // ExifInterface, such as an unreadable file or an unsupported format, propagate to the
        // caller.
        ExifInterface exifInterface = new ExifInterface(path);
        //光圈
        exifInterface.setAttribute("FNumber", "0");
        //日期时间
        exifInterface.setAttribute("DateTime", "");
        //曝光时间
        exifInterface.setAttribute("ExposureTime", "0.0000");
        //闪光灯
        exifInterface.setAttribute("Flash", "0");
        //镜头焦距
        exifInterface.setAttribute("FocalLength", " 0/0");
        //GPS海拔
        exifInterface.setAttribute("GPSAltitude", "0/0");
        //GPS海拔高度参照
        exifInterface.setAttribute("GPSAltitudeRef", "0");
        //GPS纬度
        exifInterface.setAttribute("GPSLatitude", "0/0,0/0000,00000000/00000");
        //GPS纬度参照
        exifInterface.setAttribute("GPSLatitudeRef", "0");
        //GPS经度
        exifInterface.setAttribute("GPSLongitude", "0/0,0/0,000000/00000 ");
        //GPS经度参照
        exifInterface.setAttribute("GPSLongitudeRef", "0");
        //GPS时间戳
        exifInterface.setAttribute("GPSTimeStamp", "0:0:0 ");
        //GPS定位处理方法信息
        exifInterface.setAttribute("GPSProcessingMethod", "0");
        //GPS日期
        exifInterface.setAttribute("GPSDateStamp", " ");
        //图片像素Y尺寸
        exifInterface.setAttribute("ImageLength", "0");
        //图片像素X尺寸
        exifInterface.setAttribute("ImageWidth", "0");
        //ISO感光度
        exifInterface.setAttribute("ISOSpeedRatings", " ");
        //设备制造商
        exifInterface.setAttribute("Make", " ");
        //设备型号
        exifInterface.setAttribute("Model", " ");
        //白平衡设置
        exifInterface.setAttribute("WhiteBalance", " ");
        //旋转角度,ORIENTATION_UNDEFINED 0未指定，ORIENTATION_NORMAL 1正常，ORIENTATION_FLIP_HORIZONTAL 2水平翻转,ORIENTATION_ROTATE_180 3旋转180度，ORIENTATION_FLIP_VERTICAL 4垂直翻转，ORIENTATION_TRANSPOSE 5顺时针旋转90度和垂直翻转，ORIENTATION_ROTATE_90 6顺时针旋转90度，ORIENTATION_TRANSVERSE 7逆时针旋转90度和垂直翻转，ORIENTATION_ROTATE_270 8逆时针旋转90度。
        exifInterface.setAttribute("Orientation", " ");

        // Nothing reaches the file until saveAttributes. Before it, the setAttribute calls change
        // only the in-memory copy.
        exifInterface.saveAttributes();
    }


    /**
     * 异步压缩图片
     *
     * @param compressFileBean     传递给线程的bean
     * @param compressFileCallback 回调
     */
    public static void compressFile(CompressFileBean compressFileBean, CompressFileCallback compressFileCallback) {
        // Each call starts a new thread and returns at once. The outcome arrives later through the
        // callback on the main thread.
        new CompressFileThread(compressFileBean, compressFileCallback).start();
    }


    /**
     * 使Bitmap变成黑白素描转化
     *
     * @return Bitmap
     */
    public static Bitmap convertToSketch(Bitmap bmp, double SigmaV, double SigmaH) {
        // 得到图片的长和宽
        int width = bmp.getWidth();
        // The sketch is written back into bmp with setPixels, so bmp must be mutable. The same
        // object is returned, and its pixels end up opaque gray.
        int height = bmp.getHeight();

        int[] pixels = new int[width * height];
        int[] secondArr = new int[width * height];
        bmp.getPixels(pixels, 0, width, 0, 0, width, height);

        int p1, p2;
        for (int i = 0; i < height; ++i) {
            for (int j = 0; j < width; ++j) {
                p1 = i * width + j;
                // After this loop, "pixels" holds the gray level (0..255) instead of a colour, and
                // secondArr holds its inverse, which is what gets blurred.
                pixels[p1] = (Color.red(pixels[p1]) + Color.green(pixels[p1]) + Color.blue(pixels[p1])) / 3;
                secondArr[p1] = 255 - pixels[p1];
            }
        }
        /*高斯模糊*/
        gaussGray(secondArr, SigmaV, SigmaH, width, height);
        /*素描*/
        for (int i = 0; i < height; ++i) {
            for (int j = 0; j < width; ++j) {
                p1 = i * width + j;
                // Colour-dodge blend: gray*256/(256 - blurred inverse). gaussGray clamps the
                // blurred values to 0..255, so the divisor is at least 1. Examples: gray 128 with
                // blurred 127 gives 32768/129 = 254; gray 100 with blurred 200 gives 25600/56 =
                // 457, which is capped to 255.
                p2 = (pixels[p1] << 8) / (256 - secondArr[p1]);
                p2 = Math.min(p2, 255);
                pixels[p1] = Color.rgb(p2, p2, p2);
            }
        }
        bmp.setPixels(pixels, 0, width, 0, 0, width, height);
        return bmp;
    }


    /**
     * 创建文件
     *
     * @param path 要创建的文件路径
     * @return 创建好的文件
     */
    private static File createFile(String path) throws IOException {
        // The parent directory comes from the text before the last separator. A path with no
        // separator makes substring(0, -1) throw StringIndexOutOfBoundsException. The boolean
        // results of mkdirs and createNewFile are ignored, so a failure shows up only when the
        // file is later opened for writing. An existing file is returned untouched.
        File parentFile = new File(path.substring(0, path.lastIndexOf(File.separator)));
        File destFile = new File(path);

        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }

        if (!destFile.exists()) {
            destFile.createNewFile();
        }

        return destFile;
    }

    /**
     * 获取压缩后的bitmap
     *
     * @param pathName  路径
     * @param reqWidth  希望压缩到多少宽（一般选成与分辨率一样即可）
     * @param reqHeight 希望压缩到多少高
     * @return
     */
    public static Bitmap decodeBitmapFromFilePath(String pathName, int reqWidth, int reqHeight) {
        Bitmap bitmap = null;
        // Non-positive requested sizes are raised to 1. With a request of 0, the doubling loop in
        // calculateInSampleSize would have a condition that never becomes false.
        if (reqHeight <= 0)
            reqHeight = 1;
        if (reqWidth <= 0)
            reqWidth = 1;

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();

        // With inJustDecodeBounds set, the first decode only fills outWidth and outHeight and
        // allocates no pixels, so the sample size can be chosen cheaply.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth,
                reqHeight);
        // The flag must be cleared here. Otherwise the second decode would also return no bitmap.
        options.inJustDecodeBounds = false;

        // The bitmap is null when the file is missing or cannot be decoded, and CompressFileThread
        // treats that null as a failure.
        bitmap = BitmapFactory.decodeFile(pathName, options);
        return bitmap;
    }

    /**
     * 老照片效果
     *
     * @param bitmap 原图
     * @return
     */
    public static Bitmap doOldEffect(Bitmap bitmap) {
        // The effect is drawn into a new bitmap with the source config. The input is neither
        // modified nor recycled.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap faceImage = Bitmap.createBitmap(width, height, bitmap.getConfig());
        Canvas canvas = new Canvas(faceImage);// 创建一个相同大小的图像
        Paint paint = new Paint();// 创建画笔
        ColorMatrix colorMatrix = new ColorMatrix();// 创建颜色矩阵
        // Saturation 0.5 halves the colourfulness. setRotate(0, 20) turns the colours 20 degrees
        // about the red axis. postConcat applies that rotation after the saturation change.
        colorMatrix.setSaturation(0.5f);
        ColorMatrix rotateMatrix = new ColorMatrix();
        rotateMatrix.setRotate(0, 20);
        colorMatrix.postConcat(rotateMatrix);
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));// 设置颜色过滤
        canvas.drawBitmap(bitmap, 0, 0, paint);// 使用画笔将原图画进缓存图片bitmap中
        // Each pixel is independently replaced by a random opaque colour with probability 0.01, so
        // a 1000x1000 image gets about 10,000 noise pixels. A fresh Random makes the result differ
        // on every call.
        Random random = new Random();
        for (int i = 0; i < bitmap.getWidth(); i++) {
            for (int j = 0; j < bitmap.getHeight(); j++) {
                // 此方法进行图像的二度处理，即用作粗糙形式
                if (random.nextFloat() < 0.01) {
                    faceImage.setPixel(i, j, Color.rgb(random.nextInt(256), random.nextInt(256), random.nextInt(256)));
                }
            }
        }
        return faceImage;
    }


    /**
     * Computes fourth-order recursive-filter coefficients for the given sigma from fixed
     * constants. B is the causal numerator, M the feedback denominator (M[0] is 0), "a" a copy of
     * M, and N the anticausal numerator N[n] = B[n] - M[n]*B[0]. "b" and "c" are M scaled by the
     * steady-state gains, used to start the filters at the borders. All six arrays need at least
     * five elements.
     */
    private static void findConstants(double B[], double N[], double M[], double a[], double b[], double c[], double sigma) {
        double ro_pi = Math.sqrt(6.283186) * sigma;
        double lambda1 = -1.783 / sigma;
        double lambda2 = -1.723 / sigma;
        double omega1 = 0.6318 / sigma;
        double omega2 = 1.997 / sigma;
        double a0 = 1.6803 / ro_pi;
        double a1 = 3.735 / ro_pi;
        double c0 = -0.6803 / ro_pi;
        double c1 = -0.2598 / ro_pi;
        double s, p, q;

        B[0] = a0 + c0;
        B[1] = Math.exp(lambda2) * (Math.sin(omega2) * c1 - (c0 + a0 * 2.0) * Math.cos(omega2))
                + Math.exp(lambda1) * (Math.sin(omega1) * a1 - (c0 * 2.0 + a0) * Math.cos(omega1));
        B[2] = Math.exp(lambda1 + lambda2) * 2.0 * (B[0] * Math.cos(omega2) * Math.cos(omega1)
                - Math.cos(omega2) * a1 * Math.sin(omega1) - Math.cos(omega1) * c1 * Math.sin(omega2))
                + Math.exp(2.0 * lambda1) * c0 + Math.exp(2.0 * lambda2) * a0;
        B[3] = Math.exp(lambda2 + 2.0 * lambda1) * (c1 * Math.sin(omega2) - c0 * Math.cos(omega2))
                + Math.exp(lambda1 + 2.0 * lambda2) * (a1 * Math.sin(omega1) - a0 * Math.cos(omega1));
        B[4] = 0.0;
        M[0] = 0.0;
        M[1] = -2.0 * Math.exp(lambda2) * Math.cos(omega2) - 2.0 * Math.exp(lambda1) * Math.cos(omega1);
        M[2] = 4.0 * Math.cos(omega2) * Math.cos(omega1) * Math.exp(lambda1 + lambda2)
                + Math.exp(2.0 * lambda2) + Math.exp(2.0 * lambda1);
        M[3] = -2.0 * Math.cos(omega1) * Math.exp(lambda1 + 2.0 * lambda2)
                - 2.0 * Math.cos(omega2) * Math.exp(lambda2 + 2.0 * lambda1);
        M[4] = Math.exp(2.0 * lambda1 + 2.0 * lambda2);
        for (int k = 0; k <= 4; k++) {
            a[k] = M[k];
        }
        N[0] = 0.0;
        for (int n = 1; n <= 4; n++) {
            N[n] = B[n] - M[n] * B[0];
        }
        s = 0.0;
        p = 0.0;
        q = 0.0;
        for (int m = 0; m <= 4; m++) {
            s = s + B[m];
            p = p + N[m];
            q = q + M[m];
        }
        // s is sum(B)/(1+sum(M)), the causal output for an endless constant input of 1, and p is
        // the same for the anticausal filter. Multiplying M by them gives the feedback a filter
        // would already hold if the border pixel extended forever.
        s = s / (1 + q);
        p = p / (1 + q);
        for (int m = 0; m <= 4; m++) {
            b[m] = M[m] * s;
            c[m] = a[m] * p;
        }
    }

    /**
     * Blurs curPix in place, where curPix holds w*h gray values in row order. Columns are blurred
     * first with sigmaH, then rows with sigmaV. Each line runs a causal and an anticausal
     * fourth-order recursion whose outputs are summed, clamped to 0..255 and truncated. A
     * non-positive sigma skips that direction, and the return value is always 0.
     */
    private static int gaussGray(int[] curPix, double sigmaV, double sigmaH, int w,
                                 int h) {
        int x, y;
        double max;
        max = Math.max(w, h);
        // The line buffers are sized max(w, h), so the same arrays serve both the column pass (h
        // values) and the row pass (w values).
        double[] B = new double[(int) max];
        double[] N = new double[(int) max];
        double[] N2 = new double[5];
        double[] M = new double[5];
        double[] b = new double[5];
        double[] a = new double[5];
        double[] C = new double[5];
        double[] D = new double[5];
        int[] ipOUT = new int[(int) max];
        int[] ipIN = new int[(int) max];
        int[] Ipl = new int[4];
        int[] Ipm = new int[4];

        if (sigmaH > 0.0) // 按列高斯模糊
        {
            // Worked sigma: sigmaH 3 becomes 4, and the filter receives sqrt(16 / (2*ln 255)) =
            // sqrt(16/11.08) ≈ 1.20.
            sigmaH = Math.abs(sigmaH) + 1;
            // The argument order maps findConstants' outputs onto local names: N2 receives B, M
            // receives N, b receives M, "a" receives the copy of M, C receives b and D receives c.
            findConstants(N2, M, b, a, C, D, Math.sqrt(-sigmaH * sigmaH / (2 * Math.log(1. / 255))));
            for (y = 0; y < w; y++) {
                for (int i = 0; i < max; i++) {
                    // Both accumulators must be zeroed for every column, because the loop below
                    // adds into them with +=.
                    B[i] = 0.0f;
                    N[i] = 0.0f;
                }
                for (int i = 0; i < h; i++) {
                    ipIN[i] = curPix[i * w + y];
                }
                Ipl[0] = ipIN[0];
                // Ipl[0] and Ipm[0] hold the first and last pixel of the column. They stand in for
                // samples beyond each end.
                Ipm[0] = ipIN[h - 1];
                // One loop drives both directions. lj (equal to m) walks forward and feeds the
                // causal output B, while rj = h-1-lj walks backward and feeds the anticausal
                // output N.
                for (int lj = 0, rj = h - 1, m = 0; lj < h; lj++, rj--, m++) {
                    int m2;
                    // Only lj+1 history terms lie inside the column at the first four positions.
                    // The remaining terms (the loop below) use the border pixel times (numerator
                    // minus boundary gain), as if the column continued with its edge value.
                    // Example: at lj = 1, m2 = 0 and 1 read data, and m2 = 2..4 use Ipl[0].
                    for (m2 = 0; m2 < (((lj < 4) ? lj : 4) + 1); m2++) {
                        B[m] += N2[m2] * ipIN[lj - m2] - b[m2] * B[m - m2];
                        N[rj] += M[m2] * ipIN[rj + m2] - a[m2] * N[rj + m2];
                    }
                    for (; m2 < 5; m2++) {
                        B[m] += (N2[m2] - C[m2]) * Ipl[0];
                        N[rj] += (M[m2] - D[m2]) * Ipm[0];
                    }
                }
                // With increment 1, this sums B[i] + N[i] for i < h into ipOUT, clamped to 0..255.
                transferGaussPixels(B, N, ipOUT, 1, h);
                for (x = 0; x < h; x++) {
                    curPix[x * w + y] = ipOUT[x];
                }
            }
        }

        if (sigmaV > 0.0) // 按行高斯模糊
        {
            sigmaV = Math.abs(sigmaV) + 1;
            // sigmaH was already raised by 1 if it was positive. When the adjusted values match,
            // the coefficients from the column pass are reused.
            if (sigmaV != sigmaH) {
                findConstants(N2, M, b, a, C, D, Math.sqrt(-sigmaV * sigmaV / (2 * Math.log(1. / 255))));
            }
            // The row pass follows the same scheme, reading and writing each row of length w.
            for (x = 0; x < h; x++) {

                for (int i = 0; i < max; i++) {
                    B[i] = 0.0f;
                    N[i] = 0.0f;
                }
                for (int i = 0; i < w; i++) {
                    ipIN[i] = curPix[x * w + i];
                }

                Ipl[0] = ipIN[0];
                Ipm[0] = ipIN[w - 1];
                for (int lj = 0, rj = w - 1, m = 0; lj < w; lj++, rj--, m++) {
                    int m2;
                    for (m2 = 0; m2 < (((lj < 4) ? lj : 4) + 1); m2++) {
                        B[m] += N2[m2] * ipIN[lj - m2] - b[m2] * B[m - m2];
                        N[rj] += M[m2] * ipIN[rj + m2] - a[m2] * N[rj + m2];
                    }
                    for (; m2 < 5; m2++) {
                        B[m] += (N2[m2] - C[m2]) * Ipl[0];
                        N[rj] += (M[m2] - D[m2]) * Ipm[0];
                    }
                }

                transferGaussPixels(B, N, ipOUT, 1, w);
                for (y = 0; y < w; y++) {
                    curPix[x * w + y] = ipOUT[y];
                }
            }
        }
        return 0;
    }

    /**
     * out[i] = in1[i] + in2[i], clamped to 0..255 and truncated, for increment*increment2 entries.
     * The two input indices advance together.
     */
    private static void transferGaussPixels(double in1[], double in2[], int out[], int increment, int increment2) {
        int width3 = increment * increment2;
        int i2 = 0;
        int i3 = 0;

        for (int i1 = 0; i1 < width3; i1++) {
            double value = in1[i3++] + in2[i2++];
            if (value > 255) {
                value = 255;
            } else if (value < 0) {
                value = 0;
            }
            out[i1] = (int) (value);
        }
        return;
    }

    /**
     * 获取根据路径获取图片被旋转的度数
     *
     * @param path
     * @return
     */
    public static int getBitmapDegree(String path) {
        // The test matches ".gif" anywhere in the path regardless of case, so "a.GIF.jpg" also
        // returns 0.
        if (path.toLowerCase().contains(".gif")) return 0;
        int degree = 0;
        try {
            // 从指定路径下读取图片，并获取其EXIF信息
            ExifInterface exifInterface = new ExifInterface(path);
            // 获取图片的旋转信息
            int orientation = exifInterface.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            // Only the three pure rotations map to a degree value. Flips, transpose, transverse,
            // undefined and a missing tag all give 0.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
            // An I/O failure reading the EXIF data also results in 0.
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * 获取图片的大小
     *
     * @param path 图片的地址
     * @return Size
     */
    public static Size getImageSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the dimensions are read and no pixel memory is allocated. The result reports the
        // file's full size without downsampling.
        options.inPreferredConfig = Bitmap.Config.ALPHA_8;
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new BitmapUtil.Size(options.outWidth, options.outHeight);
    }

    /**
     * 去除图片的黑色边框
     *
     * @param path 图片路径
     * @return 去除边框的图片
     */
    public static Bitmap getRemoveBlackBitmap(String path) {
        // The image is decoded at full size. A missing or undecodable file leaves bitmap null, and
        // the next line throws NullPointerException.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        int h, w;
        h = bitmap.getHeight();
        w = bitmap.getWidth();
        // The defaults span the whole image, so an image with no qualifying pixel is returned at
        // full size.
        int left = 0, right = w, top = 0, bottom = h;

        for (int i = 0; i < w; i++) {
            boolean state = false;
            for (int j = 0; j < h; j++) {
                int col = bitmap.getPixel(i, j);
                // Color.BLACK is 0xFF000000, so for an opaque pixel the difference equals
                // 0x00RRGGBB as an int. Blue 21 counts as non-black, and any green or red of 1 or
                // more (at least 256) counts too. A pixel with alpha below 255 gives a large
                // difference and also counts.
                if (Math.abs(col - Color.BLACK) > 20) {
                    state = true;
                    left = i;
                    break;
                }
            }
            if (state) {
                break;
            }
        }

        // The right scan uses a threshold of 50, unlike the other three scans. "right" is
        // exclusive, i+1.
        for (int i = w - 1; i >= 0; i--) {
            boolean state = false;
            for (int j = 0; j < h; j++) {
                int col = bitmap.getPixel(i, j);
                if (Math.abs(col - Color.BLACK) > 50) {
                    state = true;
                    right = i + 1;
                    break;
                }
            }
            if (state) {
                break;
            }
        }


        for (int i = 0; i < h; i++) {
            boolean state = false;
            for (int j = 0; j < w; j++) {
                int col = bitmap.getPixel(j, i);
                if (Math.abs(col - Color.BLACK) > 20) {
                    state = true;
                    top = i;
                    break;
                }
            }
            if (state) {
                break;
            }
        }

        // "bottom" is exclusive like "right", so bottom - top is the crop height.
        for (int i = h - 1; i >= 0; i--) {
            boolean state = false;
            for (int j = 0; j < w; j++) {
                int col = bitmap.getPixel(j, i);
                if (Math.abs(col - Color.BLACK) > 20) {
                    state = true;
                    bottom = i + 1;
                    break;
                }
            }
            if (state) {
                break;
            }
        }

        // The crop spans columns left..right-1 and rows top..bottom-1 of the decoded image.
        return Bitmap.createBitmap(bitmap, left, top, right - left, bottom - top);
    }

    /**
     * 颜色反转之负冲
     *
     * @param bmp 原图
     * @return
     */
    public static Bitmap invertColor(Bitmap bmp) {
        // Pixels are read from bmp and written into a mutable ARGB_8888 copy, so the original is
        // unchanged. Alpha is kept and each colour channel becomes 255 minus itself: 0xFF336699
        // becomes 0xFFCC9966.
        Bitmap bitmap = bmp.copy(Bitmap.Config.ARGB_8888, true);
        for (int i = 0; i < bmp.getWidth(); i++) {
            for (int j = 0; j < bmp.getHeight(); j++) {
                int col = bmp.getPixel(i, j); // ARGB
                int alpha = col & 0xFF000000;
                int red = (col & 0x00FF0000) >> 16;
                int green = (col & 0x0000FF00) >> 8;
                int blue = (col & 0x000000FF);
                col = alpha | ((0xFF - red) << 16) | ((0xFF - green) << 8)
                        | (0xFF - blue);
                bitmap.setPixel(i, j, col);
            }
        }
        return bitmap;
    }

    /**
     * 通过加载view来生成Bitmap
     *
     * @param view
     * @return
     */
    public static Bitmap loadBitmapFromView(View view) {
        // The bitmap is twice the view's size, and the view must have been laid out, because
        // createBitmap rejects zero dimensions. Scaling the canvas by 2 lets the view draw in its
        // own coordinates while filling the larger bitmap.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth() * 2,
                view.getHeight() * 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Areas the view does not paint stay transparent.
        canvas.drawColor(Color.TRANSPARENT);
        canvas.scale(2, 2);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * 通过加载view来生成Bitmap
     *
     * @param view
     * @return
     */
    public static Bitmap loadBitmapFromView(View view, int backColor) {
        // Same as the one-argument version, except the background is filled across the whole
        // bitmap before scaling.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth() * 2,
                view.getHeight() * 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // 添加背景颜色
        canvas.drawColor(backColor);
        canvas.scale(2, 2);
        view.draw(canvas);
        return bitmap;
    }


    /**
     * 通过加载view来生成Bitmap
     *
     * @param view
     * @param scale 放大的倍数
     * @return
     */
    public static Bitmap loadBitmapFromViewWithScale(View view, int scale) {
        // General form of the 2x snapshot. Example: scale 3 on a 100x50 view gives a 300x150
        // bitmap.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth() * scale,
                view.getHeight() * scale, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.TRANSPARENT);
        canvas.scale(scale, scale);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * 旋转图片
     *
     * @param bitmap      图片
     * @param degrees 旋转的角度
     * @return
     */
    public static Bitmap rotateBitmapByDegree(Bitmap bitmap, int degrees) {
        Matrix matrix = new Matrix();
        // createBitmap with this matrix shifts the rotated image so it fits the new bounds. 90
        // degrees on a 400x300 image gives 300x400.
        matrix.postRotate(degrees);
        //注意这里旋转之后的图片的尺寸和原图已经不同,OOM时bitmap为null
        Bitmap resultBitmap = null;
        try {
            resultBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        if (resultBitmap == null) {
            try {
                // After an OutOfMemoryError, the image is shrunk to 1080 pixels wide and the
                // rotation is retried. If that also fails, the shrunk copy is returned unrotated,
                // or the input if shrinking failed.
                Bitmap scaledBitmap = scaleBitmap(bitmap, 1080.0f / (bitmap.getWidth()));
                resultBitmap = scaledBitmap;
                resultBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                if (resultBitmap == null) {
                    resultBitmap = bitmap;
                }
            }
        }

        // The input is recycled whenever a different bitmap is returned, so callers must use only
        // the result afterwards.
        if (bitmap != resultBitmap) {
            bitmap.recycle();
        }
        return resultBitmap;
    }

    /**
     * 保存图片
     *
     * @param bitmap   要保存的图片bitmap
     * @param pathFile 保存的文件路径
     * @param format   要保存成什么格式的文件
     * @param quality  质量
     * @return 保存是否完成
     */
    public static boolean saveBitmapFile(Bitmap bitmap, String pathFile,
                                         Bitmap.CompressFormat format, int quality) {
        // No directories are created. A missing parent directory raises FileNotFoundException, an
        // IOException, and the method returns false. An existing file is overwritten.
        File file = new File(pathFile);
        boolean result = false;
        try {
            BufferedOutputStream bos = new BufferedOutputStream(
                    new FileOutputStream(file));
            // The result reflects Bitmap.compress's own success flag. quality is ignored for PNG.
            result = bitmap.compress(format, quality, bos);
            bos.flush();
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * 把图片的Exif写入到新的图片
     *
     * @param srcPath      原图片
     * @param destinationPath 目标图片
     * @throws Exception
     */
    public static void saveExif(String srcPath, String destinationPath)
            throws Exception {

        // Both files must already exist and be readable as EXIF containers. Only the destination
        // is rewritten.
        ExifInterface oldExif = new ExifInterface(srcPath);

        ExifInterface newExif = new ExifInterface(destinationPath);

        // Public fields whose names start with "TAG" are the ExifInterface tag constants, whose
        // string values are tag names. Field.get ignores its argument for static fields.
        Field[] fields = ExifInterface.class.getFields();

        for (int i = 0; i < fields.length; i++) {

            String fieldName = fields[i].getName();
            if (!TextUtils.isEmpty(fieldName) && fieldName.startsWith("TAG")) {

                String fieldType = fields[i].get(ExifInterface.class).toString();
                String value = oldExif.getAttribute(fieldType);

                // The tag whose name is "Xmp" is never copied, even though its value has already
                // been read.
                if (fieldType.equals("Xmp")) {
                    continue;
                }

                // Only tags present in the source are copied. Tags found only in the destination
                // keep their values.
                if (value != null)
                    newExif.setAttribute(fieldType, value);

            }
        }

        newExif.saveAttributes();
    }


    /**
     * 缩放
     *
     * @param bitmap 要缩放的图片
     * @param scale  比例 scale=0.5就是缩小2倍
     * @return
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, float scale) {
        // A null input gives null. The matrix scales both axes equally with filtering off, and
        // 800x600 at scale 0.5 gives 400x300. The input is recycled if a new bitmap results.
        if (bitmap == null) return null;
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.preScale(scale, scale); // 长和宽放大缩小的比例
        Bitmap resizeBitmap;
        resizeBitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, false);
        if (bitmap != resizeBitmap && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return resizeBitmap;
    }


    /**
     * 按照指定的宽高缩放bitmap,注意：原始的bitmap对象会被回收
     *
     * @param bitmap
     * @param dstWidth
     * @param dstHeight
     * @return
     */
    public static Bitmap scaleBitmap2WidthAndHeight(Bitmap bitmap, int dstWidth, int dstHeight) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Matrix matrix = new Matrix();
        // The axes get separate factors, so the aspect ratio can change: 800x600 to 400x400 uses
        // 0.5 and 0.667. The 1f forces float division.
        matrix.postScale(1f * dstWidth / w, 1f * dstHeight / h);
        Bitmap resizeBitmap;
        resizeBitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
        if (bitmap != resizeBitmap && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return resizeBitmap;
    }

    /**
     * 把base64转bitmap
     *
     * @param string
     * @return
     */
    public static Bitmap string2Bitmap(String string) {
        // DEFAULT flags match those used by bitmap2Base64. decodeByteArray returns null when the
        // bytes are not an image, and malformed Base64 throws IllegalArgumentException.
        byte[] bitmapArray = Base64.decode(string, Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
        return bitmap;
    }


    /**
     * 保存图片文件
     */
    public static boolean saveBitmapFile(Bitmap bitmap, String pathFile, int quality, Bitmap.CompressFormat format) {

        // Behaves like the other saveBitmapFile overload, with quality and format in swapped
        // order.
        File file = new File(pathFile);
        boolean result = false;
        try {
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
            result = bitmap.compress(format, quality, bos);
            bos.flush();
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * 异步的压缩图片的线程
     */
    private static class CompressFileThread extends Thread {

        private CompressFileBean compressFileBean;

        private CompressFileCallback compressFileCallback;

        /**
         * The Handler is bound to the main looper, so every callback posted through runOnUiThread
         * runs on the main thread and may touch views.
         */
        private Handler handler_deliver = new Handler(Looper.getMainLooper());

        public CompressFileThread(CompressFileBean compressFileBean, CompressFileCallback compressFileCallback) {
            this.compressFileBean = compressFileBean;
            this.compressFileCallback = compressFileCallback;
        }

        private void runOnUiThread(Runnable runnable) {
            handler_deliver.post(runnable);
        }


        @Override
        public void run() {
            // Thread.run with no Runnable target does nothing. The work follows below.
            super.run();
            /*先压缩大小*/
            Bitmap bitmap = decodeBitmapFromFilePath(compressFileBean.getPathSource(), compressFileBean.getReqWidth(), compressFileBean.getReqHeight());
            // On a decode failure, only the failure callback is posted and no file is written.
            if (bitmap == null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        compressFileCallback.onCompressFileFailed("压缩图片文件失败");
                    }
                });
                return;
            }

            /*再压缩质量*/
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Quality starts at 80 and drops by 10 while the size in KB exceeds kb_max and quality
            // is above quality_max. The KB figure uses integer division, so 1023 bytes count as 0
            // KB. With the defaults (80) the loop never runs. With kb_max 200 and quality_max 50,
            // it tries 80, 70, 60 and 50 at most, then stops even if still too large.
            int quality = 80;
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            while (out.toByteArray().length / 1024 > compressFileBean.getKb_max() && quality > compressFileBean.getQuality_max()) {
                out.reset();
                quality -= 10;
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            }

            try {
                // A bad output path makes createFile or FileOutputStream throw, and the catch
                // below reports it as a failure.
                File fileCompressed = createFile(compressFileBean.getPathCompressed());
                FileOutputStream fos = new FileOutputStream(fileCompressed);
                fos.write(out.toByteArray());
                fos.flush();
                fos.close();
                out.close();
                // Success is reported only when the written file is non-empty. Otherwise neither
                // callback runs.
                if (fileCompressed.length() > 0)
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The bitmap passed on is the downsampled decode. It is not recycled
                            // here, so the receiver owns it.
                            compressFileCallback.onCompressFileFinished(fileCompressed, bitmap);
                        }
                    });
            } catch (Exception e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        compressFileCallback.onCompressFileFailed("压缩图片文件失败" + e.getMessage());
                    }
                });
            }
        }
    }

    /**
     * 压缩图片的回调
     */
    public interface CompressFileCallback {

        /**
         * 成功回调
         *
         * @param fileCompressed 压缩后的文件
         * @param bitmap         图片的Bitmap
         */
        void onCompressFileFinished(File fileCompressed, Bitmap bitmap);

        /**
         * 失败回调
         *
         * @param errorDesc 错误描述
         */
        void onCompressFileFailed(String errorDesc);

    }


    /**
     * 传入压缩图片任务的参数
     */
    public static class CompressFileBean {

        private String pathSource;// 要压缩的图片路径
        private String pathCompressed;// 压缩文件输出路径
        private int kb_max = 1000;// 图片文件大小的最大值（KB）
        private int quality_max = 80;// 图片压缩质量的最小值（该值越大，图片会越清晰）
        private int reqWidth = 1000;// 先调整图片尺寸时希望的宽
        private int reqHeight = 1000;// 先调整图片尺寸时希望的高

        /**
         * All six values are copied from the Builder, overwriting the field initializers above.
         * The effective defaults therefore come from the Builder, and the bean has no setters
         * after construction.
         */
        private CompressFileBean(CompressFileBean.Builder builder) {
            this.pathSource = builder.getFileSource();
            this.pathCompressed = builder.getFileCompressed();
            this.kb_max = builder.getKb_max();
            this.quality_max = builder.getQuality_max();
            this.reqWidth = builder.getReqWidth();
            this.reqHeight = builder.getReqHeight();
        }

        public int getKb_max() {
            return kb_max;
        }

        public String getPathCompressed() {
            return pathCompressed;
        }

        public String getPathSource() {
            return pathSource;
        }

        public int getQuality_max() {
            return quality_max;
        }

        public int getReqHeight() {
            return reqHeight;
        }

        public int getReqWidth() {
            return reqWidth;
        }

        /**
         * The Builder holds the same defaults as the bean. The source and output paths are not
         * checked, so a null path only surfaces later as a decode or file-creation failure.
         */
        public static class Builder {

            private String pathSource;// 要压缩的图片路径
            private String pathCompressed;// 压缩文件输出路径
            private int kb_max = 1000;// 图片文件大小的最大值（KB）
            private int quality_max = 80;// 图片压缩质量的最小值（该值越大，图片会越清晰）
            private int reqWidth = 1000;// 先调整图片尺寸时希望的宽
            private int reqHeight = 1000;// 先调整图片尺寸时希望的高

            /**
             * Each call creates a separate bean, and later setter calls on the Builder do not
             * affect beans already built.
             */
            public CompressFileBean build() {
                return new CompressFileBean(this);
            }

            public String getFileCompressed() {
                return pathCompressed;
            }

            public String getFileSource() {
                return pathSource;
            }

            public int getKb_max() {
                return kb_max;
            }

            public int getQuality_max() {
                return quality_max;
            }

            public int getReqHeight() {
                return reqHeight;
            }

            public int getReqWidth() {
                return reqWidth;
            }

            /**
             * @param pathCompressed 必填（压缩文件输出路径）
             * @return .
             */
            public CompressFileBean.Builder setFileCompressed(String pathCompressed) {
                this.pathCompressed = pathCompressed;
                return this;
            }

            /**
             * @param pathSource 必填（要压缩的图片路径）
             * @return .
             */
            public CompressFileBean.Builder setFileSource(String pathSource) {
                this.pathSource = pathSource;
                return this;
            }

            /**
             * @param kb_max 选填（图片文件大小的最大值，单位KB）
             * @return .
             */
            public CompressFileBean.Builder setKb_max(int kb_max) {
                this.kb_max = kb_max;
                return this;
            }

            /**
             * @param quality_max 选填（图片压缩质量的最小值（该值越大，图片会越清晰））
             * @return .
             */
            public CompressFileBean.Builder setQuality_max(int quality_max) {
                this.quality_max = quality_max;
                return this;
            }

            /**
             * @param reqHeight 选填（先调整图片尺寸时希望的高）
             * @return .
             */
            public CompressFileBean.Builder setReqHeight(int reqHeight) {
                this.reqHeight = reqHeight;
                return this;
            }

            /**
             * @param reqWidth 选填（先调整图片尺寸时希望的宽）
             * @return .
             */
            public CompressFileBean.Builder setReqWidth(int reqWidth) {
                this.reqWidth = reqWidth;
                return this;
            }
        }
    }
}
