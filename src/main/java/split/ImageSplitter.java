package split;

/**
 * The grid an image is cut into on the split screens: how many rows and how many columns of
 * tiles. SplitImageView draws it as lines, ImageSplitActivity cuts the image by it.
 */
public interface ImageSplitter {

    /** @return the number of tile rows, at least 1 */
    int getRowCount();

    /** @return the number of tile columns, at least 1 */
    int getColumnCount();
}
