package com.lcw.daodaopic.view.camerawatermark;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.widget.ImageView;

/**
 * Draws the camera watermark onto the full-size picture at the place and size, relative to the
 * picture, where the user left it over the preview.
 */
public class WatermarkRenderer {

    private WatermarkRenderer() {
    }

    /**
     * Returns a copy of source with the watermark drawn on it, or null without a source. The
     * watermark's position is read from watermarkView, which measures it against the preview's
     * drawn image; without a laid-out preview the plain copy is returned.
     */
    public static Bitmap render(Context context, ImageView preview, Bitmap source, CameraWatermarkView watermarkView) {
        if (source == null) {
            return null;
        }
        // Copied as a mutable ARGB_8888 bitmap so a Canvas can draw on it. The source bitmap is
        // left as it was.
        Bitmap result = source.copy(Bitmap.Config.ARGB_8888, true);
        if (watermarkView == null || preview == null || preview.getDrawable() == null) {
            return result;
        }
        // The relative values are fractions of the preview's drawn image, so they carry over to a
        // picture of any pixel size.
        CameraWatermarkView.RelativeWatermarkParams params = watermarkView.getRelativeWatermarkParams();
        Bitmap watermark = watermarkView.getWatermarkBitmap();
        // A zero or negative size would give an empty or inverted target, so the plain copy is
        // returned instead.
        if (watermark == null || params.relativeWidth <= 0 || params.relativeHeight <= 0) {
            return result;
        }
        int w = result.getWidth();
        int h = result.getHeight();
        // For example, relativeLeft 0.5 and relativeWidth 0.25 on a picture 4000 wide give left
        // 2000 and right 3000.
        RectF target = new RectF(params.relativeLeft * w, params.relativeTop * h,
                (params.relativeLeft + params.relativeWidth) * w, (params.relativeTop + params.relativeHeight) * h);
        // A null source rect scales the whole watermark into target. The filter flag smooths that
        // scaling.
        new Canvas(result).drawBitmap(watermark, null, target, new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        return result;
    }
}
