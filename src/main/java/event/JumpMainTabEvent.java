package event;

/**
 * Posted on the EventBus to switch NewMainActivity to the page at index.
 */
public class JumpMainTabEvent {

    /**
     * HomeFragment's "all tools" link posts 0 here.
     */
    public final int index;

    public JumpMainTabEvent(int index) {
        this.index = index;
    }
}
