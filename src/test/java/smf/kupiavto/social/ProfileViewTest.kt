/*
 * Drives another user's profile screen end to end through Robolectric against TestBackend. One
 * user posts, then a second signs in and opens the first user's profile. Helpers sign users in,
 * run queued main-looper work, and force the RecyclerView to lay out so its rows exist as views to
 * search. The single test subscribes, unsubscribes through a dialog, then reports the post. After
 * each step it checks the outcome through the backend's subscriber list or through the re-laid-out
 * rows.
 */
package smf.kupiavto.social

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.TestBackend
import smf.kupiavto.data_store.PreferenceHelper
import smf.kupiavto.data_store.PreferenceHelper.set
import smf.kupiavto.mvp.sn.models.FeedPost
import smf.kupiavto.mvp.sn.models.ProfileData
import smf.kupiavto.mvp.sn.views.createFeedPost.SNReportPostActivity
import smf.kupiavto.mvp.sn.views.home.FeedListListenerImpl
import smf.kupiavto.mvp.sn.views.home.videoPlay.TimelineAdapter
import smf.kupiavto.mvp.sn.views.profile.SNProfileViewActivity

@RunWith(RobolectricTestRunner::class)
class ProfileViewTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() = TestBackend.synchronousRx()
    }

    /**
     * This is a getter, not a stored value, so each use reads the application Robolectric holds at
     * that moment.
     */
    private val app get() = RuntimeEnvironment.getApplication() as AvtoVseApplication

    /** A user signed in by SMS (guests are sent to register before they subscribe), with the nickname given. */
    private fun signedIn(phone: String, nickname: String): ProfileData {
        // The fingerprint "fp-$phone" goes to both calls, and checkSMS gets the code
        // TestBackend.stub.lastCode read back for this phone; the !! throws if sendSMS recorded
        // none.
        app.commonDataRepository.sendSMS(phone, "", "fp-$phone", "")
        val user = app.commonDataRepository.checkSMS(phone, TestBackend.stub.lastCode(phone)!!, "", "fp-$phone", "").result.objectX
        // Writing the token replaces any earlier one, so when a test signs in two users, the later
        // call decides whose token is stored.
        PreferenceHelper.defaultPrefs(app)["token"] = user.token
        app.commonDataRepository.saveProfileData(ProfileData(nickname = nickname, name = nickname))
        return app.commonDataRepository.reloadProfileData().result
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Collects views depth first, each parent before its children: a layout holding a button and a
     * text view yields [layout, button, text view].
     */
    private fun views(view: View): List<View> = listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else emptyList()

    private fun laidOut(recycler: RecyclerView): List<View> {
        // Robolectric only creates RecyclerView rows during measure and layout, and the exact 480
        // by 6000 size gives room for many rows at once. Call this again after each change so the
        // returned views match the adapter's current items.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY))
        recycler.layout(0, 0, 480, 6000)
        return views(recycler)
    }

    /**
     * Reads only page 1 of the subscribers of the given nickname.
     */
    private fun subscribers(nickname: String) = app.subscriptionRepository.getSubscribers(ProfileData(nickname = nickname), 1).result.subscriptions

    @Test
    fun anotherUsersProfileShowsTheirPostsAndIsSubscribedToThenUnsubscribed() {
        // The owner posts while its token is stored; the fan's sign-in then replaces that token,
        // so the profile below is opened after the fan signed in.
        signedIn("77015550201", "owner_pv")
        app.feedPostDataRepository.submit(FeedPost(text = "Пост владельца профиля")).result
        signedIn("77015550202", "fan_pv")

        // The extra carries a ProfileData holding only the owner's nickname.
        val activity = Robolectric.buildActivity(SNProfileViewActivity::class.java,
            Intent(app, SNProfileViewActivity::class.java).putExtra("profile", ProfileData(nickname = "owner_pv"))).setup().get()
        idle()
        val recycler = activity.findViewById<RecyclerView>(R.id.recyclerViewFeed)
        assertTrue(laidOut(recycler).any { it is TextView && it.text.contains("Пост владельца профиля") })

        // The subscribe button is searched among the recycler's own descendant views, so it can
        // only be found after layout.
        laidOut(recycler).first { it.id == R.id.subscribeBtn }.performClick()
        idle()
        assertTrue(subscribers("owner_pv").any { it.subscriber?.nickname == "fan_pv" })

        // subscribed: the button's options unsubscribe
        laidOut(recycler).first { it.id == R.id.subscribeBtn }.performClick()
        // getLatestAlertDialog returns the dialog the second click opened, and its unsubscribe
        // view is clicked directly.
        ShadowAlertDialog.getLatestAlertDialog().findViewById<View>(R.id.unsubscribe).performClick()
        idle()
        assertFalse(subscribers("owner_pv").any { it.subscriber?.nickname == "fan_pv" })

        // their post's "report" (its options menu) opens SNReportPostActivity, and the post leaves the profile's list
        val posts = recycler.adapter as TimelineAdapter
        // nextStartedActivity returns and removes the oldest recorded start, so earlier starts are
        // cleared to make the check below read the report screen.
        shadowOf(activity).clearNextStartedActivities()
        (posts.listener as FeedListListenerImpl).reportPost(posts.items.first { it.feedPost?.text == "Пост владельца профиля" }.feedPost!!)
        assertEquals(SNReportPostActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // After a fresh layout, no row shows the reported post's text.
        assertFalse(laidOut(recycler).any { it is TextView && it.text.contains("Пост владельца профиля") })
    }
}
