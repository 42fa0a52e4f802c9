package event;

import com.lcw.daodaopic.entity.ImageSplitExpandEntity;

/**
 * Posted on the EventBus by ImageSplitExpandActivity whenever one tile's expansion changes, so
 * that ImageSplitActivity replaces the entry at index and keeps the border width and colour for
 * the split.
 */
public class ImageSplitEvent {

    /** The tile's position in the split. */
    public final int index;
    /** The spacing between the images, in pixels. */
    public final int borderWidth;
    /** The background colour, as an ARGB int. */
    public final int bgColor;
    /** The tile's expansion (its images and ratio). */
    public final ImageSplitExpandEntity entity;

    /**
     * Keeps the values as given; index is not checked against the split's size, and the entity is
     * the same object the sender passed.
     */
    public ImageSplitEvent(int index, int borderWidth, int bgColor, ImageSplitExpandEntity entity) {
        this.index = index;
        this.borderWidth = borderWidth;
        this.bgColor = bgColor;
        this.entity = entity;
    }
}
