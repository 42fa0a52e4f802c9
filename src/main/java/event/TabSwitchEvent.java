package event;

/**
 * Posted on the EventBus by RecordActivity's "select all", naming the tab it applies to.
 */
public class TabSwitchEvent {

    /** The tab's position: 0 images, 1 videos, 2 GIFs. */
    public final int tab;

    /**
     * Every MediaListFragment gets this; only the one with the same tab acts.
     */
    public TabSwitchEvent(int tab) {
        this.tab = tab;
    }
}
