/*
 * Opens WebViewActivity with type "notification" and a payment URL in the "notification" extra. It
 * checks that the WebView loaded exactly that URL and that the toolbar's back image finishes the
 * activity.
 */
package smf.kupiavto.activity.views

import android.content.Intent
import android.webkit.WebView

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

import smf.kupiavto.R
import smf.kupiavto.TestBackend

@RunWith(RobolectricTestRunner::class)
class WebViewActivityTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() = TestBackend.synchronousRx()
    }

    @Test
    fun showsThePageNamedByTheTypeExtraAndClosesOnBack() {
        // The URL comes from the stub's base URL, and the activity must load it unchanged.
        val payLink = TestBackend.stub.url() + "pay/42"
        val intent = Intent(RuntimeEnvironment.getApplication(), WebViewActivity::class.java)
            .putExtra("type", "notification")
            .putExtra("notification", payLink)
        val activity = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()

        val webView = activity.findViewById<WebView>(R.id.webView)
        assertEquals(payLink, shadowOf(webView).lastLoadedUrl)

        activity.findViewById<android.view.View>(R.id.toolbar_back_image).performClick()
        // isFinishing turns true once finish() has been called, with no lifecycle step needed.
        assertTrue(activity.isFinishing)
    }
}
