package util;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.lcw.daodaopic.TempImagePaths;

import java.io.File;

/** Takes a photo with the system camera app. */
public class CameraLauncher {

    /**
     * The request code that onActivityResult receives for the photo. It fits in 16 bits, which
     * fragment-based activities require.
     */
    private static final int REQUEST_CODE_CAMERA = 0x101;

    /**
     * Starts the camera app writing a new JPEG in the image cache folder. The path goes into
     * TempImagePaths.resultImagePath before the camera opens; the photo is there once activity's
     * onActivityResult gets RESULT_OK. Returns false when the camera app could not be started.
     */
    public static boolean openCamera(Activity activity) {
        File photo = new File(CacheDirUtil.getImageCacheDir(), FileUtil.generateFileName() + ".jpg");
        // The path is stored before the URI check, so it changes even when false is returned.
        TempImagePaths.resultImagePath = photo.getAbsolutePath();
        Uri uri = ShareUtil.getUriForFile(activity, photo);
        if (uri == null) {
            return false;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // ClipData carries the grant flags to the EXTRA_OUTPUT URI. Without it, some camera apps
        // cannot write the file.
        intent.setClipData(ClipData.newRawUri(null, uri));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // ActivityNotFoundException (no camera app) and SecurityException (for example, a missing
        // camera permission) both end up here.
        try {
            activity.startActivityForResult(intent, REQUEST_CODE_CAMERA);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
