package webdav;

import java.io.IOException;

/**
 * A WebDAV server seen as folders and files by URL, as the backup screen uses it. Every call
 * blocks, so it belongs on a worker thread.
 */
public interface WebDavClient {

    /** Sets the account sent with every following request (HTTP Basic). */
    void setCredentials(String username, String password);

    /** @return whether a file or folder exists at url */
    boolean exists(String url) throws IOException;

    /** Makes the folder at url; a folder that already exists is fine. */
    void createDirectory(String url) throws IOException;

    /** Stores data as the file at url, replacing any file there. */
    void put(String url, byte[] data) throws IOException;
}
