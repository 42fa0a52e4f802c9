/*
 * Shows the media files one RecordActivity tab was handed through setData, and drives the
 * selection kept by MediaSelectionManager's single instance, which every tab and the activity
 * read. Files enter the list only through setData and leave it through onSharedFilesEvent, so the
 * list stays empty, with its empty text hidden, until setData is first called. Every change to the
 * selection posts MenuRefreshEvent. Switching selection mode on posts FileDeletedEvent; every list
 * hears it, redraws and answers with PagerStateEvent. The tab number given to newInstance filters
 * the select-all events, so a TabSwitchEvent for another tab is ignored here.
 */
package fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lcw.daodaopic.R;
import com.lcw.daodaopic.activity.MediaPreActivity;
import com.lcw.daodaopic.activity.Pdf2ImageActivity;
import com.lcw.daodaopic.adapter.RecordAdapter;
import com.lcw.daodaopic.entity.ItemType;
import com.lcw.daodaopic.entity.MediaFile;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

import event.FileDeletedEvent;
import event.MenuRefreshEvent;
import event.PagerStateEvent;
import event.SharedFilesEvent;
import event.TabSwitchEvent;
import selection.MediaSelectionManager;
import util.MediaDataHolder;

/**
 * One tab of RecordActivity: a three-column grid of saved media (PDF rows span the width). A tap
 * previews the file (a PDF opens in Pdf2ImageActivity); a long press starts selection mode with
 * that file ticked, in which taps tick and untick. Listens on the EventBus for the activity's
 * selection mode changes, "select all" and deletions.
 */
public class MediaListFragment extends EventBusFragment {

    /**
     * Bundle key for the tab number, kept in the fragment's arguments so that a recreated fragment
     * gets the same tab back.
     */
    private static final String ARG_TAB = "TAB";

    /**
     * Filled in place, since the field is final, so the span lookup and every notifyDataSetChanged
     * call see the current files.
     */
    private final List<MediaFile> mediaFiles = new ArrayList<>();
    private int tab;
    private RecordAdapter adapter;
    private TextView emptyView;
    /**
     * False until setData has run, so the empty text does not appear before the first load ends,
     * even though the list starts empty.
     */
    private boolean dataSet;

    /** @param tab 0 images, 1 videos, 2 GIFs */
    public static MediaListFragment newInstance(int tab) {
        MediaListFragment fragment = new MediaListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TAB, tab);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing bundle or key falls back to tab 0, the images.
        tab = getArguments() != null ? getArguments().getInt(ARG_TAB, 0) : 0;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        RecyclerView recyclerView = new RecyclerView(inflater.getContext());
        // Three columns. The span lookup below gives a PDF row all three spans and any other file
        // one; the size check keeps get from throwing for a position outside the list.
        GridLayoutManager layoutManager = new GridLayoutManager(inflater.getContext(), 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return position < mediaFiles.size()
                        && mediaFiles.get(position).getItemType() == ItemType.ITEM_TYPE_PDF ? 3 : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        adapter = new RecordAdapter(mediaFiles);
        recyclerView.setAdapter(adapter);
        root.addView(recyclerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // Overlaid in the centre of the grid; only updateEmptyView decides whether it shows.
        emptyView = new TextView(inflater.getContext());
        emptyView.setText(R.string.media_picker_empty);
        root.addView(emptyView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Uses whatever setData has already stored, because the fields outlive a recreated view.
        updateEmptyView();

        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter quickAdapter, View view, int position) {
                // In selection mode a tap on any child, the check box included, toggles the file.
                // Outside it, a tap on the check box background does nothing and any other child
                // opens the file.
                if (MediaSelectionManager.getInstance().isSelectionMode()) {
                    toggleSelection(position);
                } else if (view.getId() != R.id.iv_check_bg) {
                    open(position);
                }
            }
        });
        adapter.setOnItemChildLongClickListener(new BaseQuickAdapter.OnItemChildLongClickListener() {
            @Override
            public boolean onItemChildLongClick(BaseQuickAdapter quickAdapter, View view, int position) {
                MediaSelectionManager selection = MediaSelectionManager.getInstance();
                // A long press while already selecting, or at a position outside the list, returns
                // false and changes nothing.
                if (selection.isSelectionMode() || position < 0 || position >= mediaFiles.size()) {
                    return false;
                }
                selection.setSelectionMode(true);
                selection.addMedia(mediaFiles.get(position));
                // Every list redraws with check boxes, and the activity shows the selection menu.
                EventBus.getDefault().post(new FileDeletedEvent());
                EventBus.getDefault().post(new MenuRefreshEvent());
                return true;
            }
        });
        return root;
    }

    /** Shows these files (replacing the ones shown), e.g. when RecordActivity's loading ends. */
    public void setData(List<MediaFile> files) {
        // Copies the files into the existing list, so later changes to the caller's list do not
        // reach this one; a null list shows an empty tab.
        mediaFiles.clear();
        if (files != null) {
            mediaFiles.addAll(files);
        }
        dataSet = true;
        // The adapter is null before onCreateView; the view picks up the stored files when it is
        // built.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        updateEmptyView();
    }

    private void updateEmptyView() {
        if (emptyView != null) {
            emptyView.setVisibility(dataSet && mediaFiles.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Flips the file's membership in the shared selection and redraws only that cell; the
     * activity's menu is rebuilt through MenuRefreshEvent.
     */
    private void toggleSelection(int position) {
        if (position < 0 || position >= mediaFiles.size()) {
            return;
        }
        MediaSelectionManager selection = MediaSelectionManager.getInstance();
        MediaFile mediaFile = mediaFiles.get(position);
        if (selection.isSelected(mediaFile)) {
            selection.removeMedia(mediaFile);
        } else {
            selection.addMedia(mediaFile);
        }
        adapter.notifyItemChanged(position);
        EventBus.getDefault().post(new MenuRefreshEvent());
    }

    /** Previews a media file among this tab's media, or opens a PDF. */
    private void open(int position) {
        // Ignores positions outside the list and taps that arrive after the fragment has left its
        // activity.
        if (position < 0 || position >= mediaFiles.size() || getActivity() == null) {
            return;
        }
        MediaFile clicked = mediaFiles.get(position);
        if (clicked.getItemType() == ItemType.ITEM_TYPE_PDF) {
            Pdf2ImageActivity.start(getActivity(), clicked.getPath());
            return;
        }
        // The preview list leaves out PDFs, so the index passed on is the file's position in that
        // filtered list. With files [image, PDF, image], a tap on position 2 opens index 1.
        List<MediaFile> media = new ArrayList<>();
        for (MediaFile mediaFile : mediaFiles) {
            if (mediaFile.getItemType() != ItemType.ITEM_TYPE_PDF) {
                media.add(mediaFile);
            }
        }
        // Set before the preview activity starts, so the list is in place when it opens.
        MediaDataHolder.previewList = media;
        MediaPreActivity.start(getActivity(), media.indexOf(clicked), false);
    }

    /**
     * Selection mode was switched on or off (or files were deleted): redraw, and keep the tabs
     * from switching while files are being selected.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFileDeletedEvent(FileDeletedEvent event) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // Tabs stay enabled only outside selection mode. Every MediaListFragment posts this on the
        // same event, each with the same value.
        EventBus.getDefault().post(new PagerStateEvent(!MediaSelectionManager.getInstance().isSelectionMode()));
    }

    /** "Select all" for this tab: ticks every file, or unticks them all when all are ticked. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTabSwitchEvent(TabSwitchEvent event) {
        // Only the fragment whose tab matches acts. An empty list leaves selection mode untouched.
        if (event.tab != tab || adapter == null || mediaFiles.isEmpty()) {
            return;
        }
        MediaSelectionManager selection = MediaSelectionManager.getInstance();
        // Turning selection mode on here first posts FileDeletedEvent, so every list redraws with
        // check boxes and the tabs lock.
        if (!selection.isSelectionMode()) {
            selection.setSelectionMode(true);
            EventBus.getDefault().post(new FileDeletedEvent());
        }
        // With three files of which two are ticked, allSelected ends false and all three get
        // ticked. A second select-all then finds all three ticked and unticks them.
        boolean allSelected = true;
        for (MediaFile mediaFile : mediaFiles) {
            if (!selection.isSelected(mediaFile)) {
                allSelected = false;
                break;
            }
        }
        // Positions 0 through size minus one cover every file of this tab.
        adapter.setRangeSelected(0, mediaFiles.size() - 1, !allSelected);
        EventBus.getDefault().post(new MenuRefreshEvent());
    }

    /** Files about to be deleted leave the list. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSharedFilesEvent(SharedFilesEvent event) {
        // removeAll returns false when none of the files is in this tab, so the other tabs skip
        // the redraw.
        if (event.files == null || !mediaFiles.removeAll(event.files)) {
            return;
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        updateEmptyView();
    }
}
