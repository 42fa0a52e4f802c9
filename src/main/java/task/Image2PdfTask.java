package task;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.pdf.PdfDocument;

import com.lcw.daodaopic.R;
import com.lcw.daodaopic.entity.MediaFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import callback.JigsawCallback;
import util.MediaFileUtil;

/**
 * Writes images as a PDF with android.graphics.pdf.PdfDocument, one image a page in list order.
 * Every page is A4 wide (595 points) and as high as its image's aspect ratio asks; the image
 * fills it at up to MAX_PIXELS pixels. type 0 (the free save) marks every page with the app's
 * name in its lower right corner; other types write clean pages. The callback gets the number of
 * pages done and then the PDF's path; unreadable images are skipped, and an error is reported when
 * none is left or the file cannot be written.
 */
public class Image2PdfTask implements Runnable {

    private static final float PAGE_WIDTH = 595f;
    /**
     * The pixel budget each image is decoded with: 2480 * 3508 = 8,699,840 pixels.
     */
    private static final long MAX_PIXELS = 2480L * 3508L;

    private final Activity activity;
    private final List<MediaFile> mediaFiles;
    private final int type;
    private final String pdfPath;
    private final JigsawCallback callback;

    public Image2PdfTask(Activity activity, List<MediaFile> mediaFiles, int type, String pdfPath,
                         JigsawCallback callback) {
        this.activity = activity;
        // Copied, so later changes to the caller's list do not reach the loop.
        this.mediaFiles = new ArrayList<>(mediaFiles);
        this.type = type;
        this.pdfPath = pdfPath;
        this.callback = callback;
    }

    @Override
    public void run() {
        PdfDocument document = new PdfDocument();
        int pages = 0;
        try {
            for (int i = 0; i < mediaFiles.size(); i++) {
                String path = mediaFiles.get(i).getPath();
                Bitmap bitmap = path == null ? null : TaskImages.decode(path, MAX_PIXELS);
                if (bitmap != null) {
                    // Example: a 1080 x 2400 image gives round(595 * 2400 / 1080) = 1322 points.
                    // max(1, ...) keeps a very wide image from getting a page 0 points high.
                    int pageHeight = Math.max(1, Math.round(PAGE_WIDTH * bitmap.getHeight() / bitmap.getWidth()));
                    // Page numbers count only the pages written, so a skipped image leaves no gap.
                    PdfDocument.PageInfo info = new PdfDocument.PageInfo.Builder((int) PAGE_WIDTH, pageHeight, pages + 1)
                            .create();
                    PdfDocument.Page page = document.startPage(info);
                    Canvas canvas = page.getCanvas();
                    canvas.drawColor(Color.WHITE);
                    canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                            new RectF(0, 0, PAGE_WIDTH, pageHeight), new Paint(Paint.FILTER_BITMAP_FLAG));
                    if (type == 0) {
                        drawMark(canvas, pageHeight);
                    }
                    document.finishPage(page);
                    bitmap.recycle();
                    pages++;
                }
                // Progress counts every image tried, skipped ones included, so it ends at the list
                // size.
                callback.onProgress(i + 1);
            }
            // An empty list, or one where no image could be read, writes no file.
            if (pages == 0) {
                callback.onError(activity.getString(R.string.failed_operate));
                return;
            }
            File file = new File(pdfPath);
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            try (OutputStream out = new FileOutputStream(file)) {
                document.writeTo(out);
            }
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            // Any failure deletes whatever is at pdfPath before the error is reported, whether it
            // was partly written or not.
            new File(pdfPath).delete();
            callback.onError(activity.getString(R.string.failed_operate));
            return;
        } finally {
            // This runs on every path, the early return included.
            document.close();
        }
        // Reached only after the file has been written in full.
        MediaFileUtil.scanFiles(activity.getApplicationContext(), new String[]{pdfPath}, null);
        callback.onSuccess(pdfPath);
    }

    /** Writes the app's name, half transparent, in the page's lower right corner. */
    private void drawMark(Canvas canvas, int pageHeight) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.GRAY);
        paint.setAlpha(128);
        paint.setTextSize(12f);
        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setShadowLayer(1f, 0f, 0f, Color.WHITE);
        // With right alignment, the text's right end sits 8 points in from the right edge and its
        // baseline 8 points above the bottom.
        canvas.drawText(activity.getString(R.string.app_name), PAGE_WIDTH - 8f, pageHeight - 8f, paint);
    }
}
