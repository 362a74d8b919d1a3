/*
 * Robolectric tests that hand data bundles straight to
 * AVFirebaseMessagingService.onMessageReceived and follow each posted notification's content
 * intent to the screen it opens. The first test builds real state on the test backend: an author's
 * post, liked by a second guest. It then opens the notifications screen from the saved intent and
 * clicks the like row through to the post's comments. The second test sends one push per action
 * constant and checks each intent's target class and extra. Rx is made synchronous once per class,
 * so every repository and API call has finished before the next line runs.
 */
package smf.kupiavto.notification

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.firebase.messaging.RemoteMessage

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBitmapFactory

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.TestBackend
import smf.kupiavto.data_store.PreferenceHelper
import smf.kupiavto.data_store.PreferenceHelper.set
import smf.kupiavto.activity.CreatePerformActivity
import smf.kupiavto.activity.views.PostViewActivity
import smf.kupiavto.activity.views.WebViewActivity
import smf.kupiavto.model.N_TYPE_CREATE_PERFORMER_REQUEST
import smf.kupiavto.model.N_TYPE_VIEW_PENALTY
import smf.kupiavto.model.N_TYPE_VIEW_POST
import smf.kupiavto.model.N_TYPE_WEBVIEW
import smf.kupiavto.mvp.penalty.PenaltyActivity
import smf.kupiavto.mvp.sn.models.FeedPost
import smf.kupiavto.mvp.sn.views.comments.CommentsActivity
import smf.kupiavto.mvp.sn.views.profile.SNNotificationsActivity
import smf.kupiavto.service.AVFirebaseMessagingService

@RunWith(RobolectricTestRunner::class)
class PushNotificationTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() = TestBackend.synchronousRx()
    }

    @Test
    fun aLikeIsPushedAndItsNotificationOpensThePost() {
        val app = RuntimeEnvironment.getApplication() as AvtoVseApplication
        val author = TestBackend.signInAsGuest(app, "fp-push-author")
        // The submitted post is kept because its code is the value the last assertion expects
        // CommentsActivity to receive.
        val post = app.feedPostDataRepository.submit(FeedPost(text = "Пост для уведомления fp-push")).result
        val liker = TestBackend.signInAsGuest(app, "fp-push-liker")
        // The like is made while the liker is the signed-in guest, so it is the liker's identifier
        // that appears in the notification row below.
        app.feedPostDataRepository.likePost(post, true)
        // Writing the author's token back after the liker's sign-in makes the notifications screen
        // below load as the author.
        PreferenceHelper.defaultPrefs(app)["token"] = author.token

        // The bundle has no "action" key; the test expects a push like this to open
        // SNNotificationsActivity.
        val push = Bundle().apply { putString("from", "fp-sender"); putString("title", "Вашу запись оценили") }
        ShadowBitmapFactory.setAllowInvalidImageData(false) // as on a device: what is no image decodes to no bitmap
        // setupService runs the service's creation lifecycle before onMessageReceived is called
        // directly; no messaging transport is involved.
        Robolectric.setupService(AVFirebaseMessagingService::class.java).onMessageReceived(RemoteMessage(push))
        // last() is the notification just posted; it throws if the service posted none.
        val shown = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications.last()
        // the app's icon, which the service decodes as a bitmap, shows beside it
        assertNotNull(shown.getLargeIcon())
        // savedIntent is the Intent wrapped by the PendingIntent, read from the shadow without
        // firing it.
        val opens = shadowOf(shown.contentIntent).savedIntent
        assertEquals(SNNotificationsActivity::class.java.name, opens.component!!.className)

        // The activity is online-enabled through controller.get() before setup(), so its creation
        // already runs online.
        val controller = Robolectric.buildActivity(SNNotificationsActivity::class.java, opens)
        TestBackend.online(app)
        TestBackend.online(controller.get())
        val screen = controller.setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val list = screen.findViewById<RecyclerView>(R.id.recyclerView)
        // Measuring and laying out at a fixed 480×800 makes the RecyclerView bind its rows, so
        // getChildAt(0) returns a view.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 800)
        val row = list.getChildAt(0)  // laid out, the list asks for its next page (none)
        assertEquals("user${liker.identifier}: понравилась ваша запись", row.findViewById<TextView>(R.id.text).text.toString())

        row.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // nextStartedActivity pops the next recorded start; it is null if the click started
        // nothing, and the !! below would then throw.
        val next = shadowOf(screen).nextStartedActivity
        assertEquals(CommentsActivity::class.java.name, next.component!!.className)
        assertEquals(post.code, (next.getSerializableExtra("feedPost") as FeedPost).code)
    }

    @Test
    fun eachTypeOfPushOpensTheScreenItNames() {
        val app = RuntimeEnvironment.getApplication() as AvtoVseApplication
        val service = Robolectric.setupService(AVFirebaseMessagingService::class.java)
        val manager = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        // Snapshots the posted notifications, sends one push, and takes the difference; single()
        // fails unless exactly one new notification appeared. resolveActivity checks that the
        // target activity is declared, with the intent's text as the failure message.
        fun push(vararg data: Pair<String, String>): Intent {
            val before = manager.allNotifications
            service.onMessageReceived(RemoteMessage(Bundle().apply { putString("from", "fp-types"); data.forEach { putString(it.first, it.second) } }))
            return shadowOf((manager.allNotifications - before).single().contentIntent).savedIntent.also { assertNotNull(it.toString(), app.packageManager.resolveActivity(it, 0)) }
        }

        val post = push("action" to N_TYPE_VIEW_POST, "title" to "Ваше объявление", "code" to "fp-types-post")
        assertEquals(PostViewActivity::class.java.name to "fp-types-post", post.component!!.className to post.getStringExtra("code"))
        val penalty = push("action" to N_TYPE_VIEW_PENALTY, "title" to "Новый штраф", "iin" to "900101300123")
        assertEquals(PenaltyActivity::class.java.name to "900101300123", penalty.component!!.className to penalty.getStringExtra("iin"))
        val page = push("action" to N_TYPE_WEBVIEW, "title" to "Акция", "actionUrl" to "https://portal.example/promo")
        // The URL sent as "actionUrl" comes back under the "notification" extra.
        assertEquals(WebViewActivity::class.java.name to "https://portal.example/promo", page.component!!.className to page.getStringExtra("notification"))
        assertEquals(CreatePerformActivity::class.java.name, push("action" to N_TYPE_CREATE_PERFORMER_REQUEST, "title" to "Заявка").component!!.className)
    }

}
