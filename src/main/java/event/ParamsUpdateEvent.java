package event;

/**
 * Posted on the EventBus after the server's parameters have been fetched and stored, so that
 * screens can re-read them.
 */
public class ParamsUpdateEvent {
}
