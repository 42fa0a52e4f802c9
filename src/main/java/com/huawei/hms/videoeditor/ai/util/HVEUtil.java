/*
 * Decides whether a file path holds a recognised image or a video. The image check reads the
 * file's leading bytes and turns them into a hex key. For two special headers it either confirms
 * the key through FileHeaderUtil.isLegalFile or blanks it. It then accepts the file only if
 * FileHeaderUtil.fileTypes maps that key to a non-empty type. Both video methods delegate to
 * CodecUtil.isIllegalVideo, and any IOException it throws propagates.
 */
package com.huawei.hms.videoeditor.ai.util;

import android.text.TextUtils;

import com.huawei.hms.videoeditor.ai.p.ErrorUtil;
import com.huawei.hms.videoeditor.ai.p.FileHeaderUtil;
import com.huawei.hms.videoeditor.ai.p.LogUtil;
import com.huawei.hms.videoeditor.ai.p.VideoCheckResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Map;

public class HVEUtil {
    public static VideoCheckResult findIllegalVideo(String path) throws IOException {
        return CodecUtil.isIllegalVideo(path);
    }

    @KeepOriginal
    public static boolean isLegalImage(String path) {
        // A null or empty path returns false before any stream is opened.
        if (TextUtils.isEmpty(path)) {
            LogUtil.w("HVEUtil", "isLegalImage path empty return");
            return false;
        }

        Map<String, String> fileHeaders = FileHeaderUtil.fileTypes;
        // Only three bytes form the first lookup key; the read count is logged but not checked, so
        // bytes a short file does not supply stay zero.
        byte[] fileHeadBytes = new byte[3];
        String fileHeaderStr = null;
        // the header is only logged when none of the special cases below resolved it
        boolean logHeader = true;

        FileInputStream is = null;
        try {
            is = FileHeaderUtil.openHeaderStream(new File(path));
            //read file header 3 byte
            int bytesReadNumber = is.read(fileHeadBytes, 0, 3);
            LogUtil.i("FileTypeUtil", "getFileHeader, is.read :" + bytesReadNumber);
            fileHeaderStr = FileHeaderUtil.toHexString(fileHeadBytes);
            // An empty hex result is replaced by an empty string so the final map lookup gets a
            // non-null key, and that key is not logged.
            if (TextUtils.isEmpty(fileHeaderStr)) {
                fileHeaderStr = "";
                logHeader = false;
            } else {
                // After three zero bytes, nine more are read. On a match the key stays "000000"
                // only if isLegalFile accepts the path, otherwise it becomes empty. If that read
                // returns 0, the key stays "000000" unconfirmed.
                if (fileHeaderStr.equals("000000")) {
                    byte[] ftypBytes = new byte[9];
                    if (is.read(ftypBytes, 0, 9) != 0) {
                        fileHeaderStr = FileHeaderUtil.toHexString(ftypBytes);
                        // three zero bytes are followed by the ftyp box tag of the file
                        if (!TextUtils.isEmpty(fileHeaderStr) && fileHeaderStr.equalsIgnoreCase("186674797068656963")) {
                            fileHeaderStr = FileHeaderUtil.isLegalFile(path) ? "000000" : "";
                        } else {
                            fileHeaderStr = "";
                        }
                        logHeader = false;
                    }
                }
                // This header also needs isLegalFile confirmation. It cannot match after the
                // zero-byte branch has rewritten the key.
                if (fileHeaderStr.equals("49492A")) {
                    if (!FileHeaderUtil.isLegalFile(path)) {
                        fileHeaderStr = "";
                    }
                    logHeader = false;
                }
            }
        } catch (FileNotFoundException e) {
            LogUtil.w("FileTypeUtil", "File is not found. " + e.getMessage());
        } catch (IOException e) {
            LogUtil.w("FileTypeUtil", "Fail to read is. " + e.getMessage());
        } finally {
            // A failed close is logged but does not change the result.
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                ErrorUtil.logException(e, ErrorUtil.newMessage("Fail to close is. "), "FileTypeUtil");
            }
        }
        if (logHeader) {
            LogUtil.i("FileTypeUtil", "FileHeader:" + fileHeaderStr);
        }
        String type = fileHeaders.get(fileHeaderStr);
        // True only when the key maps to a non-null, non-empty type name.
        return type != null && !type.isEmpty();
    }

    @KeepOriginal
    public static boolean isVideo(String path) throws IOException {
        return CodecUtil.isIllegalVideo(path) != null;
    }
}
