package smf.kupiavto.requests

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.TestBackend
import smf.kupiavto.activity.CreatePerformActivity
import smf.kupiavto.activity.MyPerfomsActivity
import smf.kupiavto.activity.views.PerformActivity
import smf.kupiavto.mvp.requests.wizard.CreateRequestActivity

@RunWith(RobolectricTestRunner::class)
class MyPerfomsActivityTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() = TestBackend.synchronousRx()
    }

    @Test
    fun aRequestFromTheWizardIsListedOpenedAndFinished() {
        val app = RuntimeEnvironment.getApplication() as AvtoVseApplication
        TestBackend.signInAsGuest(app, "request-owner")
        // PerformFragment asks Config.isNetworkAvailable first: the device is online
        val cm = app.getSystemService(ConnectivityManager::class.java)
        val online = ShadowNetworkCapabilities.newInstance()
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, online)
        // a part is asked for: CreatePerformActivity hands over to the request wizard, which sends the request
        val ask = Intent(app, CreatePerformActivity::class.java).putExtra("type", "parts")
        val start = Robolectric.buildActivity(CreatePerformActivity::class.java, ask).setup().get()
        val wizardIntent = shadowOf(start).nextStartedActivity
        assertEquals(CreateRequestActivity::class.java.name, wizardIntent.component!!.className)
        val wizard = Robolectric.buildActivity(CreateRequestActivity::class.java, wizardIntent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        wizard.submitPerformerRequest()
        shadowOf(Looper.getMainLooper()).idle()

        val activity = Robolectric.buildActivity(MyPerfomsActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerViewMyPerformList)
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        assertEquals(1, list.adapter!!.itemCount)
        list.getChildAt(0).performClick()
        val open = shadowOf(activity).nextStartedActivity
        assertEquals(PerformActivity::class.java.name, open.component!!.className)

        val perform = Robolectric.buildActivity(PerformActivity::class.java, open).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, perform.findViewById<View>(R.id.textViewPerformNoResponses).visibility)
        perform.findViewById<View>(R.id.buttonPerformFinish).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(PerformActivity.RESULT_DELETED, shadowOf(perform).resultCode)
        assertTrue(shadowOf(perform).resultIntent.getBooleanExtra("result", false))
    }
}
