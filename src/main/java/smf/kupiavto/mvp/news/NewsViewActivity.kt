/*
 * Shows one news article in a WebView, using the URL passed in the "url" intent extra. onCreate
 * sets up the WebView first and then runs a connectivity check. After that it loads the URL and
 * wires up the refresh, back and share buttons. The page stays hidden behind a progress bar until
 * loading reaches 100 percent. The WebView is paused and resumed together with the activity.
 */
package smf.kupiavto.mvp.news

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import smf.kupiavto.R
import smf.kupiavto.helpers.Config

@Suppress("DEPRECATION", "UNREACHABLE_CODE")
class NewsViewActivity : AppCompatActivity() {
    private var mUrl = ""
    /**
     * When online, it hides the no-connection panel and reloads the current page. When offline, it
     * hides both the page and the progress bar, so only the panel is visible.
     */
    private fun checkInternet() {
        if (Config.newInstance(this).isNetworkAvailable(this)) {
            findViewById<RelativeLayout>(R.id.linearLayoutNoInternetConnection).visibility = View.GONE
            findViewById<WebView>(R.id.webView1NewsView).reload()
        } else {
            findViewById<WebView>(R.id.webView1NewsView).visibility = View.GONE
            findViewById<ProgressBar>(R.id.progressBarNewsViewActivity).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.linearLayoutNoInternetConnection).visibility = View.VISIBLE
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_news_view)
        // A string template turns a missing extra into the text "null", so mUrl is never null.
        mUrl = "${intent.getStringExtra("url")}"
        Log.i("NewsUrl", mUrl)
        try {
            findViewById<WebView>(R.id.webView1NewsView).settings.domStorageEnabled = true
            findViewById<WebView>(R.id.webView1NewsView).settings.javaScriptEnabled = true
            findViewById<WebView>(R.id.webView1NewsView).settings.javaScriptCanOpenWindowsAutomatically = true
            findViewById<WebView>(R.id.webView1NewsView).scrollBarStyle = WebView.SCROLLBARS_INSIDE_OVERLAY
            findViewById<WebView>(R.id.webView1NewsView).webViewClient = WebViewClient()
            findViewById<WebView>(R.id.webView1NewsView).webChromeClient = object : WebChromeClient() {
                override fun onProgressChanged(view: WebView, progress: Int) {
                    // The page is revealed only once progress reaches 100, and the progress bar is
                    // hidden at the same moment.
                    if (progress >= 100) {
                        findViewById<WebView>(R.id.webView1NewsView).visibility = View.VISIBLE
                        findViewById<ProgressBar>(R.id.progressBarNewsViewActivity).visibility = View.GONE
                    }
                }
            }
        } catch (e: Exception) {
        }
        // The check runs before loadUrl, so when offline the panel is already shown when the load
        // is attempted.
        checkInternet()
        try {
            findViewById<WebView>(R.id.webView1NewsView).loadUrl(mUrl)
        } catch (e: Exception) {
        }

        findViewById<TextView>(R.id.refreshInternet).setOnClickListener {
            // Refresh hides the page and shows the progress bar again; the next 100 percent
            // progress callback reveals the page once more.
            findViewById<WebView>(R.id.webView1NewsView).visibility = View.GONE
            findViewById<ProgressBar>(R.id.progressBarNewsViewActivity).visibility = View.VISIBLE
            checkInternet()
        }

        findViewById<ImageButton>(R.id.buttonNewsViewBackBtn).setOnClickListener {
            onBackPressed()
        }
        findViewById<ImageButton>(R.id.buttonNewsViewShareBtn).setOnClickListener {
            val intent = Intent()
            intent.action = Intent.ACTION_SEND
            // The share text has its token parameter and any leftover separator removed. For
            // example, "a?token=t&id=5" becomes "a?id=5", and "a?id=5&token=t" first becomes
            // "a?id=5&" and is then trimmed to "a?id=5".
            intent.putExtra(Intent.EXTRA_TEXT, mUrl.replace(Regex("(?<=[?&])token=[^&]*&?"), "").trimEnd('?', '&'))
            intent.type = "text/plain"
            startActivity(intent)
        }
    }

    override fun onPause() {
        super.onPause()
        // The activity's pause and resume are forwarded to the WebView, so page activity follows
        // the screen's lifecycle.
        findViewById<WebView>(R.id.webView1NewsView).onPause()
    }

    override fun onPostResume() {
        super.onPostResume()
        findViewById<WebView>(R.id.webView1NewsView).onResume()
    }
}
