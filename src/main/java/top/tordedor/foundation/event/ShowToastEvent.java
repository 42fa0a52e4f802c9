package top.tordedor.foundation.event;

/**
 * EventBus event asking the main screen to show a toast with the given message.
 */
public class ShowToastEvent {

    /** The text to show; an empty or null message shows nothing. */
    public final String msg;

    /**
     * The field is final, so the message is fixed once posted.
     */
    public ShowToastEvent(String msg) {
        this.msg = msg;
    }
}
