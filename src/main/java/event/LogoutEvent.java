package event;

/**
 * Posted on the EventBus when the user signs out or the account is closed; NewMainActivity then
 * clears the stored user.
 */
public class LogoutEvent {
}
