/*
 * Checks that a profile's subscribers screen lists the one guest who subscribed to it. Two guests
 * sign in in turn. The first saves the "mechanic" profile, and the second subscribes to it. The
 * activity is then opened for that nickname in SUBSCRIBERS mode, and its only row is laid out and
 * read.
 */
package smf.kupiavto.social

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.TestBackend
import smf.kupiavto.mvp.sn.models.ProfileData
import smf.kupiavto.mvp.sn.views.profile.subscriptions.SubscriptionsActivity

@RunWith(RobolectricTestRunner::class)
class SubscriptionsActivityTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() = TestBackend.synchronousRx()
    }

    @Test
    fun aProfilesSubscribersListTheOneWhoSubscribed() {
        val app = RuntimeEnvironment.getApplication() as AvtoVseApplication
        TestBackend.signInAsGuest(app, "fp-mechanic")
        app.commonDataRepository.saveProfileData(ProfileData(nickname = "mechanic", name = "Механик"))
        // This sign-in comes after the mechanic's profile is saved, so the subscribe call that
        // follows happens after the fan signed in.
        val fan = TestBackend.signInAsGuest(app, "fp-fan")
        app.subscriptionRepository.subscribe("mechanic", true)

        val activity = Robolectric.buildActivity(SubscriptionsActivity::class.java,
            Intent(app, SubscriptionsActivity::class.java)
                .putExtra("profile", ProfileData(nickname = "mechanic"))
                .putExtra("type", SubscriptionsActivity.TYPE.SUBSCRIBERS)).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        val recycler = activity.findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals(1, recycler.adapter!!.itemCount)
        // findViewHolderForAdapterPosition only finds bound rows, so the row at position 0 exists
        // only after this measure and layout.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        recycler.layout(0, 0, 480, 800)
        val row = recycler.findViewHolderForAdapterPosition(0)!!.itemView
        // The fan saved no profile of its own. The row is expected to read "user" followed by its
        // identifier, for example "user42" for identifier 42.
        assertEquals("user${fan.identifier}", row.findViewById<TextView>(R.id.nickname).text.toString())
    }
}
