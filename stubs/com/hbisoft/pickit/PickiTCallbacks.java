// Stand-in for PickiT (com.hbisoft.pickit): a small replacement written from this app's calls, not the maker's code.
package com.hbisoft.pickit;

import java.util.ArrayList;

/**
 * Hears PickiT resolve a Uri, on the main thread.
 */
public interface PickiTCallbacks {

    /** The Uri could not be read as a file in place, so it is about to be copied. */
    void PickiTonUriReturned();

    /** The copy of the Uri's content has started. */
    void PickiTonStartListener();

    /** Percent of the copy done, 0 to 100. */
    void PickiTonProgressUpdate(int progress);

    /**
     * @param path               the file path, or null when it failed
     * @param wasDriveFile       the Uri came from a cloud drive provider
     * @param wasUnknownProvider the content had to be copied to the cache
     * @param wasSuccessful      a path was found
     * @param reason             why it failed, or an empty string
     */
    void PickiTonCompleteListener(String path, boolean wasDriveFile, boolean wasUnknownProvider,
                                  boolean wasSuccessful, String reason);

    /** Result for several Uris. */
    void PickiTonMultipleCompleteListener(ArrayList<String> paths, boolean wasSuccessful, String reason);
}
