package event;

/**
 * Posted on the EventBus to let RecordActivity's tabs be tapped (enabled) or not, e.g. while
 * items are being selected.
 */
public class PagerStateEvent {

    /**
     * MediaListFragment posts false while selection mode is on, true otherwise.
     */
    public final boolean enabled;

    public PagerStateEvent(boolean enabled) {
        this.enabled = enabled;
    }
}
