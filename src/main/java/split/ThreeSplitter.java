package split;

/**
 * The three-tile split: one row of three tiles.
 */
public class ThreeSplitter implements ImageSplitter {

    /**
     * A single row: the three tiles lie side by side across the width.
     */
    @Override
    public int getRowCount() {
        return 1;
    }

    @Override
    public int getColumnCount() {
        return 3;
    }
}
