/*
 * Loads the category names once when the view is built, then fetches the stickers of the chosen
 * category, the first one automatically, into the grid. Both requests answer through
 * StringCallBack, and each answer passes through ResponseDecoder before Gson parses it. Answers
 * that arrive after the fragment has left its activity are dropped. A sticker list is also dropped
 * when another category was chosen meanwhile, which requestGeneration tracks. Both lists are
 * filled in place and redrawn through their adapters.
 */
package fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lcw.daodaopic.MApplication;
import com.lcw.daodaopic.R;
import com.lcw.daodaopic.adapter.AvatarStickerAdapter;
import com.lcw.daodaopic.adapter.AvatarStickerCategoryListAdapter;
import com.lcw.daodaopic.entity.AvatarStickerEntity;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import event.StickerSelectedEvent;
import helper.ResponseDecoder;
import helper.UrlBuilder;
import util.ToastUtil;

import top.tordedor.foundation.listener.StringCallBack;
import top.tordedor.foundation.utils.GsonUtil;
import top.tordedor.foundation.utils.HttpUtil;

/**
 * Stickers from the app's server, shown in StickerActivity: the category names on the left, the
 * chosen category's stickers in a grid (AvatarStickerAdapter). A tap on a sticker posts
 * StickerSelectedEvent with the sticker image's address.
 */
public class StickerFragment extends Fragment {

    /** The category names: {"data":["name",...]}. */
    private static final String CATEGORY_PATH = "api/sticker/category";
    /** The stickers of one category, an AvatarStickerEntity; argument: the category name. */
    private static final String LIST_PATH = "api/sticker/list?category=%s";

    /**
     * Category names at their list positions; selectCategory indexes this list, so the position it
     * is given must be inside it.
     */
    private final List<String> categories = new ArrayList<>();
    /**
     * Cleared whenever a category is chosen, so the grid shows nothing until that category's
     * stickers arrive.
     */
    private final List<AvatarStickerEntity.Data.Content> stickers = new ArrayList<>();
    private AvatarStickerCategoryListAdapter categoryAdapter;
    private AvatarStickerAdapter stickerAdapter;
    /** Counts category switches, so that a list of a category left meanwhile is dropped. */
    private int requestGeneration;

    public static StickerFragment newInstance() {
        return new StickerFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sticker, container, false);

        RecyclerView categoryView = view.findViewById(R.id.rv_category);
        categoryView.setLayoutManager(new LinearLayoutManager(getContext()));
        categoryAdapter = new AvatarStickerCategoryListAdapter(R.layout.item_avatar_category, categories);
        categoryAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                selectCategory(position);
            }
        });
        categoryView.setAdapter(categoryAdapter);

        RecyclerView stickerView = view.findViewById(R.id.rv_sticker);
        stickerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        stickerAdapter = new AvatarStickerAdapter(R.layout.item_avatar, stickers);
        stickerAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (position >= 0 && position < stickers.size()) {
                    EventBus.getDefault().post(new StickerSelectedEvent(stickers.get(position).getUrl()));
                }
            }
        });
        stickerView.setAdapter(stickerAdapter);

        loadCategories();
        return view;
    }

    /** Fetches the category names and opens the first. */
    private void loadCategories() {
        new HttpUtil().doGet(UrlBuilder.build(CATEGORY_PATH), new StringCallBack() {
            @Override
            public void onSuccess(String result) {
                // The view may be gone by the time the answer comes, and getString throws without
                // an attached activity.
                if (!isAdded()) {
                    return;
                }
                CategoryAnswer answer = GsonUtil.gsonToBean(ResponseDecoder.decode(result), CategoryAnswer.class);
                // When parsing fails or data is missing, the current categories stay and the
                // generic error is shown.
                if (answer == null || answer.data == null) {
                    ToastUtil.show(MApplication.getInstance(), getString(R.string.tips_request_http_error));
                    return;
                }
                categories.clear();
                categories.addAll(answer.data);
                categoryAdapter.notifyDataSetChanged();
                // An empty answer leaves the grid empty and no category marked.
                if (!categories.isEmpty()) {
                    selectCategory(0);
                }
            }

            @Override
            public void onFailed(String msg) {
                // The failure message is shown exactly as the callback gives it.
                if (isAdded()) {
                    ToastUtil.show(MApplication.getInstance(), msg);
                }
            }
        });
    }

    /** Marks the category and lists its stickers. */
    private void selectCategory(int position) {
        categoryAdapter.setSelectedPosition(position);
        // Each switch raises the counter before its request, so only the callback holding the
        // newest value gets through. Choose A (1), then B (2): A's late answer carries 1 and is
        // ignored.
        final int generation = ++requestGeneration;
        stickers.clear();
        stickerAdapter.notifyDataSetChanged();
        // The name is URL-encoded before it goes into the query, so spaces or ampersands in a
        // category name cannot break the address.
        String url = String.format(LIST_PATH, Uri.encode(categories.get(position)));
        new HttpUtil().doGet(UrlBuilder.build(url), new StringCallBack() {
            @Override
            public void onSuccess(String result) {
                if (!isAdded() || generation != requestGeneration) {
                    return;
                }
                AvatarStickerEntity entity = GsonUtil.gsonToBean(ResponseDecoder.decode(result), AvatarStickerEntity.class);
                // A null at any level counts as a failed answer, and the grid stays empty.
                if (entity == null || entity.getData() == null || entity.getData().getContent() == null) {
                    ToastUtil.show(MApplication.getInstance(), getString(R.string.tips_request_http_error));
                    return;
                }
                // Appended to a list that was cleared at the switch, so the stickers of different
                // categories never mix.
                stickers.addAll(entity.getData().getContent());
                stickerAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailed(String msg) {
                // Failures of a category that was already left stay silent.
                if (isAdded() && generation == requestGeneration) {
                    ToastUtil.show(MApplication.getInstance(), msg);
                }
            }
        });
    }

    /** The answer of {@link #CATEGORY_PATH}. */
    private static class CategoryAnswer {
        /**
         * Gson fills this by its field name, data; it stays null when the answer lacks that field.
         */
        private List<String> data;
    }
}
