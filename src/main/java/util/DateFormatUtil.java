package util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Times for display: a play length as "mm:ss" (or "H:mm:ss"), a moment as a date. */
public class DateFormatUtil {

    /**
     * A length in milliseconds as "mm:ss", or "H:mm:ss" from one hour on; 65000 gives "01:05".
     * ffmpeg accepts both forms as a time.
     */
    public static String formatDuration(long millis) {
        // Negative lengths count as zero, and the leftover milliseconds are dropped, so 65999
        // still gives "01:05" and 3725000 gives "1:02:05".
        long totalSeconds = Math.max(0, millis) / 1000;
        long hours = totalSeconds / 3600;
        long minutes = totalSeconds % 3600 / 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    /** A moment in milliseconds since the epoch as "yyyy-MM-dd" in the device's time zone. */
    public static String formatDate(long millis) {
        // A new formatter on each call, since SimpleDateFormat must not be shared between threads;
        // it uses the device's default time zone.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(millis));
    }
}
