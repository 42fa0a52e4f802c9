// Stand-in for FFmpegKit (com.arthenica:ffmpeg-kit): a small replacement written from this app's calls, not the maker's code.
package com.arthenica.ffmpegkit;

import org.bytedeco.javacpp.Loader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs ffmpeg commands with the real ffmpeg program that org.bytedeco ships (extracted by
 * javacpp's Loader), one process per command. The arguments are passed to the program as given.
 */
public class FFmpegKit {

    /** How many of the program's last output lines a failed session keeps. */
    private static final int KEPT_LINES = 3;

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "ffmpeg-kit");
        thread.setDaemon(true);
        return thread;
    });

    private static String ffmpegPath;

    private FFmpegKit() {
    }

    /**
     * Path of the ffmpeg program, extracted from the bytedeco jar on first use.
     */
    public static synchronized String getFFmpegPath() {
        if (ffmpegPath == null) {
            ffmpegPath = Loader.load(org.bytedeco.ffmpeg.ffmpeg.class);
        }
        return ffmpegPath;
    }

    /**
     * Runs ffmpeg with the arguments on the calling thread and returns the finished session.
     */
    public static FFmpegSession executeWithArguments(String[] arguments) {
        Deque<String> lastLines = new ArrayDeque<>();
        try {
            List<String> command = new ArrayList<>();
            command.add(getFFmpegPath());
            command.addAll(Arrays.asList(arguments));
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            // ffmpeg gets no input, so a question such as "overwrite?" is answered by end of input.
            process.getOutputStream().close();
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    if (lastLines.size() == KEPT_LINES) {
                        lastLines.removeFirst();
                    }
                    lastLines.addLast(line);
                }
            }
            int exitCode = process.waitFor();
            String failure = exitCode == ReturnCode.SUCCESS ? null : String.join("\n", lastLines);
            return new FFmpegSession(new ReturnCode(exitCode), failure);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return new FFmpegSession(new ReturnCode(ReturnCode.CANCEL), stackTraceOf(e));
        } catch (IOException | RuntimeException | LinkageError e) {
            // LinkageError: the program could not be extracted or its libraries not loaded.
            return new FFmpegSession(null, stackTraceOf(e));
        }
    }

    /**
     * Runs ffmpeg with the arguments on a background thread; the callback gets the finished
     * session on that thread.
     */
    public static FFmpegSession executeWithArgumentsAsync(String[] arguments,
                                                          FFmpegSessionCompleteCallback completeCallback) {
        FFmpegSession pending = new FFmpegSession(null, null);
        EXECUTOR.execute(() -> {
            FFmpegSession session = executeWithArguments(arguments);
            pending.finish(session.getReturnCode(), session.getFailStackTrace());
            if (completeCallback != null) {
                completeCallback.apply(pending);
            }
        });
        return pending;
    }

    private static String stackTraceOf(Throwable throwable) {
        java.io.StringWriter writer = new java.io.StringWriter();
        throwable.printStackTrace(new java.io.PrintWriter(writer));
        return writer.toString();
    }
}
