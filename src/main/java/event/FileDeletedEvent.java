package event;

/**
 * Posted on the EventBus by RecordActivity when its selection mode is switched on or off, so
 * that the media lists redraw with or without their check boxes.
 */
public class FileDeletedEvent {
}
