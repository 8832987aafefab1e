/*
 * Builds a centered vertical column of the avatar and nickname in code. It reads UserManager once
 * when the view is created, so later changes show only when the view is recreated.
 */
package com.garrilix.feed.ui.fragment

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import unnamed.ImageLoader
import unnamed.UserManager

/** The signed-in user's avatar and name. */
class UserSettingFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        val user = UserManager.getInstance()
        val head = ImageView(context)
        ImageLoader.loadImage(context, user.getAvatar() ?: "", head)
        val name = TextView(context)
        name.text = user.getNickname()
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        layout.gravity = Gravity.CENTER_HORIZONTAL
        // The padding and the 144 avatar size are raw pixels, not scaled by screen density.
        layout.setPadding(48, 48, 48, 48)
        layout.addView(head, 144, 144)
        layout.addView(name)
        return layout
    }
}
