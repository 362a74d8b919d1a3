/*
 * Exercises chat through a real socket connection and the server, using a guest user whose
 * identifier is saved under "userid" before profile data is reloaded. The first test sends a
 * message while connected; it checks that the message shows in the conversation list and that the
 * server returns it. The second test writes a message while disconnected and checks that it waits
 * in the local database with sent 0. After reconnecting, the test runs ChatMessageService by hand
 * to deliver it, then checks that the server has it and no unsent row is left. The third test
 * opens MainActivity on the chat tab and checks that the one conversation created is listed and
 * opens SNChatConversationActivity. The socket connects off the main looper, so the tests poll
 * with 50 ms sleeps against one 10-second deadline per test.
 */
package smf.kupiavto.chat

import android.content.Intent
import android.os.Looper
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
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

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.TestBackend
import smf.kupiavto.activity.MainActivity
import smf.kupiavto.data_store.PreferenceHelper
import smf.kupiavto.data_store.PreferenceHelper.set
import smf.kupiavto.mvp.sn.models.ProfileData
import smf.kupiavto.mvp.sn.views.chat.conversation.SNChatConversationActivity
import smf.kupiavto.service.ChatMessageService

@RunWith(RobolectricTestRunner::class)
class SNChatConversationActivityTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() = TestBackend.synchronousRx()
    }

    @Test
    fun aMessageSentOverTheChatSocketShowsInTheConversationAndIsKeptByTheServer() {
        val app = RuntimeEnvironment.getApplication() as AvtoVseApplication
        val user = TestBackend.signInAsGuest(app, "fp-chat")
        PreferenceHelper.defaultPrefs(app)["userid"] = user.identifier
        app.commonDataRepository.reloadProfileData()
        // Opens or creates the conversation with profile 4242 and unwraps the repository result
        // before passing it to the activity as an extra.
        val conversation = app.chatDataRepository.getConversation(ProfileData(id = 4242)).result

        val activity = Robolectric.buildActivity(SNChatConversationActivity::class.java,
            Intent(app, SNChatConversationActivity::class.java).putExtra("conversation", conversation)).setup().get()
        // One deadline covers both waits in this test, so the connection wait and the server poll
        // share the 10 seconds.
        val deadline = System.currentTimeMillis() + 10000
        // The socket connects asynchronously after setup, so the test polls every 50 ms instead of
        // idling the looper.
        while (!app.webSocket.connected() && System.currentTimeMillis() < deadline) Thread.sleep(50)
        assertTrue(app.webSocket.connected())

        activity.findViewById<EditText>(R.id.messageField).setText("Машина ещё продаётся?")
        activity.findViewById<ImageView>(R.id.sendButton).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The sent message appears in the list as soon as the main looper is drained, without
        // waiting for the server.
        assertEquals(1, activity.findViewById<RecyclerView>(R.id.recyclerViewChatMessages).adapter!!.itemCount)

        var stored = emptyList<String>()
        // Keeps reloading page 1 of the conversation until the server returns a message or the
        // deadline passes. If time runs out, stored stays empty and the assertion below fails.
        while (stored.isEmpty() && System.currentTimeMillis() < deadline) {
            stored = app.chatDataRepository.loadConversationMessages(1, conversation).result.messages.map { it.body }
            Thread.sleep(50)
        }
        assertEquals(listOf("Машина ещё продаётся?"), stored)
        // Closes the socket the activity opened so no connection outlives the test.
        app.webSocket.disconnect()
    }

    @Test
    fun aMessageWrittenOfflineIsKeptAndSentOnceTheSocketConnects() {
        val app = RuntimeEnvironment.getApplication() as AvtoVseApplication
        val user = TestBackend.signInAsGuest(app, "fp-chat-offline")
        PreferenceHelper.defaultPrefs(app)["userid"] = user.identifier
        app.commonDataRepository.reloadProfileData()
        val conversation = app.chatDataRepository.getConversation(ProfileData(id = 4545)).result
        val activity = Robolectric.buildActivity(SNChatConversationActivity::class.java,
            Intent(app, SNChatConversationActivity::class.java).putExtra("conversation", conversation)).setup().get()
        // The activity's setup may have started connecting, so the test disconnects explicitly and
        // waits until connected() turns false.
        app.webSocket.disconnect()
        val deadline = System.currentTimeMillis() + 10000
        while (app.webSocket.connected() && System.currentTimeMillis() < deadline) Thread.sleep(50)

        activity.findViewById<EditText>(R.id.messageField).setText("Торг уместен?")
        activity.findViewById<ImageView>(R.id.sendButton).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, activity.findViewById<RecyclerView>(R.id.recyclerViewChatMessages).adapter!!.itemCount)
        // The offline message is stored locally with sent 0. That row is what ChatMessageService
        // picks up once the socket is back.
        assertEquals(listOf("Торг уместен?"), app.db.chatMessageDao().getBySent(0).map { it.body })

        // once connected, the conversation starts ChatMessageService, which sends what was kept
        app.webSocket.connect()
        // Connecting makes the conversation start ChatMessageService. Robolectric only records the
        // start request, so the test waits until one is queued.
        while (shadowOf(app).peekNextStartedService() == null && System.currentTimeMillis() < deadline) Thread.sleep(50)
        // Robolectric does not run a recorded service on its own, so the service is built from the
        // recorded intent and given one start command, with flags 0 and start id 1.
        Robolectric.buildService(ChatMessageService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
        var stored = emptyList<String>()
        // Waits for both conditions: the server has the message and the local unsent rows are
        // gone. A delivery that leaves its row marked unsent would run until the deadline and fail
        // below.
        while ((stored.isEmpty() || app.db.chatMessageDao().getBySent(0).isNotEmpty()) && System.currentTimeMillis() < deadline) {
            stored = app.chatDataRepository.loadConversationMessages(1, conversation).result.messages.map { it.body }
            Thread.sleep(50)
        }
        assertEquals(listOf("Торг уместен?"), stored)
        assertTrue(app.db.chatMessageDao().getBySent(0).isEmpty())
        app.webSocket.disconnect()
    }

    @Test
    fun theChatTabListsMyConversationsAndOpensOne() {
        val app = RuntimeEnvironment.getApplication() as AvtoVseApplication
        TestBackend.signInAsGuest(app, "fp-chat-tab")
        // Clears the first-startup flag before MainActivity is built, so launching it does not
        // take the onboarding route seen from the launcher.
        PreferenceHelper.defaultPrefs(app)[AvtoVseApplication.SHARED_IS_FIRST_STARTUP] = false
        app.commonDataRepository.reloadProfileData()
        // Creates exactly one conversation, with profile 4343, which the chat tab must then list
        // as its only row.
        app.chatDataRepository.getConversation(ProfileData(id = 4343))

        val main = Robolectric.buildActivity(MainActivity::class.java,
            Intent(app, MainActivity::class.java).putExtra("select_tab", "chat")).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val list = main.findViewById<RecyclerView>(R.id.recyclerViewChat)
        assertEquals(1, list.adapter!!.itemCount)
        // Lays the list out at 480 by 800 so row 0 gets a view holder; without it,
        // findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 800)
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        // The row title expected for profile 4343 is "user4343".
        assertEquals("user4343", row.findViewById<TextView>(R.id.chatTitle).text.toString())
        row.performClick()
        assertEquals(SNChatConversationActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }
}
