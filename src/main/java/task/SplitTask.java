package task;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;

import com.lcw.daodaopic.R;
import com.lcw.daodaopic.entity.ImageSplitExpandEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import callback.JigsawCallback;
import helper.StoragePaths;
import util.CacheDirUtil;
import util.FileUtil;
import util.MediaFileUtil;

/**
 * Saves the tiles of an image split, each with the images the user stacked above and below it
 * (ImageSplitExpandActivity), as one picture per tile, laid out as that screen previews them:
 * 720 pixels wide, the tile itself 720 x 720, the added images as high as the entity's ratio type
 * asks, all centre-cropped, with borderWidth pixels of bgColor between them. Empty "+" slots are
 * left out. The pictures go to the image folder as name_1, name_2, ... in tile order; the
 * callback gets the number of pictures done and, at the end, that folder.
 */
public class SplitTask implements Runnable {

    private static final int WIDTH = 720;
    private static final String EMPTY_SLOT = "+";

    private final Activity activity;
    private final int borderWidth;
    private final int bgColor;
    private final List<ImageSplitExpandEntity> entities;
    private final JigsawCallback callback;

    public SplitTask(Activity activity, int borderWidth, int bgColor, List<ImageSplitExpandEntity> entities,
                     JigsawCallback callback) {
        this.activity = activity;
        // A negative border counts as 0.
        this.borderWidth = Math.max(0, borderWidth);
        this.bgColor = bgColor;
        // A copy, so edits the screen makes while this runs do not reach it.
        this.entities = new ArrayList<>(entities);
        this.callback = callback;
    }

    @Override
    public void run() {
        if (entities.isEmpty()) {
            callback.onError(activity.getString(R.string.failed_operate));
            return;
        }
        String outDir = StoragePaths.getImageDir();
        // One name for the whole run, so all pictures of the split share it and differ only in the
        // number.
        String baseName = FileUtil.generateFileName();
        String cacheDir = CacheDirUtil.getCacheDir();
        // A transparent background is kept only in PNG.
        boolean opaque = Color.alpha(bgColor) == 255;
        Bitmap.CompressFormat format = opaque ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG;
        List<String> written = new ArrayList<>();
        for (int i = 0; i < entities.size(); i++) {
            ImageSplitExpandEntity entity = entities.get(i);
            List<String> paths = new ArrayList<>();
            List<Integer> heights = new ArrayList<>();
            if (entity != null && entity.filePathList != null) {
                for (String path : entity.filePathList) {
                    // Null paths, "+" placeholders and files that no longer exist are left out.
                    if (path == null || EMPTY_SLOT.equals(path) || !new File(path).isFile()) {
                        continue;
                    }
                    paths.add(path);
                    // A path inside the cache folder is taken as the tile itself and drawn square;
                    // every other image takes its entity's ratio height.
                    heights.add(path.contains(cacheDir) ? WIDTH : heightOf(entity.ratioType));
                }
            }
            // A tile with nothing to draw fails the whole run; pictures already written stay and
            // are not scanned.
            if (paths.isEmpty()) {
                callback.onError(activity.getString(R.string.failed_operate));
                return;
            }
            // The border only goes between images, never above the first or below the last.
            int totalHeight = borderWidth * (paths.size() - 1);
            for (int height : heights) {
                totalHeight += height;
            }
            Bitmap result = Bitmap.createBitmap(WIDTH, totalHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            canvas.drawColor(opaque ? bgColor : Color.TRANSPARENT);
            int top = 0;
            for (int n = 0; n < paths.size(); n++) {
                int height = heights.get(n);
                // Decodes to at most four times the slot's pixels; a 720 x 480 slot allows
                // 1,382,400.
                Bitmap image = TaskImages.decode(paths.get(n), 4L * WIDTH * height);
                // An unreadable image leaves its slot in the background colour, and the space is
                // kept.
                if (image != null) {
                    TaskImages.drawCenterCrop(canvas, image, new RectF(0, top, WIDTH, top + height));
                    image.recycle();
                }
                top += height + borderWidth;
            }
            String path = outDir + File.separator + baseName + "_" + (i + 1) + TaskImages.suffixOf(format);
            // For PNG the quality is ignored.
            boolean saved = TaskImages.save(result, path, format, 100);
            result.recycle();
            if (!saved) {
                callback.onError(activity.getString(R.string.failed_operate));
                return;
            }
            written.add(path);
            // Progress counts finished pictures, not percent.
            callback.onProgress(i + 1);
        }
        MediaFileUtil.scanFiles(activity.getApplicationContext(), written.toArray(new String[0]), null);
        callback.onSuccess(outDir);
    }

    /**
     * @return the height of an added image for the ratio type, as ImageSplitExpandAdapter shows
     * it (0 is square)
     */
    private static int heightOf(int ratioType) {
        // All heights are for the width of 720: 480 is 3:2, 1080 is 2:3, 540 is 4:3, 960 is 3:4,
        // 405 is 16:9 and 1280 is 9:16. Unknown types fall back to square.
        switch (ratioType) {
            case 1:
                return 480;
            case 2:
                return 1080;
            case 3:
                return 540;
            case 4:
                return 960;
            case 5:
                return 405;
            case 6:
                return 1280;
            default:
                return WIDTH;
        }
    }
}
