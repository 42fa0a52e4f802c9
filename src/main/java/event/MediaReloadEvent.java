package event;

/**
 * Posted on the EventBus when the saved media changed, so that RecordActivity loads its lists
 * again.
 */
public class MediaReloadEvent {
}
