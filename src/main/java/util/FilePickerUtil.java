package util;

import android.app.Activity;
import android.content.Intent;

/** Opens the system file picker. */
public class FilePickerUtil {

    /**
     * Lets the user pick one openable file of mimeType (such as "application/pdf"); the result
     * comes back to activity's onActivityResult with requestCode. Throws
     * ActivityNotFoundException when no picker is installed.
     */
    public static void pickFile(Activity activity, String mimeType, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(mimeType);
        // Only files that can be opened as a stream through the content resolver are offered.
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        activity.startActivityForResult(intent, requestCode);
    }
}
