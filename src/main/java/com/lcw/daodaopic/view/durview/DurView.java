/*
 * Lets the user choose a time range of a video over a strip of thumbnails. setMediaFileInfo resets
 * the range to the whole video and starts a loader on the IO thread, which appends frames to a
 * synchronized list and posts redraws; onDraw reads that list while holding its lock. A touch down
 * picks the nearer handle, moves drag it with a minimum-range clamp, and each change and the end
 * of the drag go to the listener. Times map to x over a strip inset by one handle width on each
 * side, so the handles, drawn just outside the range, still fit in the view.
 */
package com.lcw.daodaopic.view.durview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import top.tordedor.foundation.manager.ThreadManager;

/**
 * Picks a time range of a video: a strip of frames taken evenly along the video, with a left and a
 * right handle to drag. Outside the range the strip is shaded. The listener hears the range in
 * milliseconds while a handle moves, and when the drag ends.
 */
public class DurView extends View {

    /** Told the range in milliseconds as it changes, and when a drag ends. */
    public interface RangeChangeListener {
        /**
         * Called on every move event of a drag with the clamped times in milliseconds, even when
         * they did not change.
         */
        void onRangeChanged(int leftIndicatorTime, int rightIndicatorTime);

        /**
         * Called on up or cancel, even if nothing moved; it carries no times, so the listener
         * keeps the last ones from onRangeChanged.
         */
        void onRangeFinished();
    }

    /**
     * The strip is always split into this many equal cells, so cells whose frame has not loaded
     * stay blank.
     */
    private static final int FRAME_COUNT = 8;
    /** Shortest range the handles allow, in milliseconds (less for shorter videos). */
    private static final int MIN_RANGE = 1000;

    /**
     * Written by the loader thread and read in onDraw; onDraw locks the list itself so an add
     * cannot happen mid-loop.
     */
    private final List<Bitmap> frames = Collections.synchronizedList(new ArrayList<Bitmap>());
    private final Paint framePaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint shadePaint = new Paint();
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Width of each handle in pixels (12dp), and also the strip's inset on each side.
     */
    private final float handleWidth;
    /**
     * Video length in ms; 0 means no video, which turns off the range drawing and touch handling.
     */
    private int duration;
    /**
     * The range stays within 0..duration with at least min(MIN_RANGE, duration) between the ends,
     * as onTouchEvent clamps it.
     */
    private int leftTime;
    private int rightTime;
    /** 1 while the left handle is dragged, 2 for the right one, 0 otherwise. */
    private int dragging;
    /** Counts loads so frames of an older video are not shown. */
    private volatile int loadId;
    private RangeChangeListener rangeChangeListener;

    public DurView(Context context) {
        this(context, null);
    }

    public DurView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DurView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        handleWidth = 12 * density;
        shadePaint.setColor(0xAA000000);
        handlePaint.setColor(Color.WHITE);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * density);
    }

    public void setRangeChangeListener(RangeChangeListener listener) {
        this.rangeChangeListener = listener;
    }

    /** Shows a video: the range becomes the whole video and its frames load in the background. */
    public void setMediaFileInfo(MediaFileInfo info) {
        // A negative length counts as 0. The range and frames are reset before any early return,
        // so a null info clears the view.
        duration = info == null ? 0 : Math.max(0, info.duration);
        leftTime = 0;
        rightTime = duration;
        frames.clear();
        invalidate();
        if (info == null || info.path == null || duration == 0) {
            return;
        }
        // Raising loadId makes a loader still running for an earlier video stop at its next check
        // and drop its frames.
        final int id = ++loadId;
        final String path = info.path;
        final int videoDuration = duration;
        ThreadManager.getIO().execute(new Runnable() {
            @Override
            public void run() {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(path);
                    // Stops early once a newer load has begun.
                    for (int i = 0; i < FRAME_COUNT && id == loadId; i++) {
                        // Each frame is taken at the middle of its cell's time slice: for an 8000
                        // ms video, frame 0 is at 500 ms and frame 7 at 7500 ms. The sum is done
                        // in long microseconds so it cannot overflow int.
                        long timeUs = (long) videoDuration * 1000L * (2 * i + 1) / (2 * FRAME_COUNT);
                        // The nearest sync frame may lie off the asked time; a null frame is
                        // skipped, which shifts later frames one cell left.
                        Bitmap frame = retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                        // Checked again after the slow decode so no frame is added once another
                        // video has been set.
                        if (frame != null && id == loadId) {
                            frames.add(frame);
                            // postInvalidate because this runs off the UI thread.
                            postInvalidate();
                        }
                    }
                } catch (Exception e) {
                    // A failing file or decode keeps whatever frames were already added.
                    e.printStackTrace();
                } finally {
                    try {
                        // Released in finally so the retriever is freed on success and failure
                        // alike.
                        retriever.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /** Left edge and width of the strip between the handles' outer sides. */
    private float stripLeft() {
        return handleWidth;
    }

    private float stripWidth() {
        // At least 1, so the divisions in xToTime and onDraw never divide by zero before layout or
        // on a very narrow view.
        return Math.max(1, getWidth() - 2 * handleWidth);
    }

    private float timeToX(int time) {
        // Linear map: with a 1000 px strip starting at 36 px and a 10000 ms video, 2500 ms lands
        // at 36 + 250 = 286.
        return duration == 0 ? stripLeft() : stripLeft() + stripWidth() * time / duration;
    }

    private int xToTime(float x) {
        // Inverse of timeToX, clamped to 0..duration and rounded to whole milliseconds.
        float fraction = (x - stripLeft()) / stripWidth();
        return Math.round(Math.max(0, Math.min(1, fraction)) * duration);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = stripLeft();
        float width = stripWidth();
        int h = getHeight();
        synchronized (frames) {
            if (!frames.isEmpty()) {
                float cellWidth = width / FRAME_COUNT;
                for (int i = 0; i < frames.size(); i++) {
                    Bitmap frame = frames.get(i);
                    // Centre-crop each frame into its cell.
                    float scale = Math.max(cellWidth / frame.getWidth(), h / (float) frame.getHeight());
                    // The source rect takes the cell's aspect ratio in frame pixels: a 320x180
                    // frame in a 40x60 cell gives scale 1/3, so a 120x180 region from x 100.
                    int srcW = (int) (cellWidth / scale);
                    int srcH = (int) (h / scale);
                    int srcX = (frame.getWidth() - srcW) / 2;
                    int srcY = (frame.getHeight() - srcH) / 2;
                    canvas.drawBitmap(frame, new Rect(srcX, srcY, srcX + srcW, srcY + srcH),
                            new RectF(left + i * cellWidth, 0, left + (i + 1) * cellWidth, h), framePaint);
                }
            }
        }
        // Without a video only any loaded frames are drawn, with no shade or handles.
        if (duration == 0) {
            return;
        }
        float lx = timeToX(leftTime);
        float rx = timeToX(rightTime);
        // Shade outside the range, a border around it, then handles just outside each end so they
        // do not cover the kept frames.
        canvas.drawRect(left, 0, lx, h, shadePaint);
        canvas.drawRect(rx, 0, left + width, h, shadePaint);
        canvas.drawRect(lx, 0, rx, h, borderPaint);
        canvas.drawRect(lx - handleWidth, 0, lx, h, handlePaint);
        canvas.drawRect(rx, 0, rx + handleWidth, h, handlePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false ignores the whole gesture while no video is set.
        if (duration == 0) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Handle centres lie half a handle outside each range edge; the nearer one is
                // dragged and ties go to the left handle.
                float lx = timeToX(leftTime) - handleWidth / 2;
                float rx = timeToX(rightTime) + handleWidth / 2;
                dragging = Math.abs(x - lx) <= Math.abs(x - rx) ? 1 : 2;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // A video shorter than MIN_RANGE can only be selected whole, since the ends must
                // then be duration apart.
                int minRange = Math.min(MIN_RANGE, duration);
                if (dragging == 1) {
                    // The finger counts as the handle's centre, so half a handle is added back to
                    // reach the range edge.
                    leftTime = Math.min(xToTime(x + handleWidth / 2), rightTime - minRange);
                    leftTime = Math.max(0, leftTime);
                } else if (dragging == 2) {
                    rightTime = Math.max(xToTime(x - handleWidth / 2), leftTime + minRange);
                    rightTime = Math.min(duration, rightTime);
                }
                if (rangeChangeListener != null) {
                    rangeChangeListener.onRangeChanged(leftTime, rightTime);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Up and cancel both end the drag, so the listener always hears the end.
                dragging = 0;
                if (rangeChangeListener != null) {
                    rangeChangeListener.onRangeFinished();
                }
                return true;
            default:
                return true;
        }
    }
}
