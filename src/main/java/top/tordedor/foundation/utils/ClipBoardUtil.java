package top.tordedor.foundation.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * Copies text to, and reads text from, the system clipboard.
 */
public class ClipBoardUtil {

    private ClipBoardUtil() {
    }

    /**
     * Puts the text on the clipboard as plain text.
     */
    public static void copyTextOnClipBoard(Context context, String text) {
        ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (manager != null) {
            // The "text" label is only a description of the clip, not its content.
            manager.setPrimaryClip(ClipData.newPlainText("text", text));
        }
    }

    /**
     * @return the text of the first clipboard item, or "" when the clipboard holds no text
     */
    public static String getClipBoardContent(Context context) {
        ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (manager == null || !manager.hasPrimaryClip()) {
            return "";
        }
        ClipData clip = manager.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0) {
            return "";
        }
        // coerceToText also turns a URI or intent item into text, so non-text clips still give a
        // string. From Android 10 a background app gets no clip, and this returns "".
        CharSequence text = clip.getItemAt(0).coerceToText(context);
        return text != null ? text.toString() : "";
    }
}
