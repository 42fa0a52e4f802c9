// Stand-in for RxFFmpeg (io.microshow:rxffmpeg): a small replacement written from this app's calls, not the maker's code.
package io.microshow.rxffmpeg;

import android.util.Log;

import com.arthenica.ffmpegkit.FFmpegKit;
import com.arthenica.ffmpegkit.FFmpegSession;
import com.arthenica.ffmpegkit.ReturnCode;

import java.util.Arrays;

/**
 * Runs an ffmpeg command line on a background thread with the ffmpeg program that org.bytedeco
 * ships (through the FFmpegKit stand-in) and reports the end to a listener.
 */
public class RxFFmpegInvoke {

    private static final String TAG = "RxFFmpegInvoke";

    private static final RxFFmpegInvoke INSTANCE = new RxFFmpegInvoke();

    private volatile boolean debug;

    /**
     * Told how a command run ended; called on the background thread.
     */
    public interface IFFmpegListener {

        void onFinish();

        void onProgress(int progress, long progressTime);

        void onCancel();

        void onError(String message);
    }

    private RxFFmpegInvoke() {
    }

    public static RxFFmpegInvoke getInstance() {
        return INSTANCE;
    }

    /**
     * When on, each command and its result are written to the log.
     */
    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /**
     * Runs the command on a background thread. The first token is the program name ("ffmpeg")
     * and is not passed on; the rest are ffmpeg's arguments as given.
     */
    public void runCommandAsync(String[] command, IFFmpegListener listener) {
        final String[] arguments = command.length > 0 && "ffmpeg".equals(command[0])
                ? Arrays.copyOfRange(command, 1, command.length) : command;
        Thread thread = new Thread(() -> {
            if (debug) {
                Log.d(TAG, "ffmpeg " + String.join(" ", arguments));
            }
            FFmpegSession session = FFmpegKit.executeWithArguments(arguments);
            if (debug) {
                Log.d(TAG, ReturnCode.isSuccess(session.getReturnCode()) ? "done" : "failed: " + session.getFailStackTrace());
            }
            if (listener == null) {
                return;
            }
            if (ReturnCode.isSuccess(session.getReturnCode())) {
                listener.onFinish();
            } else if (ReturnCode.isCancel(session.getReturnCode())) {
                listener.onCancel();
            } else {
                listener.onError(session.getFailStackTrace());
            }
        }, "rx-ffmpeg");
        thread.setDaemon(true);
        thread.start();
    }
}
