package event;

/**
 * Posted on the EventBus when the user taps a tool; NewMainActivity opens the screen that the
 * tool's tag names.
 */
public class OpenToolEvent {

    /**
     * Can be null, because HomeFragment adds a tool's tag unchecked.
     */
    public final String tag;

    public OpenToolEvent(String tag) {
        this.tag = tag;
    }
}
