package split;

/**
 * The two-tile split: one row, a left and a right tile.
 */
public class TwoSplitter implements ImageSplitter {

    /**
     * One row of two columns gives a left and a right tile.
     */
    @Override
    public int getRowCount() {
        return 1;
    }

    @Override
    public int getColumnCount() {
        return 2;
    }
}
