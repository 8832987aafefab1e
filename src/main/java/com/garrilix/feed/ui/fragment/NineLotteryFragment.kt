/*
 * Nine-cell lottery dialog. initView builds a 3×3 grid of "?" cells, and the draw button sends one
 * lottery request. showPrize then reveals the amount on the cell the response names, allows back
 * and runs the callback. A cell's background switches to the win color through the selected state
 * of an ExtendStateListDrawable.
 */
package com.garrilix.feed.ui.fragment

import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.GridLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import com.garrilix.base.BaseYDDialogFragment
import com.garrilix.common.bean.LotteryBean
import com.garrilix.common.helper.ToastHelper
import com.garrilix.common.network.mvvm.RequestManager
import com.garrilix.common.network.mvvm.RequestManagerFailKT
import com.garrilix.feed.R
import com.hjq.shape.drawable.ExtendStateListDrawable
import com.hjq.shape.drawable.ShapeState

/** Nine-cell lottery opened by a full payout progress: one draw, the server picks the cell and amount. */
class NineLotteryFragment : BaseYDDialogFragment() {
    private var callback: (() -> Unit)? = null
    private lateinit var cells: List<TextView>
    private lateinit var tvPrize: TextView

    fun setCallback(callback: () -> Unit) {
        this.callback = callback
    }

    fun showDialog(manager: FragmentManager) = show(manager, "NineLotteryFragment")

    override fun getLayoutResId() = R.layout.fragment_nine_lottery

    override fun initView(view: View) {
        closeButton = view.findViewById(R.id.closeButton)
        closeButton.setOnClickListener { dismissDialog(true) }
        tvPrize = view.findViewById(R.id.tvPrize)
        val grid = view.findViewById<GridLayout>(R.id.grid)
        val size = resources.getDimensionPixelSize(R.dimen.nine_cell)
        // Cell i goes to row i / 3 and column i % 3, so i = 5 lands in row 1, column 2. Zero width
        // with column weight 1 splits each row evenly.
        cells = List(9) { i ->
            TextView(requireContext()).apply {
                text = "?"
                gravity = Gravity.CENTER
                // Selected (the prize) is added before the default, which matches every state.
                background = ExtendStateListDrawable().apply {
                    setSelectDrawable(shape(R.color.nine_win))
                    setDefaultDrawable(shape(R.color.nine_cell))
                }
                grid.addView(this, GridLayout.LayoutParams(GridLayout.spec(i / 3), GridLayout.spec(i % 3, 1f))
                    .apply { width = 0; height = size })
            }
        }
        view.findViewById<View>(R.id.btnDraw).setOnClickListener { draw(it) }
    }

    private fun shape(colorRes: Int) =
        ShapeState().apply {
            setSolidColor(ContextCompat.getColor(requireContext(), colorRes))
            // Corners are 8dp converted to pixels, for example 24px at density 3.
            setCornerRadius(8 * resources.displayMetrics.density)
        }.newDrawable()

    private fun draw(button: View) {
        // The button stays disabled after a success, so only one draw is made; only a failure
        // enables it again.
        button.isEnabled = false
        // The prize is skipped when the response body is null or isActivityGone() reports true.
        RequestManager().requestLottery(RequestManagerFailKT({ bean ->
            if (bean != null && !isActivityGone()) showPrize(bean)
        }, {
            ToastHelper.show(it.errMsg)
            button.isEnabled = true
        }))
    }

    private fun showPrize(bean: LotteryBean) {
        // bean.index picks the cell and must be 0 to 8.
        cells[bean.index].apply {
            // Selected switches the background to the win drawable.
            isSelected = true
            text = bean.money
            setTextColor(Color.WHITE)
        }
        tvPrize.text = getString(R.string.nine_prize, bean.money)
        // Back is blocked until the prize is shown.
        canDismissByBack = true
        callback?.invoke()
    }

    companion object {
        fun newInstance() = NineLotteryFragment()
    }
}
