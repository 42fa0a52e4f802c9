package split;

/**
 * The six-tile split: two rows of three tiles.
 */
public class SixSplitter implements ImageSplitter {

    /**
     * Two rows by three columns gives this split's six tiles.
     */
    @Override
    public int getRowCount() {
        return 2;
    }

    @Override
    public int getColumnCount() {
        return 3;
    }
}
