// Stand-in for OkServer (com.lzy.okserver): a small replacement written from this app's calls, not the maker's code.
package com.lzy.okserver;

import com.lzy.okgo.request.GetRequest;
import com.lzy.okserver.download.DownloadTask;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Download manager: one task per tag, run at most three at a time.
 */
public class OkDownload {

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
    private static final Map<String, DownloadTask> TASKS = new LinkedHashMap<>();

    private OkDownload() {
    }

    /**
     * The task for the tag: the saved one while it is still waiting or running, else a new one for
     * the request.
     */
    public static synchronized DownloadTask request(String tag, GetRequest<File> request) {
        DownloadTask task = TASKS.get(tag);
        if (task == null || !task.isActive()) {
            task = new DownloadTask(tag, request);
        }
        return task;
    }

    /** Keeps the task under its tag, so a new request with that tag finds it. */
    public static synchronized void save(DownloadTask task) {
        TASKS.put(task.progress.tag, task);
    }

    /** Removes the task from the saved tasks. */
    public static synchronized void remove(DownloadTask task) {
        if (TASKS.get(task.progress.tag) == task) {
            TASKS.remove(task.progress.tag);
        }
    }

    public static ExecutorService getExecutor() {
        return EXECUTOR;
    }
}
