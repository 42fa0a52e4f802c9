package event;

/**
 * Posted on the EventBus when the user's password has been changed.
 */
public class PasswordChangedEvent {
}
