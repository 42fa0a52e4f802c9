// Stand-in for BaseRecyclerViewAdapterHelper (com.chad.library): a small replacement written from this app's calls, not the maker's code.
package com.chad.library.adapter.base.entity;

/**
 * An item of a {@link com.chad.library.adapter.base.BaseMultiItemQuickAdapter}: its type picks
 * the layout registered for that type with addItemType.
 */
public interface MultiItemEntity {

    int getItemType();
}
