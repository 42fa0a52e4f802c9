/*
 * Binds tool search results to list rows, writing only each item's name into the tv_tool_name text
 * view of the row layout the caller supplies.
 */
package com.lcw.daodaopic.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lcw.daodaopic.R;
import com.lcw.daodaopic.entity.ToolsEntity;

import java.util.List;

public class SearchToolsAdapter extends BaseQuickAdapter<ToolsEntity.DataBean.ItemsBean,BaseViewHolder> {

    public SearchToolsAdapter(int layoutResId, List<ToolsEntity.DataBean.ItemsBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ToolsEntity.DataBean.ItemsBean item) {
        helper.setText(R.id.tv_tool_name,item.getName());
    }
}
