/*
 * Shows a single page in a WebView, with a toolbar title, a back button and a progress bar. The
 * address is picked from the intent before anything is set up. The page client shows the bar when
 * a page starts, then hides it and copies the page title when the page finishes. The chrome client
 * fills the bar as the page loads. Back walks the WebView history before it closes the screen.
 */
package smf.kupiavto.activity.views

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.app.AppCompatActivity

import kotlinx.android.synthetic.main.activity_web_view.*

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R

// Страница по ссылке: extra "type" называет extra со ссылкой ("url", "notification", "penalty"); "license" — соглашение
class WebViewActivity : AppCompatActivity() {

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)

        // With no type, the address comes from the "url" extra; a type whose extra is missing
        // loads an empty string.
        val type = intent.getStringExtra("type") ?: "url"
        val url = if (type == "license") AvtoVseApplication.backendUrl("https://api.carportal.example/") + "license"
        else intent.getStringExtra(type) ?: ""

        toolbar_back_image.setOnClickListener { finish() }

        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                progressBarWebView.visibility = View.VISIBLE
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                progressBarWebView.visibility = View.GONE
                // The title is set again on every finished navigation, so it follows links clicked
                // inside the page.
                toolbar_title.text = view?.title
            }
        }
        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                // Progress runs from 0 to 100 on the same bar that onPageStarted shows and
                // onPageFinished hides.
                progressBarWebView.progress = newProgress
            }
        }
        webView.loadUrl(url)
    }

    override fun onBackPressed() {
        // Back moves one page back inside the WebView while there is history, and closes the
        // activity only from the first page.
        if (webView.canGoBack()) webView.goBack() else super.onBackPressed()
    }
}
