// Stand-in for FFmpegKit (com.arthenica:ffmpeg-kit): a small replacement written from this app's calls, not the maker's code.
package com.arthenica.ffmpegkit;

/**
 * The exit code of an ffmpeg run.
 */
public class ReturnCode {

    public static final int SUCCESS = 0;

    /** ffmpeg exits with 255 when it is stopped by a signal. */
    public static final int CANCEL = 255;

    private final int value;

    public ReturnCode(int value) {
        this.value = value;
    }

    public static boolean isSuccess(ReturnCode returnCode) {
        return returnCode != null && returnCode.value == SUCCESS;
    }

    public static boolean isCancel(ReturnCode returnCode) {
        return returnCode != null && returnCode.value == CANCEL;
    }
}
