// Stand-in for Luban (top.zibin.luban): a small replacement written from this app's calls, not the maker's code.
package top.zibin.luban;

import java.io.File;

/**
 * Hears Luban.Builder.launch(), on the main thread, once per image.
 */
public interface OnCompressListener {

    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
