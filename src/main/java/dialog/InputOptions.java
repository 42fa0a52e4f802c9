package dialog;

/**
 * How the edit text of an {@link InputDialog} takes input: on one line or several, and at most how
 * many characters (0 for no limit).
 */
public class InputOptions {
    private boolean multiLine = true;
    private int maxLength;

    public InputOptions setMultiLine(boolean multiLine) {
        this.multiLine = multiLine;
        return this;
    }

    public InputOptions setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        return this;
    }

    public boolean isMultiLine() {
        return multiLine;
    }

    public int getMaxLength() {
        return maxLength;
    }
}
