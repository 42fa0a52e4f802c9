/*
 * Extends FileProvider to turn a file path into a content Uri. findOrInsertMediaUri first looks up
 * the path in the chosen MediaStore collection. If no row exists, it inserts one with the image
 * size and timestamps. If that insert returns null, it falls back to a FileProvider Uri built with
 * getProviderAuthority. The result can still be null when every step fails.
 */
package com.lcw.daodaopic.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;

import top.tordedor.foundation.utils.BitmapUtil;

/**
 * 刀刀水印Provider
 */

public class DaoDaoPicProvider extends FileProvider {

    //获取FileProvider Authority
    public static String getProviderAuthority(Context context) {
        // Must match the authority declared for this provider, or getUriForFile throws; for
        // example, package a.b gives a.b.provider.
        return context.getPackageName() + ".provider";
    }

    /**
     * 通过图片路径获取对应的Uri
     *
     * @param context
     * @param libName 媒体库名称(images、video、audio，其他为files)
     * @param path    图片路径
     * @return 返回uri
     */
    public static Uri findOrInsertMediaUri(Context context, String libName, String path) {
        //根据媒体库名称找到对应uri
        Uri baseCentent;
        // libName must not be null, since equals is called on it. Any value other than images,
        // video or audio falls through to the general external files collection.
        if (libName.equals("images")) {
            baseCentent = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        } else if (libName.equals("video")) {
            baseCentent = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        } else if (libName.equals("audio")) {
            baseCentent = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        } else {
            baseCentent = MediaStore.Files.getContentUri("external");
        }
        // 判断媒体库中是否已经有这张图片
        Uri uri = null;
        ContentResolver resolver = context.getContentResolver();
        // Matches rows whose DATA column equals the path exactly, so a differently spelled path to
        // the same file finds no row.
        Cursor cursor = resolver.query(baseCentent, new String[]{MediaStore.MediaColumns._ID},
                MediaStore.MediaColumns.DATA + " = ? ", new String[]{path}, null);
        // A null cursor or an empty result leaves uri null, which triggers the insert below.
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                Uri libUri = libName.equals("file") ? Uri.parse("content://media/external/" + libName) : Uri.parse("content://media/external/" + libName + "/media");
                uri = Uri.withAppendedPath(libUri, "" + id);
            }
            cursor.close();
        }
        if (uri == null) {
            /**
             * 如果媒体库中没有这张图片，需要先建立这张图片的数据
             */
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decodes only the header, so outWidth and outHeight are filled without allocating
            // pixels; both are -1 if the file cannot be decoded.
            options.inJustDecodeBounds = true; //只获取解码边界
            BitmapFactory.decodeFile(path, options);
            int width = options.outWidth; //图片宽度
            int height = options.outHeight; //图片高度
            //图片旋转90或270度时交换宽高
            try {
                // Orientation 90 or 270 means the stored pixels are sideways, so the displayed
                // size is recorded. For example, a 4000x3000 file at 90 degrees is stored as 3000
                // wide and 4000 high. If reading the orientation throws, the unswapped size is
                // kept.
                if (BitmapUtil.getBitmapDegree(path) == 90 || BitmapUtil.getBitmapDegree(path) == 270) {
                    width = options.outHeight;
                    height = options.outWidth;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, path); //保存图片路径
            values.put(MediaStore.MediaColumns.WIDTH, width);
            values.put(MediaStore.MediaColumns.HEIGHT, height);
            long dateTaken = System.currentTimeMillis();
            values.put(MediaStore.MediaColumns.DATE_TAKEN, dateTaken); //保存图片时间
            // DATE_TAKEN is in milliseconds and DATE_MODIFIED in seconds, hence the division by
            // 1000.
            values.put(MediaStore.MediaColumns.DATE_MODIFIED, dateTaken / 1000);
            /**
             * 插入到baseCentent对应的媒体库
             */
            uri = resolver.insert(baseCentent, values);
            /**
             * 图片插入失败的时候通过FileProvider显示图片
             */
            if (uri == null) {
                // A path outside the provider's configured roots makes getUriForFile throw; the
                // exception is printed and null is returned.
                try {
                    uri = FileProvider.getUriForFile(context, getProviderAuthority(context), new File(path));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return uri;
    }
}
