// Stand-in for BaseRecyclerViewAdapterHelper (com.chad.library): a small replacement written from this app's calls, not the maker's code.
package com.chad.library.adapter.base;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.animation.BaseAnimation;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a list of items, one layout per row: subclasses fill a row in
 * {@link #convert}. It reports row taps, long presses and child-view taps to listeners, can play
 * an entrance animation on rows, show an empty view while the list is empty, and ask for the next
 * page when the last row is shown.
 */
public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {

    /** Animation type for {@link #openLoadAnimation(int)}: rows grow from half size. */
    public static final int SCALEIN = 0x00000002;
    /** View type of the row that holds the empty view. */
    public static final int EMPTY_VIEW = 0x00000555;

    /** Called when a row is tapped. */
    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    /** Called when a row is long-pressed; returns whether the press was consumed. */
    public interface OnItemLongClickListener {
        boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position);
    }

    /** Called when a child view registered with BaseViewHolder.addOnClickListener is tapped. */
    public interface OnItemChildClickListener {
        void onItemChildClick(BaseQuickAdapter adapter, View view, int position);
    }

    /** Called when a child view registered with addOnLongClickListener is long-pressed. */
    public interface OnItemChildLongClickListener {
        boolean onItemChildLongClick(BaseQuickAdapter adapter, View view, int position);
    }

    /** Asked for the next page once the last row has been shown. */
    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }

    protected Context mContext;
    protected int mLayoutResId;
    protected LayoutInflater mLayoutInflater;
    protected List<T> mData;

    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;
    private OnItemChildClickListener onItemChildClickListener;
    private OnItemChildLongClickListener onItemChildLongClickListener;

    private BaseAnimation loadAnimation;
    private boolean firstOnly = true;
    private int duration = 300;
    private int lastAnimatedPosition = -1;

    private FrameLayout emptyLayout;
    private boolean emptyShown;

    private RequestLoadMoreListener loadMoreListener;
    private RecyclerView loadMoreRecyclerView;
    private boolean loading;
    private boolean nextLoadEnable = true;

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        this.mData = data == null ? new ArrayList<T>() : data;
        this.mLayoutResId = layoutResId;
    }

    public BaseQuickAdapter(List<T> data) {
        this(0, data);
    }

    public BaseQuickAdapter(int layoutResId) {
        this(layoutResId, null);
    }

    /**
     * Fills one row's views from its item.
     */
    protected abstract void convert(K helper, T item);

    /** The adapter's item list itself (not a copy). */
    public List<T> getData() {
        return mData;
    }

    /** The item at the position, or null when the position is outside the list. */
    public T getItem(int position) {
        if (position >= 0 && position < mData.size()) {
            return mData.get(position);
        }
        return null;
    }

    // ---- rows ----------------------------------------------------------------------------------

    @Override
    public int getItemCount() {
        // Unlike the library, this adapter has no header, footer or load-more rows: the count is
        // either the one empty row or the data rows.
        return isEmptyViewShowing() ? 1 : mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (isEmptyViewShowing()) {
            return EMPTY_VIEW;
        }
        return getDefItemViewType(position);
    }

    /** View type of a data row; 0 unless a subclass has several row kinds. */
    protected int getDefItemViewType(int position) {
        return 0;
    }

    /** Whether rows of this type span the whole width of a grid. */
    protected boolean isFixedViewType(int viewType) {
        return viewType == EMPTY_VIEW;
    }

    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        mLayoutInflater = LayoutInflater.from(mContext);
        K holder;
        if (viewType == EMPTY_VIEW) {
            if (emptyLayout.getParent() instanceof ViewGroup) {
                ((ViewGroup) emptyLayout.getParent()).removeView(emptyLayout);
            }
            holder = createBaseViewHolder(emptyLayout);
        } else {
            holder = onCreateDefViewHolder(parent, viewType);
            bindRowListeners(holder);
        }
        holder.setAdapter(this);
        return holder;
    }

    /** Makes the holder of a data row; subclasses pick another layout by view type. */
    protected K onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return createBaseViewHolder(parent, mLayoutResId);
    }

    protected K createBaseViewHolder(ViewGroup parent, int layoutResId) {
        return createBaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false));
    }

    @SuppressWarnings("unchecked")
    protected K createBaseViewHolder(View view) {
        return (K) new BaseViewHolder(view);
    }

    private void bindRowListeners(final K holder) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (onItemClickListener != null && position != RecyclerView.NO_POSITION) {
                    onItemClickListener.onItemClick(BaseQuickAdapter.this, v, position);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int position = holder.getAdapterPosition();
                return onItemLongClickListener != null && position != RecyclerView.NO_POSITION
                        && onItemLongClickListener.onItemLongClick(BaseQuickAdapter.this, v, position);
            }
        });
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        if (holder.getItemViewType() == EMPTY_VIEW) {
            return;
        }
        convert(holder, getItem(position));
        autoLoadMore(position);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // Only GridLayoutManager gets full-width fixed rows here; the library also gives them the
        // full span under StaggeredGridLayoutManager.
        if (manager instanceof GridLayoutManager) {
            // Fixed rows (empty view, section headers) take the whole width; others keep the
            // span size the grid had before.
            final GridLayoutManager grid = (GridLayoutManager) manager;
            final GridLayoutManager.SpanSizeLookup previous = grid.getSpanSizeLookup();
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (isFixedViewType(getItemViewType(position))) {
                        return grid.getSpanCount();
                    }
                    return previous != null ? previous.getSpanSize(position) : 1;
                }
            });
        }
    }

    // ---- listeners -----------------------------------------------------------------------------

    public final OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.onItemLongClickListener = listener;
    }

    public void setOnItemChildClickListener(OnItemChildClickListener listener) {
        this.onItemChildClickListener = listener;
    }

    public OnItemChildClickListener getOnItemChildClickListener() {
        return onItemChildClickListener;
    }

    public void setOnItemChildLongClickListener(OnItemChildLongClickListener listener) {
        this.onItemChildLongClickListener = listener;
    }

    public OnItemChildLongClickListener getOnItemChildLongClickListener() {
        return onItemChildLongClickListener;
    }

    // ---- entrance animation --------------------------------------------------------------------

    /** Plays a fade-in on rows as they appear. */
    public void openLoadAnimation() {
        openLoadAnimation(new BaseAnimation() {
            @Override
            public Animator[] getAnimators(View view) {
                return new Animator[]{ObjectAnimator.ofFloat(view, "alpha", 0f, 1f)};
            }
        });
    }

    /** Plays a built-in animation on rows as they appear: {@link #SCALEIN}, else a fade-in. */
    public void openLoadAnimation(int animationType) {
        // Other library types, such as the slide-in ones, play a fade-in here instead of their own
        // animation.
        if (animationType == SCALEIN) {
            openLoadAnimation(new BaseAnimation() {
                @Override
                public Animator[] getAnimators(View view) {
                    return new Animator[]{
                            ObjectAnimator.ofFloat(view, "scaleX", 0.5f, 1f),
                            ObjectAnimator.ofFloat(view, "scaleY", 0.5f, 1f)
                    };
                }
            });
        } else {
            openLoadAnimation();
        }
    }

    /** Plays the given animation on rows as they appear. */
    public void openLoadAnimation(BaseAnimation animation) {
        this.loadAnimation = animation;
    }

    /** When true (the default) a row animates only the first time its position appears. */
    public void isFirstOnly(boolean firstOnly) {
        this.firstOnly = firstOnly;
    }

    /** Length of the entrance animation in milliseconds (300 by default). */
    public void setDuration(int duration) {
        this.duration = duration;
    }

    @Override
    public void onViewAttachedToWindow(K holder) {
        super.onViewAttachedToWindow(holder);
        if (loadAnimation == null || isFixedViewType(holder.getItemViewType())) {
            return;
        }
        int position = holder.getLayoutPosition();
        if (!firstOnly || position > lastAnimatedPosition) {
            for (Animator animator : loadAnimation.getAnimators(holder.itemView)) {
                animator.setDuration(duration);
                animator.setInterpolator(new LinearInterpolator());
                animator.start();
            }
            lastAnimatedPosition = position;
        }
    }

    // ---- empty view ----------------------------------------------------------------------------

    /**
     * Shows the view as the list's only row while the item list is empty.
     */
    public void setEmptyView(View emptyView) {
        if (emptyLayout == null) {
            emptyLayout = new FrameLayout(emptyView.getContext());
            emptyLayout.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Callers add and remove items with notifyItemInserted / notifyItemRemoved; when that
            // swaps the empty row for data rows (or back), the row count the list knows is off by
            // one, so the whole list is refreshed instead.
            registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    emptyShown = isEmptyViewShowing();
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    refreshIfEmptyStateChanged();
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    refreshIfEmptyStateChanged();
                }
            });
        }
        emptyLayout.removeAllViews();
        if (emptyView.getParent() instanceof ViewGroup) {
            ((ViewGroup) emptyView.getParent()).removeView(emptyView);
        }
        emptyLayout.addView(emptyView);
        notifyDataSetChanged();
    }

    private boolean isEmptyViewShowing() {
        return emptyLayout != null && mData.isEmpty();
    }

    private void refreshIfEmptyStateChanged() {
        if (emptyShown != isEmptyViewShowing()) {
            notifyDataSetChanged();
        }
    }

    // ---- load more -----------------------------------------------------------------------------

    /**
     * Asks the listener for the next page each time the last row is shown, until
     * {@link #loadMoreEnd()}; one request at a time, until {@link #loadMoreComplete()}.
     */
    public void setOnLoadMoreListener(RequestLoadMoreListener listener, RecyclerView recyclerView) {
        this.loadMoreListener = listener;
        this.loadMoreRecyclerView = recyclerView;
        this.loading = false;
        this.nextLoadEnable = true;
    }

    /** The requested page has arrived; more pages may follow. */
    public void loadMoreComplete() {
        loading = false;
        nextLoadEnable = true;
    }

    /** There are no more pages: stop asking until a page completes again. */
    public void loadMoreEnd() {
        loading = false;
        nextLoadEnable = false;
    }

    private void autoLoadMore(int position) {
        // Only binding the last data row asks for a page here, and no loading footer row is shown,
        // unlike the library's load-more view.
        if (loadMoreListener == null || loading || !nextLoadEnable || position != mData.size() - 1) {
            return;
        }
        loading = true;
        // Not from inside the bind pass: the listener usually changes the list.
        final RequestLoadMoreListener listener = loadMoreListener;
        Runnable request = new Runnable() {
            @Override
            public void run() {
                listener.onLoadMoreRequested();
            }
        };
        if (loadMoreRecyclerView != null) {
            loadMoreRecyclerView.post(request);
        } else {
            request.run();
        }
    }
}
