// Stand-in for Huawei HMS Video Editor AI (com.huawei.hms:video-editor-ai): a plain stand-in written from this app's calls, not the maker's code.
package com.huawei.hms.videoeditor.ai.p;

/**
 * What a video check found: the container format of the file.
 */
public class VideoCheckResult {

    private final String format;

    public VideoCheckResult(String format) {
        this.format = format;
    }

    /** Container format, e.g. "mp4", "mov", "3gp", "webm", "avi", "flv", "mpegts". */
    public String getFormat() {
        return format;
    }
}
