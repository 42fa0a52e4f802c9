package listener;

/**
 * Pick from a list dialog: the text of the chosen item and its position in the list.
 */
public interface ChoiceListener {
    /**
     * text and index both describe the single item the user picked.
     */
    void onChoice(String text, int index);
}
