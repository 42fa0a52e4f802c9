// Stand-in for the imaging editor library (me.minetsh:imaging, whose mode and text types the app imports from package l4): a small replacement written from this app's calls, not the maker's code.
package l4;

/**
 * A piece of text to put on the edited image, with its colour.
 */
public class EditItem {

    private final String text;
    private final int color;

    public EditItem(String text, int color) {
        this.text = text;
        this.color = color;
    }

    public String getText() {
        return text;
    }

    public int getColor() {
        return color;
    }
}
