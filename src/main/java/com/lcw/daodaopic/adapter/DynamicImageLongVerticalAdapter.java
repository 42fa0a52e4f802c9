/*
 * Lays out one puzzle view per row of a draggable vertical list, pairing each PuzzleLayout with
 * the bitmap at the same index in bitmaps. Row size comes from ratioMode and itemWidth. The matrix
 * from dragging a piece is saved in pieceMatrices under the row's position, so it is reapplied
 * when the row is bound again. Only the row at selectedPosition accepts touch; releasing a piece
 * clears the selection, posts a RefreshEvent and rebinds every row.
 */
package com.lcw.daodaopic.adapter;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.widget.RelativeLayout;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lcw.daodaopic.R;
import com.lcw.daodaopic.view.puzzle.PuzzleLayout;
import com.lcw.daodaopic.view.puzzle.PuzzlePiece;
import com.lcw.daodaopic.view.puzzle.PuzzleView;
import com.lcw.daodaopic.view.puzzle.SquarePuzzleView;

import java.util.List;
import java.util.Map;

import event.RefreshEvent;

import org.greenrobot.eventbus.EventBus;

public class DynamicImageLongVerticalAdapter extends BaseItemDraggableAdapter<PuzzleLayout, BaseViewHolder> {

    private List<Bitmap> bitmaps;
    /**
     * Keyed by adapter position; an entry is written during each drag and read back in convert.
     */
    private Map<Integer, Matrix> pieceMatrices;
    private int itemWidth;
    /**
     * The cases handled are 0 (keep the image's aspect), 1 (square), 4 (4:3) and 16 (16:9); any
     * other value leaves the row at 0 by 0.
     */
    private int ratioMode;
    private int lastRatioMode;
    private int selectedPosition;

    protected DynamicImageLongVerticalAdapter() {
        super(null);
    }

    @Override
    protected void convert(BaseViewHolder helper, PuzzleLayout item) {
        int pos = helper.getAdapterPosition();
        Bitmap bitmap = bitmaps.get(pos);
        int imgW = bitmap.getWidth();
        int imgH = bitmap.getHeight();
        int w = 0;
        int h = 0;
        switch (ratioMode) {
            case 0:
                w = itemWidth;
                // Height is scaled by the same factor as width: a 2000x3000 bitmap with itemWidth
                // 1000 gives a factor of 2 and a height of 1500.
                h = (int) (imgH / (imgW * 1f / w));
                lastRatioMode = ratioMode;
                break;
            case 1:
                w = itemWidth;
                h = w;
                lastRatioMode = ratioMode;
                break;
            case 4:
                w = itemWidth;
                // Integer division runs first, so itemWidth 1000 gives 1000/4*3 = 750, and 1001
                // also gives 750.
                h = w / 4 * 3;
                lastRatioMode = ratioMode;
                break;
            case 16:
                w = itemWidth;
                h = w / 16 * 9;
                lastRatioMode = ratioMode;
                break;
        }
        RelativeLayout container = helper.getView(R.id.rl);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) container.getLayoutParams();
        layoutParams.width = w;
        layoutParams.height = h;
        container.setLayoutParams(layoutParams);
        final SquarePuzzleView puzzleView = helper.getView(R.id.puzzle_view);
        puzzleView.setTouchEnable(false);
        // Touch is turned off and the view reset before binding, because a recycled view may still
        // hold another row's selection.
        puzzleView.reset();
        if (pos == selectedPosition) {
            puzzleView.setTouchEnable(true);
            // Selects piece 0 so the chosen row can be dragged straight away.
            puzzleView.setSelected(0);
        }
        puzzleView.setPuzzleLayout(item);
        puzzleView.setLineSize(22);
        // A saved matrix restores the user's earlier pan or zoom; without one, the bitmap is set
        // plainly.
        if (pieceMatrices.get(pos) != null) {
            puzzleView.setBitmapWithMatrix(bitmap, pieceMatrices.get(pos));
        } else {
            puzzleView.setBitmap(bitmap);
        }
        //拼图事件监听
        puzzleView.setOnPieceSelectedListener(new PuzzleView.OnPieceSelectedListener() {
            @Override
            public void onPieceDragged(PuzzlePiece puzzlePiece, int index) {
                // pos is captured at bind time, so the matrix is stored under the position the row
                // had when it was bound.
                pieceMatrices.put(pos, puzzlePiece.getMatrix());
            }

            @Override
            public void onPieceReleased(PuzzlePiece puzzlePiece, int index) {
                puzzleView.setTouchEnable(false);
                selectedPosition = -1;
                EventBus.getDefault().post(new RefreshEvent());
                // The full refresh rebinds every row with touch off, since selectedPosition is now
                // -1.
                notifyDataSetChanged();
            }
        });
        helper.addOnClickListener(R.id.puzzle_view);
    }
}
