/*
 * Searches a remote wallpaper service by keyword and shows the results in a two-column grid that
 * loads more pages as the user scrolls. A keyword search, started from the keyboard or the button,
 * resets pageOffset, seenIds and items, and so does a category switch; both then call
 * loadWallPapers. Reaching the end of the grid calls it again for the next page. loadWallPapers
 * moves pageOffset forward by 20, sends a GET built from the category, the encoded keyword and the
 * offset, and appends only ids not seen yet. Results for "wallpaper" arrive in a different shape
 * and are copied into VerticalBean, so one list and one adapter serve both categories.
 */
package com.lcw.daodaopic.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.animation.SlideInBottomAnimation;
import com.lcw.daodaopic.MApplication;
import com.lcw.daodaopic.ApiUrls;
import com.lcw.daodaopic.R;
import com.lcw.daodaopic.adapter.WallPaperListAdapter;
import com.lcw.daodaopic.entity.WallPaperEntity;
import com.lcw.daodaopic.entity.WallPaperPcEntity;

import dialog.LoadingDialog2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import dialog.LoadingDialog;
import util.EventTracker;
import util.ToastUtil;

import top.tordedor.foundation.listener.StringCallBack;
import top.tordedor.foundation.utils.GsonUtil;
import top.tordedor.foundation.utils.HttpUtil;
import top.tordedor.foundation.utils.KeyBoardUtil;

public class SearchWallPaperListActivity extends DdpActivity {

    private EditText searchEditText;
    /**
     * The last submitted search term; load-more requests reuse it rather than whatever is
     * currently typed in the field.
     */
    private String keyword;
    private RecyclerView recyclerView;
    private WallPaperListAdapter adapter;
    // advanced by 20 before each request, so the first request uses 0
    private int pageOffset = -20;
    /**
     * Either "vertical" or "wallpaper", set by the radio group; it picks the URL segment, the
     * response type to parse and the isWallPaper flag passed on a click.
     */
    private String category = "vertical";
    /**
     * The adapter's own list, so it is edited in place and followed by notify calls.
     */
    private List<WallPaperEntity.ResBean.VerticalBean> items = new ArrayList<>();
    /**
     * Ids already shown for the current search and category, so an item that turns up again on a
     * later page is not added twice.
     */
    private Set<String> seenIds = new HashSet<>();


    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, SearchWallPaperListActivity.class));
    }

    @Override
    protected int bindLayout() {
        return R.layout.activity_search_wallpaper_list_layout;
    }


    /**
     * Nothing loads here; the grid stays empty until a search is made.
     */
    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {

        findViewById(R.id.toolbar_left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        searchEditText = findViewById(R.id.search_edit_view);
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A key event is handled only on its press, so a hardware Enter searches once.
                // Returning true stops further handling of that editor action.
                if ((actionId == EditorInfo.IME_ACTION_UNSPECIFIED || actionId == EditorInfo.IME_ACTION_SEARCH) && (event == null || event.getAction() == KeyEvent.ACTION_DOWN)) {
                    // Reset so the next request, after loadWallPapers adds 20, starts at offset 0.
                    pageOffset = -20;
                    keyword = searchEditText.getText().toString();
                    // An empty keyword only shows a toast; no request is sent and the current
                    // results stay.
                    if (TextUtils.isEmpty(keyword)) {
                        ToastUtil.show(MApplication.getInstance(), getString(R.string.msg_image_keyword_tip));
                    } else {
                        // Old results and seen ids are cleared so the new search fills the grid
                        // from scratch.
                        seenIds.clear();
                        items.clear();
                        adapter.notifyDataSetChanged();
                        loadWallPapers();
                    }
                    return true;
                }
                return false;
            }
        });

        findViewById(R.id.search_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pageOffset = -20;
                keyword = searchEditText.getText().toString();
                if (TextUtils.isEmpty(keyword)) {
                    ToastUtil.show(MApplication.getInstance(), getString(R.string.msg_image_keyword_tip));
                } else {
                    seenIds.clear();
                    items.clear();
                    adapter.notifyDataSetChanged();
                    loadWallPapers();
                }
            }
        });

        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));

        adapter = new WallPaperListAdapter(R.layout.item_pic_category_entity, items);
        adapter.openLoadAnimation(new SlideInBottomAnimation());
        recyclerView.setAdapter(adapter);
        // Fetches the next page with the same keyword and category.
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadWallPapers();
            }
        }, recyclerView);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Only the first category id of the clicked item is passed on.
                String cid = items.get(position).getCid().get(0);
                String id = items.get(position).getId();
                String thumb = items.get(position).getThumb();
                String wp = items.get(position).getWp();
                boolean isWallPaper = "wallpaper".equals(category);
                WallPaperPreActivity.start(SearchWallPaperListActivity.this, cid, id, thumb, wp, isWallPaper);
            }
        });


        ((RadioGroup) findViewById(R.id.radio_group_view)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkId) {
                // Any checked button other than btn_mobile selects the "wallpaper" category.
                if (radioGroup.getCheckedRadioButtonId() == R.id.btn_mobile) {
                    category = "vertical";
                } else {
                    category = "wallpaper";
                }
                // A category switch restarts the current keyword at offset 0 with an empty list.
                pageOffset = -20;
                seenIds.clear();
                items.clear();
                adapter.notifyDataSetChanged();
                loadWallPapers();
            }
        });

        // Shown by the adapter whenever items is empty.
        View emptyView = View.inflate(this, R.layout.layout_empty_view, null);
        adapter.setEmptyView(emptyView);

        searchEditText.requestFocus();

        EventTracker.trackEvent(EventTracker.SEARCH_WALLPAPER);
    }

    private void loadWallPapers() {
        // Focus leaves the edit text and the keyboard closes before the request, so results are
        // not hidden behind the keyboard.
        recyclerView.requestFocus();
        LoadingDialog2.show(SearchWallPaperListActivity.this, getString(R.string.msg_please_wait));
        KeyBoardUtil.closeKeyboard(searchEditText, SearchWallPaperListActivity.this);
        // Example: after a reset to -20, the first call uses 0, the next load-more uses 20, and
        // the one after that uses 40.
        pageOffset += 20;
        // The keyword is escaped with Uri.encode, so spaces and other reserved characters are safe
        // to put in the query string.
        new HttpUtil().doGet(String.format(ApiUrls.SEARCH_WALLPAPER_URL, category, Uri.encode(keyword), pageOffset), new StringCallBack() {
            @Override
            public void onFailed(String error) {
                LoadingDialog.dismissLoading();
                // After a failure, loadMoreEnd stops further paging for this list until a new
                // search or category switch.
                adapter.loadMoreEnd();
                ToastUtil.show(MApplication.getInstance(), error);
            }

            @Override
            public void onSuccess(String response) {
                // An empty response adds nothing and leaves the load-more state unchanged; only
                // the loading dialog is dismissed.
                if (!TextUtils.isEmpty(response)) {
                    List<WallPaperEntity.ResBean.VerticalBean> itemList;
                    if (category.equals("vertical")) {
                        WallPaperEntity rspBean = GsonUtil.gsonToBean(response, WallPaperEntity.class);
                        if (rspBean != null && rspBean.getRes() != null && rspBean.getRes().getVertical() != null) {
                            itemList = rspBean.getRes().getVertical();
                            if (itemList != null && !itemList.isEmpty()) {
                                for (int i = 0; i < itemList.size(); i++) {
                                    // Example: if the page at offset 20 returns an id already
                                    // shown from offset 0, that item is skipped.
                                    if (seenIds.add(itemList.get(i).getId())) {
                                        items.add(itemList.get(i));
                                        adapter.notifyItemInserted(items.size());
                                    }
                                }
                                // loadMoreComplete lets the adapter ask for the next page, while
                                // an empty page calls loadMoreEnd so paging stops.
                                adapter.loadMoreComplete();
                            } else {
                                adapter.loadMoreEnd();
                            }
                        }
                    } else {
                        WallPaperPcEntity rspBean = GsonUtil.gsonToBean(response, WallPaperPcEntity.class);
                        if (rspBean != null && rspBean.getRes() != null && rspBean.getRes().getWallpaper() != null) {
                            List<WallPaperPcEntity.ResBean.WallpaperBean> wallpaperBeanItems = rspBean.getRes().getWallpaper();
                            if (wallpaperBeanItems != null && !wallpaperBeanItems.isEmpty()) {
                                for (int i = 0; i < wallpaperBeanItems.size(); i++) {
                                    if (seenIds.add(wallpaperBeanItems.get(i).getId())) {
                                        // Copies the four fields the grid and the click handler
                                        // use into the shared VerticalBean type.
                                        WallPaperEntity.ResBean.VerticalBean itemBean = new WallPaperEntity.ResBean.VerticalBean();
                                        itemBean.setCid(wallpaperBeanItems.get(i).getCid());
                                        itemBean.setId(wallpaperBeanItems.get(i).getId());
                                        itemBean.setThumb(wallpaperBeanItems.get(i).getThumb());
                                        itemBean.setWp(wallpaperBeanItems.get(i).getWp());
                                        items.add(itemBean);
                                        adapter.notifyItemInserted(items.size());
                                    }
                                }
                                adapter.loadMoreComplete();
                            } else {
                                adapter.loadMoreEnd();
                            }
                        }
                    }
                }
                // Dismissed after either branch and after an empty response.
                LoadingDialog.dismissLoading();
            }
        });
    }

}
