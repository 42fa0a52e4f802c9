// Stand-in for OkServer (com.lzy.okserver): a small replacement written from this app's calls, not the maker's code.
package com.lzy.okserver.download;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.utils.IOUtils;
import com.lzy.okserver.OkDownload;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * One download: fetches the request's URL into folder/fileName on OkDownload's threads and reports
 * to its listeners on the main thread.
 */
public class DownloadTask implements Runnable {

    private static final long PROGRESS_INTERVAL_MS = 300;

    private static final int EVENT_START = 0;
    private static final int EVENT_PROGRESS = 1;
    private static final int EVENT_ERROR = 2;
    private static final int EVENT_FINISH = 3;

    public final Progress progress = new Progress();
    private final GetRequest<File> request;
    private final List<DownloadListener> listeners = new ArrayList<>();
    private volatile boolean active;

    public DownloadTask(String tag, GetRequest<File> request) {
        this.request = request;
        progress.tag = tag;
        progress.url = request.getUrl();
    }

    public DownloadTask folder(String folder) {
        progress.folder = folder;
        return this;
    }

    public DownloadTask fileName(String fileName) {
        progress.fileName = fileName;
        return this;
    }

    /** Keeps this task in OkDownload under its tag. */
    public DownloadTask save() {
        // In this stub the task is kept only in an in-memory map for the life of the process,
        // unlike OkServer, which also stores the task's progress in its database.
        OkDownload.save(this);
        return this;
    }

    public DownloadTask register(DownloadListener listener) {
        if (listener != null) {
            synchronized (listeners) {
                listeners.add(listener);
            }
        }
        return this;
    }

    /** True while the task waits or runs. */
    public boolean isActive() {
        return active;
    }

    /** Starts the download unless it is already waiting or running. */
    public synchronized void start() {
        if (active) {
            return;
        }
        active = true;
        OkDownload.getExecutor().execute(this);
    }

    @Override
    public void run() {
        String fileName = progress.fileName;
        if (fileName == null || fileName.isEmpty()) {
            // The name is taken only from the URL's last path segment, unlike OkServer, which
            // first looks for a file name in the response's Content-Disposition header.
            String path = progress.url.replaceAll("[?#].*$", "");
            fileName = path.substring(path.lastIndexOf('/') + 1);
            if (fileName.isEmpty()) {
                fileName = String.valueOf(System.currentTimeMillis());
            }
            progress.fileName = fileName;
        }
        File file = new File(progress.folder, fileName);
        progress.filePath = file.getAbsolutePath();
        // Every run starts again from zero bytes and rewrites the whole file through a temporary
        // file, unlike OkServer, which resumes a partial download by sending a Range header from
        // the bytes already saved.
        progress.currentSize = 0;
        progress.totalSize = -1;
        progress.fraction = 0;
        progress.exception = null;
        progress.status = Progress.LOADING;
        post(EVENT_START, null);
        try {
            download(file);
            progress.status = Progress.FINISH;
            progress.fraction = 1f;
            active = false;
            post(EVENT_FINISH, file);
        } catch (Throwable t) {
            progress.status = Progress.ERROR;
            progress.exception = t;
            active = false;
            post(EVENT_ERROR, null);
        }
    }

    private void download(File file) throws IOException {
        File dir = file.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            throw new IOException("Cannot create directory " + dir);
        }
        Response response = request.execute();
        try {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                throw new IOException("HTTP " + response.code() + " " + response.message());
            }
            progress.totalSize = body.contentLength();
            File temp = new File(file.getPath() + ".tmp");
            InputStream in = body.byteStream();
            OutputStream out = new FileOutputStream(temp);
            try {
                byte[] buffer = new byte[8192];
                long lastReport = 0;
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                    progress.currentSize += len;
                    if (progress.totalSize > 0) {
                        progress.fraction = progress.currentSize * 1f / progress.totalSize;
                    }
                    long now = System.currentTimeMillis();
                    if (now - lastReport >= PROGRESS_INTERVAL_MS) {
                        lastReport = now;
                        post(EVENT_PROGRESS, null);
                    }
                }
            } finally {
                IOUtils.closeQuietly(out);
                IOUtils.closeQuietly(in);
            }
            if (file.exists() && !file.delete()) {
                throw new IOException("Cannot replace " + file);
            }
            if (!temp.renameTo(file)) {
                throw new IOException("Cannot rename " + temp + " to " + file);
            }
        } finally {
            response.close();
        }
    }

    private void post(final int event, final File file) {
        OkGo.getInstance().getDelivery().post(new Runnable() {
            @Override
            public void run() {
                List<DownloadListener> copy;
                synchronized (listeners) {
                    copy = new ArrayList<>(listeners);
                }
                for (DownloadListener listener : copy) {
                    switch (event) {
                        case EVENT_START:
                            listener.onStart(progress);
                            break;
                        case EVENT_PROGRESS:
                            listener.onProgress(progress);
                            break;
                        case EVENT_ERROR:
                            listener.onError(progress);
                            break;
                        default:
                            listener.onFinish(file, progress);
                            break;
                    }
                }
            }
        });
    }
}
