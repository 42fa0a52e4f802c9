package com.lcw.daodaopic.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The thumbnail strip of Video2FrameActivity: one item a frame interval (e.g. 500 ms) of the
 * video, itemWidth pixels wide and as high as the list, showing the video's frame at the start of
 * that interval. Frames are read from the retriever one at a time on a background thread and kept
 * in a small cache; call {@link #release()} when the screen closes.
 */
public class FrameAdapter extends RecyclerView.Adapter<FrameAdapter.FrameHolder> {

    /** The most thumbnails kept in memory. */
    private static final int CACHE_SIZE = 60;

    private final Context context;
    private final long durationUs;
    private final long intervalUs;
    private final int itemWidth;
    /**
     * sizeOf is not overridden, so the limit counts bitmaps, not bytes: up to 60 frames whatever
     * their size.
     */
    private final LruCache<Integer, Bitmap> cache = new LruCache<>(CACHE_SIZE);
    /**
     * One thread, so frame reads run one at a time in the order items were bound.
     */
    private final ExecutorService loader = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private MediaMetadataRetriever retriever;
    private volatile boolean released;

    /**
     * @param durationUs the video's length, in microseconds
     * @param intervalUs the time one item stands for, in microseconds
     * @param itemWidth  the width of one item, in pixels
     */
    public FrameAdapter(Context context, long durationUs, long intervalUs, int itemWidth) {
        this.context = context;
        // A negative length gives zero items.
        this.durationUs = Math.max(0, durationUs);
        // At least 1 µs, so getItemCount never divides by zero.
        this.intervalUs = Math.max(1, intervalUs);
        this.itemWidth = itemWidth;
    }

    /** Sets where the frames are read from; the caller keeps owning it and releases it. */
    public void setRetriever(MediaMetadataRetriever retriever) {
        this.retriever = retriever;
        // Rebinds every item, so items bound before a retriever existed start loading.
        notifyDataSetChanged();
    }

    /** Stops reading frames and drops the cached ones. */
    public void release() {
        released = true;
        // Drops queued reads and interrupts the running one. Tasks already past the queue still
        // check released.
        loader.shutdownNow();
        cache.evictAll();
    }

    @Override
    public int getItemCount() {
        // Rounds up, so a partial last interval gets an item: 2,300,000 µs at 500,000 µs gives 5
        // items.
        return (int) ((durationUs + intervalUs - 1) / intervalUs);
    }

    @NonNull
    @Override
    public FrameHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setBackgroundColor(Color.DKGRAY);
        imageView.setLayoutParams(new RecyclerView.LayoutParams(itemWidth, ViewGroup.LayoutParams.MATCH_PARENT));
        return new FrameHolder(imageView);
    }

    @Override
    public void onBindViewHolder(@NonNull final FrameHolder holder, int position) {
        final int index = position;
        // Tasks compare against this, so a recycled view never gets the frame of the item it
        // showed before.
        holder.index = index;
        Bitmap cached = cache.get(index);
        // A null bitmap clears the recycled view's old frame until the new one arrives.
        holder.imageView.setImageBitmap(cached);
        if (cached != null || released || retriever == null) {
            return;
        }
        // Before layout the height is 0, so the item width is the least height asked for.
        final int height = Math.max(holder.imageView.getHeight(), itemWidth);
        loader.execute(new Runnable() {
            @Override
            public void run() {
                // Skip items scrolled away before their turn came.
                if (released || holder.index != index) {
                    return;
                }
                // Item 3 at 500,000 µs a item reads the frame at 1,500,000 µs.
                final Bitmap frame = readFrame(index * intervalUs, height);
                if (frame == null) {
                    return;
                }
                cache.put(index, frame);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!released && holder.index == index) {
                            holder.imageView.setImageBitmap(frame);
                        }
                    }
                });
            }
        });
    }

    private Bitmap readFrame(long timeUs, int height) {
        MediaMetadataRetriever source = retriever;
        if (source == null) {
            return null;
        }
        try {
            // The activity reads frames from the same retriever, so calls are taken in turn.
            synchronized (source) {
                // CLOSEST_SYNC gives the nearest sync frame, which may be before or after timeUs.
                // The result fits within twice the item's size.
                return source.getScaledFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC,
                        itemWidth * 2, height * 2);
            }
        } catch (RuntimeException e) {
            // A failed read leaves the item on its dark grey background.
            return null;
        }
    }

    /** One thumbnail and the item it is showing. */
    static class FrameHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;
        /**
         * Written on the main thread and read on the loader thread, hence volatile; -1 until first
         * bound.
         */
        volatile int index = -1;

        FrameHolder(ImageView imageView) {
            super(imageView);
            this.imageView = imageView;
        }
    }
}
