package top.tordedor.foundation.utils;

/**
 * Switch of the foundation library's debug logging, set at start from the build's debug flag.
 */
public class LogUtil {

    /**
     * Volatile, so a change is seen by other threads at once.
     */
    private static volatile boolean debug = false;

    private LogUtil() {
    }

    /**
     * Turns debug logging on or off.
     */
    public static void isDebug(boolean isDebug) {
        debug = isDebug;
    }
}
