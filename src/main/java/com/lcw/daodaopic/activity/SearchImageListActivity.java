/*
 * Shows a two-column staggered grid of similar-image results for a query passed in the launching
 * intent under "PIC_PATH". initView builds the grid and binds the adapter to the shared entities
 * list, and initData then reads the query and, if it is non-empty, requests one page of results.
 * loadImages parses the JSON reply and appends one entry per usable image URL to that list, then
 * tells the adapter to redraw.
 */
package com.lcw.daodaopic.activity;

import android.net.Uri;
import android.text.TextUtils;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.lcw.daodaopic.ApiUrls;
import com.lcw.daodaopic.R;
import com.lcw.daodaopic.adapter.SearchImageListAdapter;
import com.lcw.daodaopic.entity.SearchImageEntity;
import com.lcw.daodaopic.entity.SearchImageSogouEntity;

import java.util.ArrayList;
import java.util.List;

import top.tordedor.foundation.listener.StringCallBack;
import top.tordedor.foundation.utils.GsonUtil;
import top.tordedor.foundation.utils.HttpUtil;

public class SearchImageListActivity extends DdpActivity {

    /**
     * Read from the intent in initData and sent as the search term. Nothing is requested when it
     * is null or empty.
     */
    private String query;

    private RecyclerView recyclerView;
    private SearchImageListAdapter adapter;
    /**
     * The same list instance is handed to the adapter, so items appended here show up after
     * notifyDataSetChanged.
     */
    private List<SearchImageEntity> entities = new ArrayList<>();
    /**
     * Result offset sent as the "start" parameter. Each request asks for 24 items.
     */
    private int start = 0;

    private void loadImages() {
        // The query is percent-encoded before being joined into the URL. Failures are ignored, so
        // the list simply stays empty.
        new HttpUtil().doGet(ApiUrls.outside("https://pic.sogou.com/risapi/wap/sim?query=" + Uri.encode(query) + "&start=" + start + "&xmlLen=24&flag=1&plevel=-1"), new StringCallBack() {
            @Override
            public void onSuccess(String s) {
                SearchImageSogouEntity result = GsonUtil.gsonToBean(s, SearchImageSogouEntity.class);
                // Each level of the parsed reply is checked, so malformed JSON or a reply with no
                // data or items adds nothing and does not throw.
                if (result != null && result.getData() != null && result.getData().getItems() != null) {
                    List<SearchImageSogouEntity.DataBean.ItemsBean> items = result.getData().getItems();
                    for (int i = 0; i < items.size(); i++) {
                        // Picks the first non-empty of thumbnail, pic URL and original URL. For
                        // example, an item with an empty thumbUrl and a set pic_url uses pic_url.
                        String picUrl;
                        if (!TextUtils.isEmpty(items.get(i).getThumbUrl())) {
                            picUrl = items.get(i).getThumbUrl();
                        } else if (!TextUtils.isEmpty(items.get(i).getPic_url())) {
                            picUrl = items.get(i).getPic_url();
                        } else {
                            picUrl = items.get(i).getOri_pic_url();
                        }
                        // Items where all three URLs are empty are dropped, so the grid can hold
                        // fewer entries than the reply.
                        if (!TextUtils.isEmpty(picUrl)) {
                            entities.add(new SearchImageEntity("", picUrl, ""));
                        }
                    }
                    // Redraws the whole list rather than only the inserted range.
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailed(String e) {
            }
        });
    }

    @Override
    protected int bindLayout() {
        return R.layout.activity_search_image_list;
    }

    @Override
    protected void initData() {
        // The extra is named "PIC_PATH", but its value is used as a search query.
        query = getIntent().getStringExtra("PIC_PATH");
        if (!TextUtils.isEmpty(query)) {
            loadImages();
        }
    }

    @Override
    protected void initView() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.title_search_photo);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        // Built in initView over the entities list, so it must exist before loadImages calls
        // notifyDataSetChanged.
        adapter = new SearchImageListAdapter(R.layout.item_search_image_reponse, entities);
        adapter.openLoadAnimation();
        adapter.setDuration(300);
        recyclerView.setAdapter(adapter);
    }

}
