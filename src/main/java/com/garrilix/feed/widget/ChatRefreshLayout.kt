/*
 * Pull-to-refresh container. onInterceptTouchEvent takes over a downward drag once the child is at
 * its top, and onTouchEvent moves the child with the finger and decides on release. The caller
 * ends a refresh with setRefreshing(false).
 */
package com.garrilix.feed.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.FrameLayout
import android.widget.ProgressBar

/** Pull-down-to-refresh around one scrolling child: a pull of 64dp past the top starts a refresh. */
class ChatRefreshLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    private var enabledRefresh = true
    private var refreshing = false
    private var listener: (() -> Unit)? = null
    private var downY = 0f
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private val trigger = 64 * resources.displayMetrics.density
    private val indicator = ProgressBar(context)

    override fun onFinishInflate() {
        super.onFinishInflate()
        indicator.visibility = GONE
        // The indicator is added after inflation, so the inflated content stays child 0, which the
        // touch code reads.
        addView(indicator, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL))
    }

    fun setEnabledRefresh(enabled: Boolean) {
        enabledRefresh = enabled
    }

    fun setRefreshing(refreshing: Boolean) {
        this.refreshing = refreshing
        indicator.visibility = if (refreshing) VISIBLE else GONE
    }

    fun setOnRefreshListener(listener: () -> Unit) {
        this.listener = listener
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (ev.actionMasked == MotionEvent.ACTION_DOWN) downY = ev.y
        // Intercepts only a downward move beyond the touch slop while the child cannot scroll up.
        // The downY recorded on ACTION_DOWN is also what onTouchEvent measures from.
        return ev.actionMasked == MotionEvent.ACTION_MOVE && enabledRefresh && !refreshing &&
            ev.y - downY > touchSlop && !getChildAt(0).canScrollVertically(-1)
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        if (!enabledRefresh || refreshing) return false
        // The content moves half the finger distance. At density 2 the trigger is 128px, so a
        // 300px drag gives a pull of 150, past the trigger, while the offset is capped at 256px.
        val pull = (ev.y - downY) / 2
        val content = getChildAt(0)
        when (ev.actionMasked) {
            MotionEvent.ACTION_MOVE -> content.translationY = pull.coerceIn(0f, trigger * 2)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                content.translationY = 0f
                // A refresh starts only on release, not on cancel. refreshing then blocks all
                // touch handling until setRefreshing(false) is called.
                if (ev.actionMasked == MotionEvent.ACTION_UP && pull >= trigger) {
                    setRefreshing(true)
                    listener?.invoke()
                }
            }
        }
        return true
    }
}
