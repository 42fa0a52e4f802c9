package split;

/**
 * The nine-tile split: three rows of three tiles.
 */
public class DefaultImageSplitter implements ImageSplitter {

    /**
     * Three rows by three columns gives this split's nine tiles.
     */
    @Override
    public int getRowCount() {
        return 3;
    }

    @Override
    public int getColumnCount() {
        return 3;
    }
}
