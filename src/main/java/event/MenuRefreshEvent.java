package event;

/**
 * Posted on the EventBus when the selection changed, so that RecordActivity rebuilds its menu.
 */
public class MenuRefreshEvent {
}
