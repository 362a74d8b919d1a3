package smf.kupiavto.chat

import android.content.Intent
import android.os.Looper
import android.widget.EditText
import android.widget.ImageView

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
import smf.kupiavto.data_store.PreferenceHelper
import smf.kupiavto.data_store.PreferenceHelper.set
import smf.kupiavto.mvp.sn.models.ProfileData
import smf.kupiavto.mvp.sn.views.chat.conversation.SNChatConversationActivity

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
        val conversation = app.chatDataRepository.getConversation(ProfileData(id = 4242)).result

        val activity = Robolectric.buildActivity(SNChatConversationActivity::class.java,
            Intent(app, SNChatConversationActivity::class.java).putExtra("conversation", conversation)).setup().get()
        val deadline = System.currentTimeMillis() + 10000
        while (!app.webSocket.connected() && System.currentTimeMillis() < deadline) Thread.sleep(50)
        assertTrue(app.webSocket.connected())

        activity.findViewById<EditText>(R.id.messageField).setText("Машина ещё продаётся?")
        activity.findViewById<ImageView>(R.id.sendButton).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, activity.findViewById<RecyclerView>(R.id.recyclerViewChatMessages).adapter!!.itemCount)

        var stored = emptyList<String>()
        while (stored.isEmpty() && System.currentTimeMillis() < deadline) {
            stored = app.chatDataRepository.loadConversationMessages(1, conversation).result.messages.map { it.body }
            Thread.sleep(50)
        }
        assertEquals(listOf("Машина ещё продаётся?"), stored)
        app.webSocket.disconnect()
    }
}
