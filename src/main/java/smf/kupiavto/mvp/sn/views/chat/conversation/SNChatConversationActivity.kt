/*
 * Hosts SNChatConversationFragment and, for as long as the activity exists, listens on the
 * application's shared webSocket. A "chatevent" payload's first argument is turned into a string,
 * parsed by Gson into a ChatObject and added to the chat repository on the UI thread. Every
 * connect event, reconnects included, starts ChatMessageService. onCreate registers both listeners
 * and onDestroy removes the same instances, so they don't outlive the screen.
 */
package smf.kupiavto.mvp.sn.views.chat.conversation

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.google.gson.Gson

import io.socket.client.Socket
import io.socket.emitter.Emitter

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.mvp.sn.common.SNBaseActivity
import smf.kupiavto.mvp.sn.models.ChatConversation
import smf.kupiavto.mvp.sn.models.ChatObject
import smf.kupiavto.service.ChatMessageService

/** One conversation ("conversation") in SNChatConversationFragment. While it is open, messages that come over the
 *  chat socket go to the chat repository, and once the socket connects ChatMessageService sends what was kept unsent. */
class SNChatConversationActivity : SNBaseActivity() {

    companion object {
        /**
         * ChatConversation goes in as the "conversation" extra, which onCreate later forwards to
         * the fragment as its arguments.
         */
        fun start(context: Context, conversation: ChatConversation) {
            val intent = Intent(context, SNChatConversationActivity::class.java)
            intent.putExtra("conversation", conversation)
            context.startActivity(intent)
        }
    }

    /**
     * Only args[0] is read. Socket callbacks come on the socket client's own thread, which is why
     * the repository update is posted to the UI thread.
     */
    private val onChatEvent = Emitter.Listener { args ->
        val chatObject = Gson().fromJson(args[0].toString(), ChatObject::class.java)
        runOnUiThread { (application as AvtoVseApplication).chatDataRepository.addMessage(chatObject) }
    }

    /**
     * Runs on every connect event, so the service is started again after each reconnect.
     */
    private val onConnect = Emitter.Listener {
        startService(Intent(this, ChatMessageService::class.java))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sn_fragment_container)
        val app = application as AvtoVseApplication
        // Kept as fields because off removes a listener by the same instance; fresh lambdas in
        // onDestroy would leave these attached.
        app.webSocket.on("chatevent", onChatEvent)
        app.webSocket.on(Socket.EVENT_CONNECT, onConnect)
        // After recreation the FragmentManager restores the fragment itself, so replacing it again
        // would build a second copy.
        if (savedInstanceState == null) {
            val fragment = SNChatConversationFragment.newInstance()
            // The launching extras, including "conversation", become the fragment's arguments.
            fragment.arguments = intent.extras
            supportFragmentManager.beginTransaction().replace(R.id.fragmentContainer, fragment).commit()
        }
    }

    override fun onDestroy() {
        val app = application as AvtoVseApplication
        app.webSocket.off("chatevent", onChatEvent)
        app.webSocket.off(Socket.EVENT_CONNECT, onConnect)
        super.onDestroy()
    }
}
