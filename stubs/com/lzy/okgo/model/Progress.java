// Stand-in for OkGo (com.lzy.okgo): a small replacement written from this app's calls, not the maker's code.
package com.lzy.okgo.model;

/**
 * State of one download task: where it writes, how far it got, and the error that stopped it.
 */
public class Progress {

    public static final int NONE = 0;
    public static final int LOADING = 2;
    public static final int ERROR = 4;
    public static final int FINISH = 5;

    public String tag;
    public String url;
    public String folder;
    public String fileName;
    public String filePath;
    /** Bytes written so far. */
    public long currentSize;
    /** Length of the whole file, or -1 when the server did not say. */
    public long totalSize = -1;
    /** currentSize / totalSize, 0 when the length is unknown. */
    public float fraction;
    public int status = NONE;
    public Throwable exception;
}
