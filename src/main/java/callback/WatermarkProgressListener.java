package callback;

import java.util.List;

/**
 * Follows WatermarkTask as it writes the watermarked images.
 */
public interface WatermarkProgressListener {

    /**
     * @param progress the number of images done so far
     */
    void onProgress(int progress);

    /**
     * @param waterMarkFiles the paths of the images written
     */
    void onComplete(List<String> waterMarkFiles);
}
