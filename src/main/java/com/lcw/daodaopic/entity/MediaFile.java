package com.lcw.daodaopic.entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * One picked or listed media file (image, GIF, video or PDF): where it is, what it is and how
 * big it is. Lists of these travel between screens as Gson JSON, so every field is plain data.
 * The item type ({@link ItemType}) picks the row layout in multi-type lists; equality goes by path.
 */
public class MediaFile implements MultiItemEntity {

    /** Absolute file path. */
    private String path;
    /** Content URI as text, when the file came from the media store. */
    private String uri;
    /** Display name, usually the file name. */
    private String title;
    /** MIME type, e.g. image/jpeg, image/gif, video/mp4. */
    private String mimeType;
    /** Size in bytes. */
    private long size;
    /** Pixel width and height, 0 when not known. */
    private int width;
    private int height;
    /** Length of a video in milliseconds, 0 for still images. */
    private long duration;
    /** Last modified time in seconds since the epoch. */
    private long modified;
    /** Ticked state in lists that keep their own check marks. */
    private boolean checked;
    /**
     * Rows are media rows unless set otherwise.
     */
    private int itemType = ItemType.ITEM_TYPE_MEDIA;

    /**
     * Gson uses this constructor, so the itemType initializer runs for JSON that lacks the field.
     * Without it, Gson would build objects without initializers and itemType would be 0.
     */
    public MediaFile() {
    }

    public MediaFile(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getModified() {
        return modified;
    }

    public void setModified(long modified) {
        this.modified = modified;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MediaFile)) {
            return false;
        }
        MediaFile other = (MediaFile) o;
        // Only the path counts. Two entries for one file with different uri, checked or item type
        // are equal, and two null paths are equal.
        return path == null ? other.path == null : path.equals(other.path);
    }

    @Override
    public int hashCode() {
        // This must stay in step with equals: it hashes the path alone, and a null path gives 0.
        return path == null ? 0 : path.hashCode();
    }
}
