// Stand-in for FFmpegKit (com.arthenica:ffmpeg-kit): a small replacement written from this app's calls, not the maker's code.
package com.arthenica.ffmpegkit;

/**
 * One ffmpeg run: once the program has ended, its return code and what went wrong if it failed.
 */
public class FFmpegSession {

    /**
     * Unlike the real session, no id, logs or statistics.
     */
    private volatile ReturnCode returnCode;
    private volatile String failStackTrace;

    FFmpegSession(ReturnCode returnCode, String failStackTrace) {
        this.returnCode = returnCode;
        this.failStackTrace = failStackTrace;
    }

    void finish(ReturnCode returnCode, String failStackTrace) {
        this.returnCode = returnCode;
        this.failStackTrace = failStackTrace;
    }

    /**
     * The program's exit code, or null while it runs or when it could not be started.
     */
    public ReturnCode getReturnCode() {
        return returnCode;
    }

    /**
     * When the run failed: the stack trace if the program could not be run, otherwise the last
     * lines ffmpeg printed. Null after a successful run.
     */
    public String getFailStackTrace() {
        return failStackTrace;
    }
}
