package event;

/**
 * Posted on the EventBus when the user picks a sticker, with the sticker image's path.
 */
public class StickerSelectedEvent {

    /**
     * StickerFragment fills this from the sticker entry's getUrl().
     */
    public final String sticker;

    public StickerSelectedEvent(String sticker) {
        this.sticker = sticker;
    }
}
