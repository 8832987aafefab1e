/*
 * Binding for the chat group screen, built with findViewById. It exposes the views the fragment
 * drives directly and turns four assignable properties into listeners and observers. Setting
 * fragment wires retry. Setting controller wires back, withdraw, progress and send. Setting
 * viewModel observes the balance and the input text, and setting resource switches the
 * loading/error panel. Each setter does its wiring when it is assigned, so a property affects no
 * view until it is set.
 */
package com.garrilix.feed.databinding

import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import com.garrilix.common.network.Resource
import com.garrilix.common.network.Status
import com.garrilix.feed.R
import com.garrilix.feed.chat_group.ui.fragment.ChatGroupFragment
import com.garrilix.feed.viewmodel.ChatGroupViewModel
import com.garrilix.feed.widget.ChatRefreshLayout

/** Binding of fragment_chat_group (hand-written): views, variables and their wiring. */
class FragmentChatGroupBinding(root: View) : ViewDataBinding(root) {
    /**
     * The nested holders mirror the included layouts, and each looks up its ids inside its
     * included root rather than the whole screen.
     */
    class Input(val root: View) {
        val tvInputContent: TextView = root.findViewById(R.id.tvInputContent)
        val tvSend: TextView = root.findViewById(R.id.tvSend)
    }

    class Progress(val root: View) {
        val progressBar: ProgressBar = root.findViewById(R.id.progressBar)
        val tvProgress: TextView = root.findViewById(R.id.tvProgress)
    }

    class Money(val root: View) {
        val tvMoney: TextView = root.findViewById(R.id.tvMoney)
        val tvWithdraw: TextView = root.findViewById(R.id.tvWithdraw)
    }

    val tvGroupName: TextView = root.findViewById(R.id.tvGroupName)
    val refreshLayout: ChatRefreshLayout = root.findViewById(R.id.refreshLayout)
    val includeInput = Input(root.findViewById(R.id.includeInput))
    val includeMoneyWithdrawProgress = Progress(root.findViewById(R.id.includeMoneyWithdrawProgress))
    val includeMoney = Money(root.findViewById(R.id.includeMoney))
    val flStatusBar: FrameLayout = root.findViewById(R.id.flStatusBar)
    val rvChatGroup: RecyclerView = root.findViewById(R.id.rvChatGroup)
    private val tvBack: View = root.findViewById(R.id.tvBack)
    private val llState: View = root.findViewById(R.id.llState)
    private val pbState: View = root.findViewById(R.id.pbState)
    private val tvStateMsg: TextView = root.findViewById(R.id.tvStateMsg)
    private val tvRetry: View = root.findViewById(R.id.tvRetry)

    var fragment: ChatGroupFragment? = null
        set(value) {
            field = value
            // The listener captures the value just assigned, so assigning null leaves a listener
            // that does nothing.
            tvRetry.setOnClickListener { value?.refreshRandomMessage() }
        }

    var controller: ChatGroupFragment.Controller? = null
        set(value) {
            field = value
            tvBack.setOnClickListener { value?.onClickBack() }
            includeMoney.tvWithdraw.setOnClickListener { value?.onClickWithdraw() }
            includeMoneyWithdrawProgress.root.setOnClickListener { value?.onClickMoneyWithdrawProgress() }
            includeInput.tvSend.setOnClickListener { value?.onClickSend(1) }
        }

    var viewModel: ChatGroupViewModel? = null
        set(value) {
            field = value
            // A null view model adds no observers.
            if (value == null) return
            observe(value.userMoneyLiveData) { includeMoney.tvMoney.text = it }
            observe(value.inputContentLiveData) { includeInput.tvInputContent.text = it }
        }

    var resource: Resource<*>? = null
        set(value) {
            field = value
            val status = value?.status
            // The state panel shows for LOADING and ERROR, with the spinner only for LOADING and
            // retry only for ERROR. A null resource or SUCCESS hides all three.
            llState.visibility = if (status == Status.LOADING || status == Status.ERROR) View.VISIBLE else View.GONE
            pbState.visibility = if (status == Status.LOADING) View.VISIBLE else View.GONE
            tvRetry.visibility = if (status == Status.ERROR) View.VISIBLE else View.GONE
            // Joins whichever of message and description are non-null. "timeout" and null give
            // "timeout", two non-null values give two lines, and two nulls give empty text.
            tvStateMsg.text = listOfNotNull(value?.message, value?.description).joinToString("\n")
        }
}
