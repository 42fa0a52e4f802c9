/*
 * Downloads a URL into a file with a single shared OkHttp client and reports each stage through a
 * DownloadCallback on the main thread. download builds the request, posts onStart and enqueues the
 * call. OkHttp's background thread then runs save, which streams the body into a sibling ".part"
 * file while posting percentages, and renames it over the target. finish posts the outcome and
 * onFinish in one task, so callers can update views directly from every callback.
 */
package util;

import android.os.Handler;
import android.os.Looper;

import com.lcw.daodaopic.MApplication;
import com.lcw.daodaopic.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import callback.DownloadCallback;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads a URL into a file with OkHttp, off the main thread. The bytes go to a ".part" file
 * next to the target, which is renamed into place only when complete, so a failed download
 * leaves no broken file behind.
 */
public class DownloadUtil {

    /**
     * One client for all downloads, so they share its connection pool and dispatcher threads; the
     * 60-second read timeout applies to each read, not to the whole transfer.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .build();
    /**
     * Every callback call is posted through this handler, because OkHttp calls its own Callback on
     * a background thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * Downloads url into file and adds it to the media store; a toast says whether it worked.
     */
    public static void download(String url, File file) {
        // Progress is ignored here; on success the file is handed to the media scanner so
        // galleries list it, and then a toast is shown.
        download(url, file, new DownloadCallback() {
            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onSuccess(String path) {
                MediaFileUtil.scanFiles(MApplication.getInstance(), new String[]{path}, null);
                ToastUtil.showSuccess(MApplication.getInstance(), MApplication.getInstance().getString(R.string.img_down_success));
            }

            @Override
            public void onFailure() {
                ToastUtil.showError(MApplication.getInstance(), MApplication.getInstance().getString(R.string.img_down_failed));
            }
        });
    }

    /**
     * Downloads url into file. callback hears, on the main thread: onStart, onProgress with the
     * percentage each time it grows (only when the server sends a length), then onSuccess with
     * the file's path or onFailure, and last onFinish.
     */
    public static void download(String url, final File file, final DownloadCallback callback) {
        final Request request;
        try {
            // Request.Builder.url throws IllegalArgumentException for a malformed or non-http(s)
            // URL; that case is caught below.
            request = new Request.Builder().url(url).build();
        } catch (RuntimeException e) {
            // Not an http(s) URL.
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onStart();
                    callback.onFailure();
                    callback.onFinish();
                }
            });
            return;
        }
        // Posted before enqueue, so onStart is queued on the main looper ahead of any progress or
        // result that the network thread posts later.
        post(new Runnable() {
            @Override
            public void run() {
                callback.onStart();
            }
        });
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Connection errors, timeouts and cancellation all end with a null path and so
                // reach onFailure.
                finish(callback, null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                String path = null;
                try {
                    // save returns null for a non-2xx status, a missing body or a failed rename;
                    // an IOException while copying also leaves path null.
                    path = save(response, file, callback);
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Closing the response releases its connection; it sits in finally so that it
                    // happens even when save throws.
                    response.close();
                }
                finish(callback, path);
            }
        });
    }

    private static String save(Response response, File file, final DownloadCallback callback) throws IOException {
        ResponseBody body = response.body();
        if (!response.isSuccessful() || body == null) {
            return null;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // For /x/a.jpg the bytes go to /x/a.jpg.part, so the target is never seen half-written.
        File part = new File(file.getAbsolutePath() + ".part");
        // contentLength is -1 when the server sends no length, which turns progress reporting off
        // below.
        long total = body.contentLength();
        long done = 0;
        // Starts at -1 so that the first computed percentage, even 0, is posted.
        int lastPercent = -1;
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(part)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                done += read;
                if (total > 0) {
                    // The multiply is done in long to avoid int overflow. With total 2,000,000,
                    // done 1,000,000 gives 50; posting only on a change caps progress posts at
                    // 101.
                    final int percent = (int) (done * 100 / total);
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onProgress(percent);
                            }
                        });
                    }
                }
            }
        } catch (IOException e) {
            // The partial file is removed and the error is rethrown, so onResponse treats it as a
            // failure.
            part.delete();
            throw e;
        }
        if (file.exists()) {
            // File.renameTo may not replace an existing file on every filesystem, so the old
            // target is removed first.
            file.delete();
        }
        if (!part.renameTo(file)) {
            part.delete();
            return null;
        }
        return file.getAbsolutePath();
    }

    private static void finish(final DownloadCallback callback, final String path) {
        post(new Runnable() {
            @Override
            public void run() {
                // onSuccess or onFailure, whichever applies, runs in the same task as onFinish, so
                // nothing posted later can come between them.
                if (path != null) {
                    callback.onSuccess(path);
                } else {
                    callback.onFailure();
                }
                callback.onFinish();
            }
        });
    }

    private static void post(Runnable task) {
        MAIN.post(task);
    }
}
