/*
 * Converts between an image's EXIF attributes and the string maps of the EXIF editor, using
 * android.media.ExifInterface. readExif opens the file once and adds labels in a fixed order. It
 * falls back to decoding the image bounds when the stored size is missing, and turns orientation
 * codes into degrees. writeExif maps each key to a tag through toTag and handles orientation, size
 * and GPS specially. All changes are buffered in one ExifInterface and written by a single
 * saveAttributes call.
 */
package util;

import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.text.TextUtils;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Reads and writes the EXIF data of JPEG and WebP files for the EXIF editor. readExif gives the
 * values under the editor's labels; writeExif takes ExifInterface tag names, plus the names
 * EXIF_ARTIST, EXIF_IMAGE_DESCRIPTION, EXIF_COPYRIGHT and EXIF_USER_COMMENT. Orientation is
 * shown and taken as a rotation in degrees, GPS positions as decimal degrees.
 */
public class ExifUtil {

    /** Values by editor label; a label is missing when the file has no such value. */
    public static Map<String, String> readExif(String path) {
        // A LinkedHashMap keeps insertion order, so the editor lists labels in the order they are
        // added below.
        Map<String, String> values = new LinkedHashMap<>();
        ExifInterface exif;
        try {
            exif = new ExifInterface(path);
        } catch (IOException e) {
            e.printStackTrace();
            // An unreadable file gives an empty map, never null.
            return values;
        }
        String width = exif.getAttribute(ExifInterface.TAG_IMAGE_WIDTH);
        String height = exif.getAttribute(ExifInterface.TAG_IMAGE_LENGTH);
        // A stored "0" counts as missing as well, so a file whose EXIF says 0x0 still shows its
        // real size.
        if (isUnset(width) || isUnset(height)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Only the header is read, which fills outWidth and outHeight without allocating
            // pixels. If decoding fails, the sizes are not above 0 and the EXIF strings are kept;
            // a null one is then dropped by put.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            if (options.outWidth > 0 && options.outHeight > 0) {
                width = String.valueOf(options.outWidth);
                height = String.valueOf(options.outHeight);
            }
        }
        put(values, "图片宽度", width);
        put(values, "图片高度", height);
        // getAttributeInt falls back to ORIENTATION_NORMAL, so this label is always present, as
        // "0" at the least.
        put(values, "图片旋转角度", String.valueOf(orientationToDegrees(
                exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL))));
        put(values, "相机品牌", exif.getAttribute(ExifInterface.TAG_MAKE));
        put(values, "相机型号", exif.getAttribute(ExifInterface.TAG_MODEL));
        put(values, "ISO感光度", exif.getAttribute(ExifInterface.TAG_ISO_SPEED_RATINGS));
        float[] latLong = new float[2];
        // getLatLong returns false when the GPS tags are absent, and then both GPS labels are left
        // out.
        if (exif.getLatLong(latLong)) {
            put(values, "GPS纬度", String.valueOf(latLong[0]));
            put(values, "GPS经度", String.valueOf(latLong[1]));
        }
        put(values, "拍摄时间", exif.getAttribute(ExifInterface.TAG_DATETIME));
        put(values, "图片作者", exif.getAttribute(ExifInterface.TAG_ARTIST));
        put(values, "图片描述", exif.getAttribute(ExifInterface.TAG_IMAGE_DESCRIPTION));
        put(values, "版权信息", exif.getAttribute(ExifInterface.TAG_COPYRIGHT));
        put(values, "图片备注", exif.getAttribute(ExifInterface.TAG_USER_COMMENT));
        return values;
    }

    /**
     * Writes the values into the file. An empty value removes the tag, except that empty width,
     * height and orientation leave the file's values alone. Returns false when the file could
     * not be read or written.
     */
    public static boolean writeExif(String path, Map<String, String> values) {
        try {
            // setAttribute only changes this in-memory object; the file is untouched unless
            // saveAttributes is reached.
            ExifInterface exif = new ExifInterface(path);
            for (Map.Entry<String, String> entry : values.entrySet()) {
                String tag = toTag(entry.getKey());
                // A null value becomes "" and values are trimmed, so whitespace alone counts as
                // empty.
                String value = entry.getValue() == null ? "" : entry.getValue().trim();
                if (ExifInterface.TAG_ORIENTATION.equals(tag)) {
                    if (!value.isEmpty()) {
                        // For example, "90" is stored as ORIENTATION_ROTATE_90.
                        exif.setAttribute(tag, String.valueOf(degreesToOrientation(value)));
                    }
                } else if (ExifInterface.TAG_IMAGE_WIDTH.equals(tag) || ExifInterface.TAG_IMAGE_LENGTH.equals(tag)) {
                    if (!value.isEmpty()) {
                        exif.setAttribute(tag, value);
                    }
                } else if (ExifInterface.TAG_GPS_LATITUDE.equals(tag)) {
                    setGps(exif, tag, ExifInterface.TAG_GPS_LATITUDE_REF, value, "N", "S");
                } else if (ExifInterface.TAG_GPS_LONGITUDE.equals(tag)) {
                    setGps(exif, tag, ExifInterface.TAG_GPS_LONGITUDE_REF, value, "E", "W");
                } else {
                    // Passing null to setAttribute removes the tag from the file.
                    exif.setAttribute(tag, value.isEmpty() ? null : value);
                }
            }
            // Rewrites the file with every buffered change at once; an IOException here, or a
            // RuntimeException from any setAttribute above, makes the method return false.
            exif.saveAttributes();
            return true;
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Keys other than the four aliases are used as ExifInterface tag names unchanged.
     */
    private static String toTag(String key) {
        switch (key) {
            case "EXIF_ARTIST":
                return ExifInterface.TAG_ARTIST;
            case "EXIF_IMAGE_DESCRIPTION":
                return ExifInterface.TAG_IMAGE_DESCRIPTION;
            case "EXIF_COPYRIGHT":
                return ExifInterface.TAG_COPYRIGHT;
            case "EXIF_USER_COMMENT":
                return ExifInterface.TAG_USER_COMMENT;
            default:
                return key;
        }
    }

    /**
     * A decimal position such as "-33.8568" is written as degrees/minutes/seconds with its
     * hemisphere; any other text is written as it is.
     */
    private static void setGps(ExifInterface exif, String tag, String refTag, String value,
                               String positive, String negative) {
        if (value.isEmpty()) {
            // Clearing a position also clears its hemisphere tag, so no stale N/S or E/W is left
            // behind.
            exif.setAttribute(tag, null);
            exif.setAttribute(refTag, null);
            return;
        }
        double decimal;
        try {
            decimal = Double.parseDouble(value);
        } catch (NumberFormatException e) {
            // Text that is not a number is written unchanged and the hemisphere tag is left as it
            // was.
            exif.setAttribute(tag, value);
            return;
        }
        // The sign only picks the hemisphere; -33.8568 gives "S" and is then handled as 33.8568.
        exif.setAttribute(refTag, decimal < 0 ? negative : positive);
        double abs = Math.abs(decimal);
        int degrees = (int) abs;
        // Worked through for 33.8568: degrees is 33, minutesFull is 0.8568*60 = 51.408, minutes is
        // 51, and the seconds are 0.408*60 = 24.48, kept as 24480/1000. The result is
        // "33/1,51/1,24480/1000".
        double minutesFull = (abs - degrees) * 60;
        int minutes = (int) minutesFull;
        long secondsTimes1000 = Math.round((minutesFull - minutes) * 60 * 1000);
        exif.setAttribute(tag, String.format(Locale.US, "%d/1,%d/1,%d/1000", degrees, minutes, secondsTimes1000));
    }

    /**
     * Each mirrored orientation reports the rotation it is paired with here; for example,
     * TRANSVERSE gives 270. Unknown codes give 0.
     */
    private static int orientationToDegrees(int orientation) {
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
            case ExifInterface.ORIENTATION_TRANSPOSE:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
            case ExifInterface.ORIENTATION_TRANSVERSE:
                return 270;
            default:
                return 0;
        }
    }

    /** 0, 90, 180 and 270 become the matching orientation value; other numbers pass as they are. */
    private static int degreesToOrientation(String value) {
        int number;
        try {
            number = Integer.parseInt(value);
        } catch (NumberFormatException e) {
            // Text that is not a whole number falls back to ORIENTATION_NORMAL.
            return ExifInterface.ORIENTATION_NORMAL;
        }
        switch (number) {
            case 0:
                return ExifInterface.ORIENTATION_NORMAL;
            case 90:
                return ExifInterface.ORIENTATION_ROTATE_90;
            case 180:
                return ExifInterface.ORIENTATION_ROTATE_180;
            case 270:
                return ExifInterface.ORIENTATION_ROTATE_270;
            default:
                return number;
        }
    }

    private static boolean isUnset(String value) {
        // null, "" and "0" all count as unset.
        return TextUtils.isEmpty(value) || "0".equals(value);
    }

    private static void put(Map<String, String> values, String label, String value) {
        // Skipping null is the only way a label ends up missing from readExif's map.
        if (value != null) {
            values.put(label, value);
        }
    }
}
