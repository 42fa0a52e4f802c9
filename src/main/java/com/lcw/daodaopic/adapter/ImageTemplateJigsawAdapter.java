/*
 * Renders each PuzzleLayout in the list as a small preview that does not respond to touch. Every
 * preview is filled with the same shared list of bitmaps and drawn with inner and outer lines on a
 * white background. Clicks on the row container go to the adapter's child click listener.
 */
package com.lcw.daodaopic.adapter;

import android.graphics.Bitmap;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lcw.daodaopic.MApplication;
import top.tordedor.foundation.R;
import com.lcw.daodaopic.view.puzzle.PuzzleLayout;
import com.lcw.daodaopic.view.puzzle.PuzzleView;
import com.lcw.daodaopic.view.puzzle.SquarePuzzleView;

import java.util.List;

public class ImageTemplateJigsawAdapter extends BaseItemDraggableAdapter<PuzzleLayout, BaseViewHolder> {

    private List<Bitmap> bitmaps;

    public ImageTemplateJigsawAdapter(int layoutResId, List<PuzzleLayout> data, List<Bitmap> bitmaps) {
        super(layoutResId, data);
        // The list is stored as given, and that same list is set on every row's PuzzleView.
        this.bitmaps = bitmaps;
    }

    @Override
    protected void convert(BaseViewHolder helper, PuzzleLayout item) {
        PuzzleView puzzleView = (SquarePuzzleView) helper.getView(R.id.puzzle_view);
        // The settings are applied again on every bind, so a recycled view never keeps the
        // previous layout's state.
        puzzleView.setPiecePadding(2);
        puzzleView.setTouchEnable(false);
        puzzleView.setNeedDrawLine(true);
        puzzleView.setBackgroundColor(MApplication.getInstance().getResources().getColor(top.tordedor.foundation.R.color.white));
        puzzleView.setNeedDrawOuterLine(true);
        puzzleView.setPuzzleLayout(item);
        puzzleView.setBitmaps(bitmaps);

        // The view with this id is shown from the fifth row on (position 4 and above) and hidden
        // for the first four.
        if (helper.getAdapterPosition() >= 4) {
            helper.setVisible(2131296768, true);
        } else {
            helper.setVisible(2131296768, false);
        }

        helper.addOnClickListener(R.id.rl_main);
    }
}
