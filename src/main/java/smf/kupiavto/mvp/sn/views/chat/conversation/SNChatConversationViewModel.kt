/*
 * Connects a chat screen to the app's shared chat repository. init picks the repository's own
 * conversation object with the same id as the one passed in, mirrors the repository's
 * currentMessages into messages, then loads page 1. init must run first, because conversation and
 * currentProfile are lateinit. Later loads, addMessage and updateMessage all change the
 * repository's shared lists rather than local copies. sendMessage saves a text message to the
 * local database and returns it as a ChatObject.
 */
package smf.kupiavto.mvp.sn.views.chat.conversation

import android.app.Activity
import android.util.Log
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.Task
import com.google.gson.Gson
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.db.entities.ChatMessage
import smf.kupiavto.mvp.sn.common.BaseViewModel
import smf.kupiavto.mvp.sn.common.task
import smf.kupiavto.mvp.sn.models.ChatConversation
import smf.kupiavto.mvp.sn.models.ChatConversationMessagesModel
import smf.kupiavto.mvp.sn.models.ChatObject
import smf.kupiavto.mvp.sn.models.ChatObjectType
import smf.kupiavto.mvp.sn.models.ProfileData

class SNChatConversationViewModel(onFailureListener: OnFailureListener, val app : AvtoVseApplication) :
    BaseViewModel(onFailureListener)
{
    /**
     * Holds the repository's instance rather than the argument, so it is the same object the
     * conversation list holds.
     */
    lateinit var conversation : ChatConversation
    lateinit var currentProfile : ProfileData
    var messages : MutableLiveData<ArrayList<ChatObject>> = MutableLiveData()
    /**
     * This is the last page that loaded successfully. With currentPage 3, loadMore asks for page
     * 4, and a failed load leaves it at 3.
     */
    var currentPage = 1
    val gson = Gson()




    fun addMessage(chatObject: ChatObject): Int {

        // Matches the message's to field against conversation ids. If nothing matches, only the
        // message list changes. The !! throws if conversations has no value yet.
        val convo = app.chatDataRepository.conversations.value!!.find { it.id == chatObject.to }

        convo?.let {

            // Any mimetype starting with "image" gets a fixed snippet instead of its body.
            if(chatObject.mimetype.startsWith("image")) {
                convo.last_message_snippet = "\uD83C\uDFDE"
            } else {
                convo.last_message_snippet = chatObject.body
            }
            convo.last_message_timestamp = System.currentTimeMillis()
        }

        app.chatDataRepository.currentMessages.plusAssign(chatObject)
        // Returns the list size read right after the add.
        return app.chatDataRepository.currentMessages.value!!.size
    }

    fun init(profileData: ProfileData, conversation: ChatConversation, lifecycleOwner : LifecycleOwner)
    {
        currentProfile = profileData
        this.conversation = app.chatDataRepository.conversations.value!!.first {
            it.id == conversation.id
        }

        // The observer is tied to lifecycleOwner, and each init call registers another one.
        app.chatDataRepository.currentMessages.observe(lifecycleOwner) {
            Log.i("websocket", "viewmodel observe got changed currentMessages event: ${it.size}")
            messages.value = it
        }
        load(1)
    }
    fun load(page:Int) : Task<ChatConversationMessagesModel>
    {
        // refreshing is cleared only in the success listener.
        refreshing.value = true
        return app.chatDataRepository.loadConversationMessages(page, conversation)
            .addOnSuccessListener {
                refreshing.value = false
                currentPage = page
                // Page 1 replaces the whole shared list, which is also what refresh relies on.
                // Later pages are appended.
                if(page==1) {
                    app.chatDataRepository.currentMessages.value  = it.messages
                } else {
                    app.chatDataRepository.currentMessages += it.messages
                }

            }
    }

    fun loadMore() {
        load(currentPage + 1)
    }

    fun refresh() {
        load(1)
    }

    fun sendMessage(activity: Activity, conversation : ChatConversation, message: String, user_id : Int): Task<ChatObject> {
        return task {
            val myMessage = ChatMessage(System.currentTimeMillis(), user_id, conversation.id.toString()).apply {
                body = message
                to = conversation.id
                mimetype = "text"
            }

            // The row is inserted first so that its myId can be copied into the returned
            // ChatObject. updateMessage later finds the message by that myId.
            app.db.chatMessageDao().insertAll(myMessage)
            it.setResult(ChatObject(type = ChatObjectType.TEXT).apply {
                to = conversation.id
                from = user_id.toLong()
                body = message
                event = "chatevent"
                room = conversation.id.toString()
                myId = myMessage.myId
                this.type = ChatObjectType.TEXT
                timestamp = System.currentTimeMillis()
            })
        }
    }



    fun updateMessage(chatObject: ChatObject, status : Int) {
        // Only the first message with a matching myId gets the new status. refreshMessages then
        // runs so observers see the change.
        val old = app.chatDataRepository.currentMessages.value!!.filter { msg->
            msg.myId == chatObject.myId
        }
        old.firstOrNull()?.status = status
        app.chatDataRepository.refreshMessages()
    }
}
