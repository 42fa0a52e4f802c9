package com.lcw.daodaopic.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.lcw.daodaopic.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of RecordActivity's saved-media tabs. Each fragment is added with its tab index (0
 * images, 1 videos, 2 GIFs), which also picks the tab's title.
 */
public class MediaPagerAdapter extends FragmentPagerAdapter {

    private static final int[] TITLES = {R.string.media_tab_image, R.string.media_tab_video, R.string.media_tab_gif};

    private final Context context;
    private final List<Fragment> fragments = new ArrayList<>();
    /**
     * Parallel to fragments: indexes.get(i) is the tab of fragments.get(i).
     */
    private final List<Integer> indexes = new ArrayList<>();

    public MediaPagerAdapter(Context context, FragmentManager fragmentManager) {
        // Only the shown page is resumed; the others stay started.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.context = context;
    }

    /** Adds a page; index is its tab (0 images, 1 videos, 2 GIFs). */
    public void addFragment(Fragment fragment, int index) {
        fragments.add(fragment);
        indexes.add(index);
        // Lets the pager and its tab strip pick up each page as it is added.
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        int index = indexes.get(position);
        // A tab index outside 0–2 gives an empty title instead of throwing.
        return index >= 0 && index < TITLES.length ? context.getString(TITLES[index]) : "";
    }
}
