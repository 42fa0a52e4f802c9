/*
 * Builds one card per tool category, with a header coloured by position, the category name and
 * icon, and a wrapping set of tool labels that is rebuilt on each bind. Tapping a label looks the
 * tool up again from the adapter data. It then posts an OpenToolEvent carrying the tool's tag on
 * the default EventBus, and opening the tool is left to whoever subscribes.
 */
package com.lcw.daodaopic.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.android.flexbox.FlexboxLayout;
import com.lcw.daodaopic.ColorPalette;
import com.lcw.daodaopic.R;
import com.lcw.daodaopic.entity.ToolsEntity;

import java.util.List;

import net.csdn.roundview.RoundLinearLayout;

import org.greenrobot.eventbus.EventBus;

import event.OpenToolEvent;

import util.CacheDirUtil;

import top.tordedor.foundation.utils.ImageUtil;
import top.tordedor.foundation.view.PressedTextView;

/**
 * 通用工具adapter
 */
public class ToolsAdapter extends BaseQuickAdapter<ToolsEntity.DataBean, BaseViewHolder> {

    //用来控制图标是否更新
    private static String cacheVersion = "20260323";

    public ToolsAdapter(int layoutResId, List<ToolsEntity.DataBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, ToolsEntity.DataBean item) {
        RoundLinearLayout rllTitle = holder.getView(R.id.rll_title);
        // Colours cycle through the palette by position. With five colours, for example, position
        // 7 gets index 2.
        rllTitle.setBackgroundResource(ColorPalette.colors[holder.getAdapterPosition() % ColorPalette.colors.length]);
        holder.setText(R.id.tv_title,item.getCategory_name());
        ImageView ivIcon = holder.getView(R.id.iv_icon);
        // The icon is read from the tool folder under the app directory, and cacheVersion is
        // passed along to the loader.
        ImageUtil.loadIcon(ivIcon, CacheDirUtil.getAppDir() + "/tool/" + item.getCategory_icon(), cacheVersion);
        FlexboxLayout flexboxLayout = holder.getView(R.id.fbl_layout);
        // Holders are recycled, so the old labels must be removed first. Otherwise each bind would
        // append another full set.
        flexboxLayout.removeAllViews();
        for (int i = 0; i < item.getItems().size(); i++) {
            ToolsEntity.DataBean.ItemsBean itemsBean = item.getItems().get(i);
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_tools, flexboxLayout, false);
            FlexboxLayout.LayoutParams params = new FlexboxLayout.LayoutParams(FlexboxLayout.LayoutParams.WRAP_CONTENT, FlexboxLayout.LayoutParams.WRAP_CONTENT);
            // These margins are raw pixels, not dp.
            params.setMargins(10,6,10,22);
            view.setLayoutParams(params);
            PressedTextView ptvText = view.findViewById(R.id.tv_tool_name);
            ptvText.setText(itemsBean.getName());
            if (itemsBean.getIs_hot()==0){
                ptvText.setTextColor(mContext.getResources().getColor(R.color.white_EEEEEE));
            }else {
                ptvText.setTextColor(mContext.getResources().getColor(top.tordedor.foundation.R.color.red_44336));
            }
            final int index = i;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row and the tool are read at click time, through the holder's current
                    // position and the captured index, rather than from the object that was bound.
                    ToolsEntity.DataBean.ItemsBean itemsBean = ToolsAdapter.this.mData.get(holder.getAdapterPosition()).getItems().get(index);
                    EventBus.getDefault().post(new OpenToolEvent(itemsBean.getTag()));
                }
            });
            flexboxLayout.addView(view);
        }
    }
}
