package event;

/**
 * Posted on the EventBus to have NewMainActivity show the authorisation dialog.
 */
public class AuthorizeInfoEvent {
}
