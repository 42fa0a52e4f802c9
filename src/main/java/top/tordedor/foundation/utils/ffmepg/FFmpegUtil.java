/*
 * Prepares file paths for FFmpeg command lines by quoting paths that contain spaces. It also reads
 * a media file's duration through MediaMetadataRetriever and converts it to microseconds.
 */
package top.tordedor.foundation.utils.ffmepg;

import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import java.io.IOException;

/**
 * FFmpeg 辅助工具
 */
public class FFmpegUtil {

    /**
     * 将文件路径转换为FFmepg可使用的路径
     *
     * @param path 源路径
     * @return FFmpeg可使用的路径
     */
    public static String escapeFFmpegPath(String path) {

        // Null or empty input comes back unchanged.
        if (TextUtils.isEmpty(path)) {
            return path;
        }

        // 当路径存在空格时，会使用引号包裹
        if (path.contains(" ") && (!path.startsWith("\"") && !path.endsWith("\""))) {
            // For example, /sdcard/my clip.mp4 becomes "/sdcard/my clip.mp4". A path that already
            // starts or ends with a quote is left as it is.
            path = "\"" + path + "\"";
        }

        return path;
    }

    /**
     * 获取视频时长
     *
     * @param path 视频路径
     * @return 视频时长，单位：微秒µs，读取失败时返回0
     * @throws IOException
     */
    public static long getVideoTotalDurationUs(String path) throws IOException {

        MediaMetadataRetriever retr = new MediaMetadataRetriever();

        long timeUs;

        try {
            retr.setDataSource(path);
            String time = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

            if (time == null || time.isEmpty()) {
                return 0;
            }

            // The retriever reports duration in milliseconds, so "1500" becomes 1,500,000 µs.
            timeUs = Long.parseLong(time) * 1000;

        } catch (Exception e) {

            e.printStackTrace();
            return 0;

        } finally {

            // This also runs after the early returns, so the retriever is released on every path.
            retr.release();

        }

        return timeUs;
    }
}
