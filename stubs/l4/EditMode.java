// Stand-in for the imaging editor library (me.minetsh:imaging, whose mode and text types the app imports from package l4): a small replacement written from this app's calls, not the maker's code.
package l4;

/**
 * What a touch on the editor's image does.
 */
public enum EditMode {
    /** Touches move text items. */
    NONE,
    /** Touches draw free-hand lines in the pen colour. */
    DOODLE,
    /** Touches paint over the image with a pixelated copy of it. */
    MOSAIC,
    /** A touch draws a straight arrow from where it starts to where it ends. */
    ARROW,
    /** Touches move the edges of the crop frame. */
    CLIP
}
