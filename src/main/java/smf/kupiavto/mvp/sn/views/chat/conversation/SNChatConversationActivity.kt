package smf.kupiavto.mvp.sn.views.chat.conversation

import android.content.Context
import android.content.Intent
import android.os.Bundle

import smf.kupiavto.R
import smf.kupiavto.mvp.sn.common.SNBaseActivity
import smf.kupiavto.mvp.sn.models.ChatConversation

/** One conversation ("conversation"): its messages and the field to write a new one. */
class SNChatConversationActivity : SNBaseActivity() {

    companion object {
        fun start(context: Context, conversation: ChatConversation) {
            val intent = Intent(context, SNChatConversationActivity::class.java)
            intent.putExtra("conversation", conversation)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sn_fragment_container)
    }
}
