package selection;

import com.lcw.daodaopic.entity.MediaFile;

import java.util.ArrayList;
import java.util.List;

/**
 * The media files the user has ticked, in the order they were ticked, shared by the screens that
 * let the user select: the media picker (with a limit on how many) and RecordActivity's lists
 * (in selection mode, no limit). One instance for the app; it is used on the UI thread only.
 */
public class MediaSelectionManager {

    private static final MediaSelectionManager INSTANCE = new MediaSelectionManager();

    /**
     * Order matters: getSelectedNumber reports each file's position in this list.
     */
    private final List<MediaFile> selectedList = new ArrayList<>();
    private int maxCount = Integer.MAX_VALUE;
    private boolean selectionMode;

    private MediaSelectionManager() {
    }

    public static MediaSelectionManager getInstance() {
        return INSTANCE;
    }

    /** Whether RecordActivity's lists are in selection mode (check boxes shown). */
    public boolean isSelectionMode() {
        return selectionMode;
    }

    /**
     * Switches selection mode on or off. Either way the selection starts empty and has no limit,
     * so nothing picked before carries over.
     */
    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        selectedList.clear();
        maxCount = Integer.MAX_VALUE;
    }

    /** Empties the selection and sets how many files it may hold (at least 1). */
    public void startSelection(int maxCount) {
        selectedList.clear();
        // A limit of zero or less becomes 1.
        this.maxCount = Math.max(1, maxCount);
    }

    public int getMaxCount() {
        return maxCount;
    }

    /**
     * Adds the file at the end of the selection.
     *
     * @return false when it was already selected or the selection is full
     */
    public boolean addMedia(MediaFile mediaFile) {
        // Duplicates are found with MediaFile's equals().
        if (mediaFile == null || selectedList.contains(mediaFile) || isFull()) {
            return false;
        }
        selectedList.add(mediaFile);
        return true;
    }

    public void removeMedia(MediaFile mediaFile) {
        // Files after the removed one move up: removing #2 of 3 makes #3 become #2.
        selectedList.remove(mediaFile);
    }

    public boolean isSelected(MediaFile mediaFile) {
        return mediaFile != null && selectedList.contains(mediaFile);
    }

    /** @return the 1-based place of the file in the selection, 0 when it is not selected */
    public int getSelectedNumber(MediaFile mediaFile) {
        // indexOf gives -1 for a file that is not selected, so the result is 0.
        return selectedList.indexOf(mediaFile) + 1;
    }

    public int getSelectedCount() {
        return selectedList.size();
    }

    public boolean isFull() {
        // addMedia stops adding at maxCount, so the size never passes the limit.
        return selectedList.size() >= maxCount;
    }

    /** @return a copy of the selection, in selection order; later changes do not affect it */
    public List<MediaFile> getSelectedList() {
        return new ArrayList<>(selectedList);
    }

    /** Replaces the selection with the given files in their order (e.g. after a reorder). */
    public void setSelectedList(List<MediaFile> mediaFiles) {
        selectedList.clear();
        // Going through addMedia drops nulls and duplicates and keeps only the first maxCount
        // files. mediaFiles must not be null.
        for (MediaFile mediaFile : mediaFiles) {
            addMedia(mediaFile);
        }
    }
}
