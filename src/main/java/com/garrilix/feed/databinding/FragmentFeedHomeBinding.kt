/*
 * Home screen binding. The result property toggles the loading and error views, and vm binds the
 * name, balance and kefu button to the view model's LiveData. click and proxy receive button
 * presses. The companion inflate has the static inflate(LayoutInflater, ViewGroup?, Boolean) shape
 * that BaseDbFragment looks up by reflection.
 */
package com.garrilix.feed.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import com.garrilix.common.bean.DDHLMainModel
import com.garrilix.common.network.Resource
import com.garrilix.common.network.Status
import com.garrilix.feed.R
import com.garrilix.feed.ui.fragment.FeedHomeFragment
import com.garrilix.feed.viewmodel.FeedHomeViewModel
import unnamed.RetryCallback

class FragmentFeedHomeBinding(root: View) : ViewDataBinding(root) {
    val gpMain: View = root.findViewById(R.id.gpMain)
    val ivHead: ImageView = root.findViewById(R.id.ivHead)
    val rvRedPaper: RecyclerView = root.findViewById(R.id.rvRedPaper)
    val flBanner: ViewGroup = root.findViewById(R.id.flBanner)
    val flTranslucent: View = root.findViewById(R.id.flTranslucent)
    val ivBack: View = root.findViewById(R.id.ivBack)
    private val tvName: TextView = root.findViewById(R.id.tvName)
    private val tvMoney: TextView = root.findViewById(R.id.tvMoney)
    private val tvKefu: View = root.findViewById(R.id.tvKefu)
    private val tvLoading: View = root.findViewById(R.id.tvLoading)
    private val llError: View = root.findViewById(R.id.llError)
    private val tvError: TextView = root.findViewById(R.id.tvError)

    var result: Resource<DDHLMainModel.Result>? = null
        set(value) {
            field = value
            // The loading text shows only while loading with no data yet. A LOADING resource that
            // carries old data, as FeedHomeViewModel.requestHome makes on a reload, does not show
            // it.
            tvLoading.isVisible = value?.status == Status.LOADING && value.data == null
            llError.isVisible = value?.status == Status.ERROR
            tvError.text = value?.message
        }
    var vm: FeedHomeViewModel? = null
        set(value) {
            // A null assignment returns before field is set, so the previous view model stays and
            // nothing new is observed.
            field = value ?: return
            observe(value.userNameData()) { tvName.text = it }
            observe(value.userMoneyData()) { tvMoney.text = it }
            // A null or false value hides the button; only true shows it.
            observe(value.kefuVisibleData()) { tvKefu.isVisible = it == true }
        }
    var click: FeedHomeFragment.ProxyClick? = null
    private var proxy: RetryCallback? = null

    fun setProxy(proxy: RetryCallback?) {
        this.proxy = proxy
    }

    init {
        // The listeners read click and proxy at press time, so both can be assigned after
        // construction and changed later.
        root.findViewById<View>(R.id.tvSetting).setOnClickListener { click?.settingClick() }
        root.findViewById<View>(R.id.tvWithdraw).setOnClickListener { click?.withdrawClick() }
        tvKefu.setOnClickListener { click?.kefuClick() }
        root.findViewById<View>(R.id.tvRetry).setOnClickListener { proxy?.onRetry() }
    }

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): FragmentFeedHomeBinding =
            DataBindingUtil.inflate(inflater, R.layout.fragment_feed_home, parent, attach)
    }
}
