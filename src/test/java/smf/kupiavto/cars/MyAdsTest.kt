package smf.kupiavto.cars

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.widget.Button
import android.widget.TextView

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
import smf.kupiavto.activity.FinishPostResponseList
import smf.kupiavto.activity.MyAds
import smf.kupiavto.mvp.sn.common.ApiCall

/** Job 7: my ads list the user's own posts with their count, and finishing one marks it sold. */
@RunWith(RobolectricTestRunner::class)
class MyAdsTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() = TestBackend.synchronousRx()
    }

    @Test
    fun myAdsListTheUsersPostAndFinishingItMarksItSold() {
        val app = RuntimeEnvironment.getApplication() as AvtoVseApplication
        TestBackend.signInAsGuest(app, "fp-my-ads")
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) })
        val code = AvtoVseApplication.api.getServerResult(ApiCall("submitSellPost").addParameter("type", 3).payload()).blockingFirst().post!!.code

        val activity = Robolectric.buildActivity(MyAds::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, activity.findViewById<RecyclerView>(R.id.recyclerViewMyPostList).adapter!!.itemCount)
        assertEquals("1", activity.findViewById<TextView>(R.id.badge).text.toString())

        val finish = Robolectric.buildActivity(FinishPostResponseList::class.java,
            Intent(app, FinishPostResponseList::class.java).putExtra("code", code).putExtra("postType", 3)).setup().get()
        finish.findViewById<Button>(R.id.buttonFinishPostWithoutResponse).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(finish.isFinishing)
        assertTrue(app.postDataRepository.getPost(code).result.isSold)
    }
}
