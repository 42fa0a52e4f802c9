/*
 * Binds each MenuEntity to a row showing its title and a switch set from isShown. convert only
 * reads isShown, so a click handler on the switch must update it, or the switch flips back on the
 * next bind.
 */
package com.lcw.daodaopic.adapter;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import top.tordedor.foundation.R;
import com.lcw.daodaopic.entity.MenuEntity;

public class MenuCustomAdapter extends BaseItemDraggableAdapter<MenuEntity, BaseViewHolder> {

    protected MenuCustomAdapter() {
        super(null);
    }

    @Override
    protected void convert(BaseViewHolder helper, MenuEntity item) {
        helper.setText(R.id.tv_menu_name, item.title);
        helper.setChecked(R.id.switch_custom_menu, item.isShown);
        helper.addOnClickListener(R.id.switch_custom_menu);
    }
}
