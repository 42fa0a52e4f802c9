package event;

/**
 * Posted on the EventBus with the two captions of ImageWordActivity; a null or empty caption
 * clears that line.
 */
public class ImageTextEvent {

    /** The caption above the image. */
    public final String top;
    /** The caption below the image. */
    public final String bottom;

    /**
     * Nothing is checked here; null captions are passed on as they are.
     */
    public ImageTextEvent(String top, String bottom) {
        this.top = top;
        this.bottom = bottom;
    }
}
