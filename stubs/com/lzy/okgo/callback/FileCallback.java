// Stand-in for OkGo (com.lzy.okgo): a small replacement written from this app's calls, not the maker's code.
package com.lzy.okgo.callback;

import com.lzy.okgo.utils.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

/**
 * Callback that saves the response body to a file and hands that file to onSuccess.
 */
public abstract class FileCallback extends Callback<File> {

    private final String destFileDir;
    private final String destFileName;

    public FileCallback(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    @Override
    public File convertResponse(okhttp3.Response response) throws Throwable {
        ResponseBody body = response.body();
        if (body == null) {
            throw new IOException("Empty response body");
        }
        return writeToFile(body.byteStream(), new File(destFileDir, destFileName));
    }

    /** Copies the stream into the file through a temporary file, so a failed copy leaves no half file. */
    static File writeToFile(InputStream in, File file) throws IOException {
        File dir = file.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            throw new IOException("Cannot create directory " + dir);
        }
        File temp = new File(file.getPath() + ".tmp");
        OutputStream out = new FileOutputStream(temp);
        try {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            IOUtils.closeQuietly(out);
            IOUtils.closeQuietly(in);
        }
        if (file.exists() && !file.delete()) {
            throw new IOException("Cannot replace " + file);
        }
        if (!temp.renameTo(file)) {
            throw new IOException("Cannot rename " + temp + " to " + file);
        }
        return file;
    }
}
