package event;

/**
 * Posted on the EventBus to close the screen that is editing the current image.
 */
public class ClosePageEvent {
}
