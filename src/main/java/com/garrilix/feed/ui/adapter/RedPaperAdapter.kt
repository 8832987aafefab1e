/*
 * List adapter that shows each entry's name and marks the entries whose click flag is set.
 */
package com.garrilix.feed.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.garrilix.common.bean.DDHLMainModel
import com.garrilix.feed.R

class RedPaperAdapter : BaseQuickAdapter<DDHLMainModel.Result.MyList, BaseViewHolder>(R.layout.item_red_paper) {
    override fun convert(holder: BaseViewHolder, item: DDHLMainModel.Result.MyList) {
        holder.setText(R.id.tvRedPaperName, item.name)
            .setVisible(R.id.tvRedPaperClicked, item.click)
    }

    /**
     * Copies the list into a new mutable list for the adapter; Java callers see this method as
     * setNewList.
     */
    @JvmName("setNewList")
    fun setNewData(list: List<DDHLMainModel.Result.MyList>) = setNewInstance(list.toMutableList())
}
