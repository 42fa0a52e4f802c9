package helper;

/**
 * How many images the batch tools (compress, scale, rename, jigsaw, PDF, ...) accept at once.
 */
public class ImageCountUtil {

    /** The most images one batch may hold. */
    public static final int MAX_COUNT = 100;

    private ImageCountUtil() {
    }

    /** @return the most images the picker lets the user choose for a batch tool */
    public static int getMaxCount() {
        return MAX_COUNT;
    }
}
