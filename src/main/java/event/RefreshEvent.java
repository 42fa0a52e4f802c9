package event;

/**
 * Posted on the EventBus when a piece of a long-image item has been released, so that the
 * screen showing the items can redraw.
 */
public class RefreshEvent {
}
