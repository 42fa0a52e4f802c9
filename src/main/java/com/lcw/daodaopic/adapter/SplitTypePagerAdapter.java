/*
 * Builds each card page in code rather than from a layout. instantiateItem creates a padded
 * FrameLayout holding a rounded, coloured LinearLayout with two white centred texts, adds it to
 * the pager and returns the page view itself as the page's key; isViewFromObject and destroyItem
 * rely on that key being the view. The click listener is looked up at tap time, so it may be set
 * after pages exist.
 */
package com.lcw.daodaopic.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.lcw.daodaopic.entity.ImageSplitTypeEntity;

import java.util.List;

/**
 * The cards of the split-type pickers (ImageSplitChooseNumActivity, ImageQQSplitTypeActivity):
 * one page a type, a rounded card in the type's colour with its title and description. Tapping
 * a card reports its position.
 */
public class SplitTypePagerAdapter extends PagerAdapter {

    /** Told which card was tapped. */
    public interface OnClickItemListener {
        void onItemClick(int position);
    }

    private final Context context;
    private final List<ImageSplitTypeEntity> items;
    private OnClickItemListener listener;

    public SplitTypePagerAdapter(Context context, List<ImageSplitTypeEntity> items) {
        this.context = context;
        // The list is kept, not copied; if it changes, notifyDataSetChanged must follow, as the
        // pager checks getCount against the count it last knew.
        this.items = items;
    }

    public void setOnClickItemListener(OnClickItemListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Identity works because instantiateItem returns the page view as its key.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        ImageSplitTypeEntity item = items.get(position);
        FrameLayout page = new FrameLayout(context);
        // 32 dp of padding keeps the card off the page edges; at density 2.0 that is 64 px.
        int margin = dp(32);
        page.setPadding(margin, margin, margin, margin);

        LinearLayout card = new LinearLayout(context);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setGravity(Gravity.CENTER);
        int padding = dp(24);
        card.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        // GradientDrawable.setColor takes an ARGB value, so colorRes is used here as a colour
        // value, not looked up as a resource.
        background.setColor(item.colorRes);
        background.setCornerRadius(dp(16));
        card.setBackground(background);

        TextView title = new TextView(context);
        title.setText(item.title);
        title.setTextColor(Color.WHITE);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
        title.setGravity(Gravity.CENTER);
        card.addView(title);

        TextView describe = new TextView(context);
        describe.setText(item.describe);
        describe.setTextColor(Color.WHITE);
        describe.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        describe.setGravity(Gravity.CENTER);
        describe.setPadding(0, dp(12), 0, 0);
        card.addView(describe);

        card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // position was fixed when this page was built, so the listener gets the index
                    // the card had then.
                    listener.onItemClick(position);
                }
            }
        });
        page.addView(card, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Removes the same view that instantiateItem added, since the key is that view.
        container.removeView((View) object);
    }

    private int dp(float value) {
        // Converts dp to pixels and rounds to the nearest whole pixel, e.g. 16 dp at density 1.5
        // gives 24.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics()));
    }
}
