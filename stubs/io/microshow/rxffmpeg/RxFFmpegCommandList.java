// Stand-in for RxFFmpeg (io.microshow:rxffmpeg): a small replacement written from this app's calls, not the maker's code.
package io.microshow.rxffmpeg;

import java.util.ArrayList;

/**
 * The tokens of one ffmpeg command line, program name first ("ffmpeg"), as callers add them.
 */
public class RxFFmpegCommandList extends ArrayList<String> {

    /**
     * Removes every token added so far.
     */
    public RxFFmpegCommandList clearCommands() {
        clear();
        return this;
    }

    public String[] build() {
        return toArray(new String[0]);
    }
}
