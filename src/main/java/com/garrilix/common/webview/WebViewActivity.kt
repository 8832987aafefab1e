/*
 * Builds its screen in code: a vertical layout with an optional title above a WebView that loads
 * the url extra. start fills the three extras it reads.
 */
package com.garrilix.common.webview

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

/** A web page, under a title bar when asked. */
class WebViewActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val layout = LinearLayout(this)
        layout.orientation = LinearLayout.VERTICAL
        // Defaults to true, so an intent without this extra still gets a title.
        if (intent.getBooleanExtra("show_title", true)) {
            val title = TextView(this)
            title.text = intent.getStringExtra("title")
            title.gravity = Gravity.CENTER
            // setPadding takes pixels, so 32 is not scaled for screen density.
            title.setPadding(0, 32, 0, 32)
            layout.addView(title)
        }
        val webView = WebView(this)
        webView.settings.javaScriptEnabled = true
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to another app.
        webView.webViewClient = WebViewClient()
        // Height 0 with weight 1 gives the WebView all the height the title leaves free.
        layout.addView(webView, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        setContentView(layout)
        webView.loadUrl(intent.getStringExtra("url") ?: "")
    }

    companion object {
        @JvmStatic
        fun start(activity: Activity, url: String?, title: String?, showTitle: Boolean) {
            activity.startActivity(Intent(activity, WebViewActivity::class.java)
                .putExtra("url", url).putExtra("title", title).putExtra("show_title", showTitle))
        }
    }
}
