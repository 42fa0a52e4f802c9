package com.lcw.daodaopic.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lcw.daodaopic.MApplication;
import com.lcw.daodaopic.R;
import com.lcw.daodaopic.entity.MediaFile;

import java.util.ArrayList;
import java.util.List;

import selection.MediaSelectionManager;
import top.tordedor.foundation.utils.ImageUtil;
import util.MediaDataHolder;
import util.MediaFileUtil;
import util.ToastUtil;

/**
 * Full-screen preview of a list of media files, one a page, that the caller puts in
 * {@link MediaDataHolder#previewList} before starting it. The title shows the page number; a
 * video page shows its cover and plays it in VideoViewActivity when tapped. When started as
 * selectable (from the media picker) a check box ticks or unticks the shown file in the
 * picker's {@link MediaSelectionManager}.
 */
public class MediaPreActivity extends DdpActivity {

    private static final String EXTRA_POSITION = "POSITION";
    private static final String EXTRA_SELECTABLE = "SELECTABLE";

    /**
     * Filled once from MediaDataHolder.previewList in initData. The pager reads only this list, so
     * later changes to the holder's list do not reach the open pages.
     */
    private final List<MediaFile> mediaFiles = new ArrayList<>();
    private Toolbar toolbar;
    private ViewPager viewPager;
    private CheckBox selectBox;
    private boolean selectable;

    /**
     * @param position   the page to open on
     * @param selectable whether the shown file can be ticked for the media picker
     */
    public static void start(Activity activity, int position, boolean selectable) {
        Intent intent = new Intent(activity, MediaPreActivity.class);
        intent.putExtra(EXTRA_POSITION, position);
        intent.putExtra(EXTRA_SELECTABLE, selectable);
        activity.startActivity(intent);
    }

    @Override
    protected int bindLayout() {
        return R.layout.activity_media_pre;
    }

    @Override
    protected void initView() {
        toolbar = findViewById(R.id.media_pre_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        viewPager = findViewById(R.id.media_pre_pager);
        selectBox = findViewById(R.id.media_pre_check);
        selectBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleCurrent();
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPageState(position);
            }
        });
    }

    @Override
    protected void initData() {
        if (MediaDataHolder.previewList != null) {
            mediaFiles.addAll(MediaDataHolder.previewList);
        }
        // With no files there is no page to show, and showPageState would read past the end of the
        // list, so the screen closes before the adapter is set.
        if (mediaFiles.isEmpty()) {
            finish();
            return;
        }
        selectable = getIntent().getBooleanExtra(EXTRA_SELECTABLE, false);
        selectBox.setVisibility(selectable ? View.VISIBLE : View.GONE);
        int position = getIntent().getIntExtra(EXTRA_POSITION, 0);
        // Clamps the requested page into range: with 5 files, 7 gives 4 and -2 gives 0. The empty
        // case has already returned, so size - 1 is at least 0.
        position = Math.max(0, Math.min(position, mediaFiles.size() - 1));
        viewPager.setAdapter(new PreviewAdapter());
        viewPager.setCurrentItem(position, false);
        // Opening on page 0 changes no page, so no page-change callback fires. The title and check
        // box are set here for the first page.
        showPageState(position);
    }

    /** Title "n/total" and the check box state of the page. */
    private void showPageState(int position) {
        getSupportActionBar().setTitle((position + 1) + "/" + mediaFiles.size());
        if (selectable) {
            // The box follows the shared selection, so ticks made here or in the picker both show.
            selectBox.setChecked(MediaSelectionManager.getInstance().isSelected(mediaFiles.get(position)));
        }
    }

    private void toggleCurrent() {
        MediaSelectionManager selection = MediaSelectionManager.getInstance();
        MediaFile mediaFile = mediaFiles.get(viewPager.getCurrentItem());
        if (selection.isSelected(mediaFile)) {
            selection.removeMedia(mediaFile);
        } else if (!selection.addMedia(mediaFile)) {
            ToastUtil.showWarning(MApplication.getInstance(), getString(R.string.media_picker_max_count));
        }
        // The check box has already flipped itself by the time onClick runs. Reading the selection
        // back undoes the tick when addMedia refuses the file at the picker's limit.
        selectBox.setChecked(selection.isSelected(mediaFile));
    }

    /** One page a file: the picture (GIFs animate), or a video's cover that plays on a tap. */
    private class PreviewAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mediaFiles.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its own ImageView, as returned by instantiateItem.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final String path = mediaFiles.get(position).getPath();
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            if (MediaFileUtil.isVideo(path)) {
                ImageUtil.loadPreVideoCover(imageView, path);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        VideoViewActivity.start(MediaPreActivity.this, path);
                    }
                });
            } else {
                ImageUtil.loadPreImage(imageView, path);
            }
            container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
