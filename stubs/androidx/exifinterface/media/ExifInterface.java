// Stand-in for androidx.exifinterface (Glide 4.11's own dependency, left out with Glide's transitive set in pom.xml):
// the members Glide calls, handed to the platform's android.media.ExifInterface. Delete this file once pom.xml lists
// androidx.exifinterface:exifinterface:1.0.0 (aar).
package androidx.exifinterface.media;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the Exif tags of a picture. Glide reads the orientation through it before decoding any
 * file or download (ExifInterfaceImageHeaderParser, on SDK 27 and later).
 */
public class ExifInterface {

    public static final String TAG_ORIENTATION = android.media.ExifInterface.TAG_ORIENTATION;
    public static final int ORIENTATION_UNDEFINED = android.media.ExifInterface.ORIENTATION_UNDEFINED;
    public static final int ORIENTATION_NORMAL = android.media.ExifInterface.ORIENTATION_NORMAL;

    private final android.media.ExifInterface exif;

    public ExifInterface(InputStream in) throws IOException {
        exif = new android.media.ExifInterface(in);
    }

    public ExifInterface(String path) throws IOException {
        exif = new android.media.ExifInterface(path);
    }

    public int getAttributeInt(String tag, int defaultValue) {
        return exif.getAttributeInt(tag, defaultValue);
    }

    public String getAttribute(String tag) {
        return exif.getAttribute(tag);
    }
}
