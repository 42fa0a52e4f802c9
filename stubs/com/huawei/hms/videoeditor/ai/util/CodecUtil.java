// Stand-in for Huawei HMS Video Editor AI (com.huawei.hms:video-editor-ai): a plain stand-in written from this app's calls, not the maker's code.
package com.huawei.hms.videoeditor.ai.util;

import com.huawei.hms.videoeditor.ai.p.VideoCheckResult;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Recognises video files by the container header at their start.
 */
public final class CodecUtil {

    private CodecUtil() {
    }

    /**
     * Reads the file's first bytes: a result naming the container when they are a video
     * container's header (MP4/MOV/3GP, Matroska/WebM, AVI, FLV, MPEG-TS), null otherwise.
     * HEIF/AVIF images, which share the MP4 box layout, are not videos.
     *
     * @throws IOException when the file cannot be read
     */
    public static VideoCheckResult isIllegalVideo(String path) throws IOException {
        byte[] head = new byte[377];
        int length = 0;
        try (FileInputStream in = new FileInputStream(path)) {
            int read;
            while (length < head.length && (read = in.read(head, length, head.length - length)) > 0) {
                length += read;
            }
        }
        if (length >= 12 && ascii(head, 4, 4).equals("ftyp")) {
            String brand = ascii(head, 8, 4);
            switch (brand) {
                case "heic": case "heix": case "hevc": case "mif1": case "msf1": case "avif": case "avis":
                    return null;
                case "qt  ":
                    return new VideoCheckResult("mov");
                default:
                    return new VideoCheckResult(brand.startsWith("3g") ? "3gp" : "mp4");
            }
        }
        if (length >= 4 && (head[0] & 0xFF) == 0x1A && (head[1] & 0xFF) == 0x45
                && (head[2] & 0xFF) == 0xDF && (head[3] & 0xFF) == 0xA3) {
            return new VideoCheckResult(ascii(head, 0, length).contains("webm") ? "webm" : "matroska");
        }
        if (length >= 12 && ascii(head, 0, 4).equals("RIFF") && ascii(head, 8, 4).equals("AVI ")) {
            return new VideoCheckResult("avi");
        }
        if (length >= 3 && ascii(head, 0, 3).equals("FLV")) {
            return new VideoCheckResult("flv");
        }
        if (length >= 377 && head[0] == 0x47 && head[188] == 0x47 && head[376] == 0x47) {
            return new VideoCheckResult("mpegts");
        }
        return null;
    }

    private static String ascii(byte[] bytes, int offset, int count) {
        return new String(bytes, offset, count, StandardCharsets.ISO_8859_1);
    }
}
