package split;

/**
 * The four-tile split: two rows of two tiles.
 */
public class FourSplitter implements ImageSplitter {

    /**
     * Two rows by two columns gives this split's four tiles.
     */
    @Override
    public int getRowCount() {
        return 2;
    }

    @Override
    public int getColumnCount() {
        return 2;
    }
}
