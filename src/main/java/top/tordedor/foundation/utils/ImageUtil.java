/*
 * Loads images into ImageView instances with Glide, from URLs, resource ids, bitmaps or Uris,
 * using either option sets built once in the static block or options built per call. The variants
 * differ in cache use, decode format, size override, placeholder, error image and cross-fade. The
 * getBitmap and getBlurBitmap methods instead block until Glide returns a decoded Bitmap.
 */
package top.tordedor.foundation.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.ObjectKey;

import java.util.concurrent.ExecutionException;

import top.tordedor.foundation.R;

public class ImageUtil {

    /**
     * Built once with centerCrop, ARGB_8888 and the error image; only loadImage(view, url, width,
     * height) uses it.
     */
    private static RequestOptions mOptions;

    /**
     * Skips the memory cache so each loadPreImage call without a placeholder decodes again from
     * disk or network.
     */
    private static RequestOptions mPreOptions;

    private static RequestOptions mPreVideoCoverOptions;

    static {
        mOptions = new RequestOptions()
                .centerCrop()
                .format(DecodeFormat.PREFER_ARGB_8888)
                .error(R.mipmap.icon_image_error);
        mPreOptions = new RequestOptions()
                .skipMemoryCache(true)
                .format(DecodeFormat.PREFER_ARGB_8888)
                .error(R.mipmap.icon_image_error);

        // It differs from mPreOptions only in not calling skipMemoryCache(true).
        mPreVideoCoverOptions = new RequestOptions()
                .format(DecodeFormat.PREFER_ARGB_8888)
                .error(R.mipmap.icon_image_error);
    }

    /**
     * Options are built per call because the placeholder is the view's current drawable; a view
     * with no drawable gives a null placeholder, so nothing shows until the cover arrives.
     */
    public static void loadPreVideoCover(ImageView imageView, String url) {
        // The view's current drawable is passed to placeholder(...), so the previous picture stays shown
        // while the new cover loads.
        RequestOptions options = new RequestOptions()
                .placeholder(imageView.getDrawable())
                .format(DecodeFormat.PREFER_ARGB_8888)
                .error(R.mipmap.icon_image_error);

        Glide.with(imageView.getContext())
                .load(url)
                .apply(options)
                .into(imageView);
    }

    /**
     * Cross-fades over 200 ms with no size override or error image, so Glide sizes the result to
     * the view.
     */
    public static void loadImage(ImageView imageView, String url) {
        Glide.with(imageView.getContext())
                .load(url)
                .transition(DrawableTransitionOptions.withCrossFade(200))
                .into(imageView);
    }

    public static void loadImage(ImageView imageView, int icon) {
        Glide.with(imageView.getContext())
                .load(icon)
                .transition(DrawableTransitionOptions.withCrossFade(200))
                .into(imageView);
    }

    public static void loadImage(ImageView imageView, Bitmap bitmap) {
        Glide.with(imageView.getContext())
                .load(bitmap)
                .transition(DrawableTransitionOptions.withCrossFade(200))
                .into(imageView);
    }

    /**
     * Neither memory nor disk cache is used, so every call fetches and decodes the source again
     * and a changed image at the same URL is always picked up.
     */
    public static void loadImageNoMemory(ImageView imageView, String url) {
        Glide.with(imageView.getContext())
                .load(url)
                .apply(new RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE))
                .transition(DrawableTransitionOptions.withCrossFade(200))
                .into(imageView);
    }

    public static void loadImageNoMemory(ImageView imageView, Uri uri) {
        Glide.with(imageView.getContext())
                .load(uri)
                .apply(new RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE))
                .transition(DrawableTransitionOptions.withCrossFade(200))
                .into(imageView);
    }

    public static void loadPreImage(ImageView imageView, String url) {
        Glide.with(imageView.getContext())
                .load(url)
                .apply(mPreOptions)
                .into(imageView);
    }

    public static void loadPreImage(ImageView imageView, int icon) {
        Glide.with(imageView.getContext())
                .load(icon)
                .apply(mPreOptions)
                .into(imageView);
    }

    public static void loadPreImage(ImageView imageView, Uri uri) {
        Glide.with(imageView.getContext())
                .load(uri)
                .apply(mPreOptions)
                .into(imageView);
    }

    /**
     * Glide's get() throws if called on the main thread, so this must run on a background thread;
     * decoding at original size can use a lot of memory for large images.
     */
    public static Bitmap getBitmap(Context context, String url) throws ExecutionException, InterruptedException {
        return Glide.with(context)
                .asBitmap()
                .load(url)
                .submit(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                .get();
    }

    /**
     * width and height go to override() while submit still passes Target.SIZE_ORIGINAL. The result is not
     * cached on disk with DiskCacheStrategy.NONE.
     */
    public static Bitmap getBitmap(Context context, String url, int width, int height) throws ExecutionException, InterruptedException {
        RequestOptions options = new RequestOptions()
                .override(width, height)
                .diskCacheStrategy(DiskCacheStrategy.NONE);
        return Glide.with(context)
                .asBitmap()
                .apply(options)
                .load(url)
                .submit(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                .get();
    }

    /**
     * Unlike the other members this is an instance method, and Glide requires clearMemory to be
     * called on the main thread.
     */
    public void clearMemoryCache(Context context) {
        Glide.get(context).clearMemory();
    }

    public static void loadImage(ImageView imageView, String url, int width, int height) {
        Glide.with(imageView.getContext())
                .load(url)
                .apply(mOptions.override(width, height))
                .transition(DrawableTransitionOptions.withCrossFade(100))
                .into(imageView);
    }

    /**
     * The cache key includes userId, so the same URL under a new userId is fetched again, while
     * the same userId reuses the cached image even if the URL's content has changed.
     */
    public static void loadIcon(ImageView imageView, String url, String userId) {
        Glide.with(imageView.getContext())
                .load(url)
                .signature(new ObjectKey(userId))
                .transition(DrawableTransitionOptions.withCrossFade(200))
                .into(imageView);
    }

    /**
     * RGB_565 uses 2 bytes per pixel instead of ARGB_8888's 4, so a 300x300 image takes 180,000
     * bytes instead of 360,000.
     */
    public static void loadImageWithSignature(ImageView imageView, String url, int width, int height) {
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .signature(new ObjectKey(url))
                .placeholder(R.color.gray_60000000)
                .override(width, height)
                .format(DecodeFormat.PREFER_RGB_565)
                .error(R.mipmap.icon_image_error);
        Glide.with(imageView.getContext())
                .load(url)
                .apply(options)
                .transition(DrawableTransitionOptions.withCrossFade(200))
                .into(imageView);
    }

    /**
     * asBitmap shows only the first frame of an animated image, and no cross-fade is applied,
     * unlike the Uri overload below.
     */
    public static void loadImageForPhotoWall(ImageView imageView, String url, int width, int height, int placeholderResId) {
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .placeholder(placeholderResId)
                .override(width, height)
                .format(DecodeFormat.PREFER_RGB_565)
                .error(R.mipmap.icon_image_error);
        Glide.with(imageView.getContext())
                .asBitmap()
                .load(url)
                .apply(options)
                .into(imageView);
    }

    /**
     * Same options as the String overload, but the result loads as a Drawable with a 200 ms
     * cross-fade.
     */
    public static void loadImageForPhotoWall(ImageView imageView, Uri uri, int width, int height, int placeholderResId) {
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .placeholder(placeholderResId)
                .override(width, height)
                .format(DecodeFormat.PREFER_RGB_565)
                .error(R.mipmap.icon_image_error);
        Glide.with(imageView.getContext())
                .load(uri)
                .apply(options)
                .transition(DrawableTransitionOptions.withCrossFade(200))
                .into(imageView);
    }

    /**
     * Keeps the memory-cache skip of mPreOptions but shows the caller's drawable while loading.
     */
    public static void loadPreImage(ImageView imageView, String url, Drawable drawable) {
        RequestOptions options = new RequestOptions()
                .skipMemoryCache(true)
                .placeholder(drawable)
                .format(DecodeFormat.PREFER_ARGB_8888)
                .error(R.mipmap.icon_image_error);

        Glide.with(imageView.getContext())
                .load(url)
                .apply(options)
                .into(imageView);
    }

    /**
     * dontAnimate makes the loaded image replace the placeholder at once; no error image is set,
     * so a failed load leaves the placeholder.
     */
    public static void loadImage(ImageView imageView, String url, int placeholderId) {
        RequestOptions options = new RequestOptions()
                .placeholder(placeholderId)
                .dontAnimate();
        Glide.with(imageView.getContext())
                .load(url)
                .apply(options)
                .into(imageView);
    }

    public static void loadImageWithErrorRes(ImageView imageView, String url, int placeholderId, int errorId) {
        RequestOptions options = new RequestOptions()
                .placeholder(placeholderId)
                .error(errorId)
                .dontAnimate();
        Glide.with(imageView.getContext())
                .load(url)
                .apply(options)
                .into(imageView);
    }

    /**
     * 加载高斯模糊bitmap
     *
     * @param context   上下文
     * @param url       图路径
     * @param radius    模糊程度
     * @return bitmap对象
     * */
    public static Bitmap getBlurBitmap(Context context,String url,int radius) throws ExecutionException, InterruptedException {
        // Blurs with GlideBlurTransformation at the source's full size and blocks like getBitmap,
        // so it also needs a background thread.
        return Glide.with(context)
                .asBitmap()
                .load(url)
                .apply(new RequestOptions().transform(new GlideBlurTransformation(context,radius)))
                .submit(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                .get();
    }

    /**
     * Resource-id counterpart of loadPreImage(view, url, drawable), with the same memory-cache
     * skip and caller placeholder.
     */
    public static void loadPreImage(ImageView imageView, int icon, Drawable drawable) {
        RequestOptions options = new RequestOptions()
                .skipMemoryCache(true)
                .placeholder(drawable)
                .format(DecodeFormat.PREFER_ARGB_8888)
                .error(R.mipmap.icon_image_error);
        Glide.with(imageView.getContext())
                .load(icon)
                .apply(options)
                .into(imageView);
    }
}
