package event;

/**
 * Posted on the EventBus when a user has signed in (by e-mail, by WeChat or after binding).
 */
public class LoginSuccessEvent {
}
