/*
 * Covers the home feed against the test backend. The first test raises the backend's app version,
 * and the home screen's update dialog must then open the store page for this package; the original
 * version is restored afterwards. The second test creates another driver with a nickname and a car
 * question. It then signs in by SMS, posts a photo, opens the feed tab and finds the suggestion
 * blocks by title. In the «Люди» block, subscribing must reach the server's subscriber list. The
 * newest question must lead the «Вопросы» block. The «Лента» block's show-all button must select
 * the feed item of the bottom navigation even after another tab was selected.
 */
package smf.kupiavto.feed

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomnavigation.BottomNavigationView

import java.io.File

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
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
import smf.kupiavto.activity.MainActivity
import smf.kupiavto.data_store.PreferenceHelper
import smf.kupiavto.data_store.PreferenceHelper.set
import smf.kupiavto.mvp.dialogs.UpdateNewVersionDialog
import smf.kupiavto.mvp.sn.common.ApiCall
import smf.kupiavto.mvp.sn.models.FeedPost
import smf.kupiavto.mvp.sn.models.FeedPostMedia
import smf.kupiavto.mvp.sn.models.ProfileData
import smf.kupiavto.mvp.sn.views.home.videoPlay.TimelineAdapter
import smf.kupiavto.mvp.sn.views.home.videoPlay.suggested.SuggestedProfilesPagerAdapter

@RunWith(RobolectricTestRunner::class)
class FeedSuggestTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() = TestBackend.synchronousRx()
    }

    /**
     * A getter, so every use asks Robolectric for the current application instead of keeping one
     * from construction time.
     */
    private val app get() = RuntimeEnvironment.getApplication() as AvtoVseApplication

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The row at this adapter position, scrolled into a laid-out list. */
    private fun row(recycler: RecyclerView, position: Int): View {
        recycler.scrollToPosition(position)
        recycler.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        recycler.layout(0, 0, 480, 2000)
        return recycler.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * Searches the view tree depth first and matches any TextView whose text contains the string;
     * other view types never match.
     */
    private fun hasText(view: View, text: String): Boolean = when (view) {
        is TextView -> view.text.toString().contains(text)
        is ViewGroup -> (0 until view.childCount).any { hasText(view.getChildAt(it), text) }
        else -> false
    }

    @Test
    fun theHomeOffersTheUpdateWhenTheBackendHasANewerVersionAndItLeadsToTheStore() {
        TestBackend.signInAsGuest(app, "fp-update-version")
        app.commonDataRepository.reloadProfileData()
        // Keeps the backend's current version so the finally block can restore it for the tests
        // that follow, even if an assertion fails.
        val newest = TestBackend.stub.appVersion
        TestBackend.stub.appVersion = "99.0"
        try {
            // the main screen's first page, the home feed, offers it
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            idle()

            // The home screen shows the dialog as a fragment tagged "updateDialog"; the cast fails
            // if it is missing.
            val dialog = activity.supportFragmentManager.findFragmentByTag("updateDialog") as UpdateNewVersionDialog
            dialog.requireView().findViewById<Button>(R.id.buttonUpdate).performClick()
            val store = shadowOf(activity).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, store.action)
            assertEquals("market://details?id=smf.kupiavto", store.dataString)
        } finally {
            TestBackend.stub.appVersion = newest
        }
    }

    @Test
    fun aSuggestionBlockInTheFeedSubscribesToAProfileShowsQuestionsAndLeadsToTheFeed() {
        // another driver with a profile and a car question
        TestBackend.signInAsGuest(app, "fp-suggest-driver")
        app.commonDataRepository.saveProfileData(ProfileData(nickname = "suggest_driver", name = "Водитель из подсказок"))
        // The question is submitted while the other driver is signed in, so it belongs to that
        // profile, not to the SMS user below.
        AvtoVseApplication.api.getServerResult(ApiCall("submitCarQuestion").addParameter("text", "Подсказка: какой антифриз залить?").payload()).blockingFirst()
        // me, signed in by SMS (a guest is sent to register before subscribing), with a photo post of my own
        val phone = "77015550190"
        app.commonDataRepository.sendSMS(phone, "", "fp-$phone", "")
        // The stub keeps the last code sent to each phone, which lets the test finish SMS sign-in
        // without a real message.
        val me = app.commonDataRepository.checkSMS(phone, TestBackend.stub.lastCode(phone)!!, "", "fp-$phone", "").result.objectX
        // The token from the SMS sign-in is stored so later calls run as this user rather than as
        // the guest.
        PreferenceHelper.defaultPrefs(app)["token"] = me.token
        app.commonDataRepository.reloadProfileData()
        // The photo is a three-byte temporary file; only its upload code goes into the post's
        // media.
        val photo = File.createTempFile("fp-suggest", ".jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        val image = app.feedPostDataRepository.uploadImage(Uri.fromFile(photo), app).result
        app.feedPostDataRepository.submit(FeedPost(text = "Пост в ленте с подсказками", media = arrayListOf(FeedPostMedia(code = image.code))))

        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Tab index 2 has its fragment under the tag "tab2", which is where the feed list is
        // found.
        activity.navigateTo(2)
        idle()
        val feed = activity.supportFragmentManager.findFragmentByTag("tab2")!!.requireView().findViewById<RecyclerView>(R.id.recyclerViewFeed)
        val items = (feed.adapter as TimelineAdapter).items
        // Finds a block by its suggestion title. If no item has that title, indexOfFirst gives -1
        // and the row lookup fails.
        fun block(title: String) = row(feed, items.indexOfFirst { it.suggest?.title == title })

        // «Люди»: subscribe to the suggested driver
        val people = block("Люди").findViewById<RecyclerView>(R.id.recyclerViewSuggest)
        val driver = (people.adapter as SuggestedProfilesPagerAdapter).items.indexOfFirst { it.nickname == "suggest_driver" }
        row(people, driver).findViewById<TextView>(R.id.subscribeButton).performClick()
        idle()
        // The subscription must show on the server: the suggested driver's first page of
        // subscribers has to include this user's id.
        assertTrue(app.subscriptionRepository.getSubscribers(ProfileData(nickname = "suggest_driver"), 1).result
            .subscriptions.any { it.subscriber?.id == me.identifier.toLong() })

        // «Вопросы»: the newest question first
        val questions = block("Вопросы").findViewById<RecyclerView>(R.id.recyclerViewSuggest)
        assertTrue(hasText(row(questions, 0), "Подсказка: какой антифриз залить?"))

        // «Лента»: «все» leads to the feed tab from wherever the block is shown
        val posts = block("Лента")
        // Switching to tab 0 first shows that the show-all button selects the feed from any tab,
        // not only from the one already open.
        activity.navigateTo(0)
        posts.findViewById<View>(R.id.showAll).performClick()
        assertEquals(R.id.navigation_feed, activity.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId)
    }
}
