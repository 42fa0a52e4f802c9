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
 * javacpp's Loader), one process per command. The arguments are passed to the program as given,
 * except a delogo or drawtext filter, which that build lacks (see withoutDelogo, withoutDrawtext).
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
            // Only the value right after -vf or -filter:v is rewritten; a -filter_complex graph
            // goes to ffmpeg as given.
            for (int i = 1; i < command.size() - 1; i++) {
                if ("-vf".equals(command.get(i - 1)) || "-filter:v".equals(command.get(i - 1))) {
                    command.set(i, withoutDrawtext(withoutDelogo(command.get(i))));
                }
            }
            // Each command runs as a separate ffmpeg process, unlike the real FFmpegKit, which
            // runs ffmpeg inside the app process through its native library.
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

    /**
     * The bytedeco build of ffmpeg has no delogo filter (it is GPL). A filter graph that is only
     * "delogo=x=..:y=..:w=..:h=.." is turned into the same work with LGPL filters: each pixel of
     * the box is blended from the pixels just outside its four edges, nearer edges weighing more,
     * as delogo does. Other graphs are passed on unchanged.
     */
    static String withoutDelogo(String graph) {
        if (!graph.startsWith("delogo=") || graph.contains(",") || graph.contains(";")) {
            return graph;
        }
        java.util.Map<String, Integer> box = new java.util.HashMap<>();
        for (String option : graph.substring("delogo=".length()).split(":")) {
            String[] pair = option.split("=", 2);
            if (pair.length == 2 && pair[0].matches("[xywh]")) {
                box.put(pair[0], Integer.parseInt(pair[1].trim()));
            }
        }
        if (box.size() < 4) {
            return graph;
        }
        int x = Math.max(1, box.get("x"));
        int y = Math.max(1, box.get("y"));
        int w = box.get("w");
        int h = box.get("h");
        String size = w + ":" + h;
        return "format=gbrp,split=5[s][t][b][l][r];"
                + "[t]crop=" + w + ":1:" + x + ":" + (y - 1) + ",scale=" + size + "[t2];"
                + "[b]crop=" + w + ":1:" + x + ":" + (y + h) + ",scale=" + size + "[b2];"
                + "[l]crop=1:" + h + ":" + (x - 1) + ":" + y + ",scale=" + size + "[l2];"
                + "[r]crop=1:" + h + ":" + (x + w) + ":" + y + ",scale=" + size + "[r2];"
                + "[t2][b2]blend=all_expr='A*(H-Y)/H+B*Y/H'[v];"
                + "[l2][r2]blend=all_expr='A*(W-X)/W+B*X/W'[u];"
                + "[v][u]blend=all_mode=average[p];[s][p]overlay=" + x + ":" + y;
    }

    /**
     * The bytedeco build has no drawtext filter (no freetype). A graph that is only
     * "drawtext=text='..':x=..:y=.." is turned into an overlay of the text, drawn by the JVM's
     * default font as drawtext does by default (16 px, black), at x, y. Other graphs are passed on.
     */
    static String withoutDrawtext(String graph) {
        java.util.regex.Matcher m = java.util.regex.Pattern
                .compile("drawtext=text='([^']*)':x=(\\d+):y=(\\d+)").matcher(graph);
        if (!m.matches()) {
            return graph;
        }
        try {
            java.awt.Font font = new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.PLAIN, 16);
            java.awt.image.BufferedImage probe = new java.awt.image.BufferedImage(1, 1, java.awt.image.BufferedImage.TYPE_INT_ARGB);
            java.awt.FontMetrics metrics = probe.createGraphics().getFontMetrics(font);
            int width = Math.max(1, metrics.stringWidth(m.group(1)));
            int height = Math.max(1, metrics.getHeight());
            java.awt.image.BufferedImage text = new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_ARGB);
            java.awt.Graphics2D g = text.createGraphics();
            g.setFont(font);
            g.setColor(java.awt.Color.BLACK);
            g.drawString(m.group(1), 0, metrics.getAscent());
            g.dispose();
            java.io.File png = java.io.File.createTempFile("drawtext", ".png");
            png.deleteOnExit();
            javax.imageio.ImageIO.write(text, "png", png);
            return "movie=" + png.getAbsolutePath() + "[text];[in][text]overlay=" + m.group(2) + ":" + m.group(3) + "[out]";
        } catch (IOException | java.awt.AWTError e) {
            return graph;
        }
    }

    private static String stackTraceOf(Throwable throwable) {
        java.io.StringWriter writer = new java.io.StringWriter();
        throwable.printStackTrace(new java.io.PrintWriter(writer));
        return writer.toString();
    }
}
