package event;

/**
 * Posted on the EventBus to ask Video2GifActivity to let the user pick a replacement image.
 */
public class ImageReviewEvent {
}
