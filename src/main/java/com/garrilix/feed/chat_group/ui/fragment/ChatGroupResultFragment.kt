/*
 * Result screen that reads a ChatGroupResultBean from JSON in its arguments, shows the title and
 * amount, and reports the amount back to the caller as the activity result.
 */
package com.garrilix.feed.chat_group.ui.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.garrilix.common.bean.chat_group.ChatGroupResultBean
import com.garrilix.feed.R
import com.google.gson.Gson

/** The money is the activity result from the start, so back and close both hand it back. */
class ChatGroupResultFragment : Fragment(R.layout.fragment_chat_group_result) {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // A missing argument string makes Gson return null, so bean is null and the defaults below
        // apply: the regular title and "0.00".
        val bean = Gson().fromJson(arguments?.getString("chat_group_take_red_result"), ChatGroupResultBean::class.java)
        val money = bean?.hongbao_money ?: "0.00"

        view.findViewById<TextView>(R.id.tvTitle)
            .setText(if (bean?.is_newer_red == true) R.string.chatdlg_newer_red else R.string.chatdlg_result_title)
        view.findViewById<TextView>(R.id.tvMoney).text = getString(R.string.chatdlg_money, money)

        requireActivity().setResult(Activity.RESULT_OK, Intent().putExtra("chat_group_get_money", money))
        view.findViewById<View>(R.id.tvClose).setOnClickListener { requireActivity().finish() }
    }
}
