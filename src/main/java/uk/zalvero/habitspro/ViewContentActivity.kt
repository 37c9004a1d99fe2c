/*
 * Shows one content item from the extras set by ContentActivity.open. The title becomes the
 * activity title, the web view loads the uri, and the button labelled with linkName opens link in
 * a browser. The page is loaded in onStart, so it reloads each time the activity comes back to the
 * foreground.
 */
package uk.zalvero.habitspro

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.webkit.WebView
import android.widget.Button

import org.jetbrains.anko.browse
import org.jetbrains.anko.sdk25.coroutines.onClick

class ViewContentActivity : AppCompatActivity() {
    var webView: WebView? = null
    var button: Button? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_content)

        webView = findViewById(R.id.web_view) as WebView
        setTitle(intent.extras.getString("title"))

        val link = intent.extras.getString("link")
        val button = findViewById(R.id.link_button) as Button
        button.setText(intent.extras.getString("linkName"))
        // link is read once at creation, so a click always opens the value from the launching
        // intent.
        button.onClick { browse(link) }
    }

    override fun onStart() {
        super.onStart()
        val uri = intent.extras.getString("uri")
        webView?.loadUrl(uri)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.reverse_activity_enter, R.anim.reverse_menu_exit)
    }
}
