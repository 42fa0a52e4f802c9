// Stand-in for FFmpegKit (com.arthenica:ffmpeg-kit): a small replacement written from this app's calls, not the maker's code.
package com.arthenica.ffmpegkit;

/**
 * Called on the background thread when an asynchronous ffmpeg session has ended.
 */
public interface FFmpegSessionCompleteCallback {

    void apply(FFmpegSession session);
}
