/*
 * Keeps the chat state in LiveData holders (the conversation list, the open conversation and its
 * messages, profiles and an unread counter) and wraps each server request as a Task. Each request
 * builds an ApiCall payload, runs on the io scheduler and returns on the main thread. A status
 * other than 200 fails the task, and a transport error fails it with RestException.DEFALT.
 * Incoming messages go through addMessage, which finds their conversation in the cache or on the
 * server, updates its preview and unread count, and adds the message to currentMessages only if it
 * belongs to currentConversation. Lists are changed in place, so observers see a change only when
 * the value is assigned again.
 */
package smf.kupiavto.mvp.sn.data

import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.google.android.gms.tasks.Task
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.model.UserData
import smf.kupiavto.mvp.sn.common.ApiCall
import smf.kupiavto.mvp.sn.common.ReportStats
import smf.kupiavto.mvp.sn.common.RestException
import smf.kupiavto.mvp.sn.common.task
import smf.kupiavto.mvp.sn.models.ChatConversation
import smf.kupiavto.mvp.sn.models.ChatConversationMessagesModel
import smf.kupiavto.mvp.sn.models.ChatConversationModel
import smf.kupiavto.mvp.sn.models.ChatObject
import smf.kupiavto.mvp.sn.models.ProfileData

class ChatDataRepository {
    val userData = MutableLiveData<UserData>()

    var conversations = MutableLiveData<ArrayList<ChatConversation>>()
    var currentConversation = MutableLiveData<ChatConversation>()
    var currentMessages = MutableLiveData<ArrayList<ChatObject>>()
    var currentProfile = MutableLiveData<ProfileData>()
    /**
     * Set to 0 in init, so observers never read a null count.
     */
    var notification_count = MutableLiveData<Int>()

    init {
        this.notification_count.value = 0
    }

    val profileData = MutableLiveData<ProfileData>()


    /**
     * Gives the shared currentMessages holder only when the argument's id matches
     * currentConversation. It returns null for any other conversation and when none is open.
     */
    fun getMessages(conversation: ChatConversation): MutableLiveData<ArrayList<ChatObject>>? {
        return if (currentConversation.value != null) {

            if (currentConversation.value!!.id == conversation.id) {

                currentMessages
            } else {

                null
            }

        } else {

            null
        }
    }

    fun loadConversationMessages(
        page: Int,
        conversation: ChatConversation
    ): Task<ChatConversationMessagesModel> {
        // Paging is done by the closure, which receives the page, the conversation and this
        // repository.
        return task(ChatDataRepositoryLoadConversationMessagesClosure(page, conversation, this))
    }

    fun addMessage(chatObject: ChatObject) {
        // The stats event is sent for each incoming message before its conversation is looked up.
        ReportStats.report("chat_message").send()
        Log.i("websocket", "adding message in repository: " + chatObject)
        // On a cache miss the lookup fetches the conversation by sender id, and that fetch adds it
        // to conversations, so indexOfFirst below can find it.
        getConversation(chatObject.room.toLong(), chatObject.from)
            .addOnSuccessListener { conversation ->


                var index = conversations.value!!.indexOfFirst {
                    it.id == chatObject.room.toLong()
                }
                Log.i("websocket", "index of conversations  from filter: " + index)
                conversations.value!![index].last_message_snippet = chatObject.body
                // Image messages show the localized photo label instead of their body.
                if (chatObject.mimetype.startsWith("image")) {
                    conversations.value!![index].last_message_snippet =
                        AvtoVseApplication.cx.resources.getString(R.string.a_foto)
                }
                conversations.value!![index].last_message_timestamp = chatObject.timestamp
                // These fields are changed inside the list, so the self-assignment that follows is
                // what notifies observers.
                conversations.value!![index].unread++
                conversations.value = conversations.value

                if (thisConversation(chatObject.room.toLong())) {

                    // The single-item overload is used, so the new message goes to index 0.
                    currentMessages.plusAssign(chatObject)
                }
                Log.i("websocket", "message added in repository: " + chatObject)
            }
    }

    fun loadConversations(page: Int): Task<ChatConversationModel> {
        return task(ChatDataRepositoryLoadConversationsClosure(page, this))
    }

    fun getConversation(profileData: ProfileData): Task<ChatConversation> {
        return task { source ->
            val call = ApiCall("avchat_getConversation")

            // A profile whose id is 0 or negative is looked up by user_id instead, as with the
            // sender lookup in the other overload.
            if (profileData.id > 0) {
                call.addParameter("profile_id", profileData.id)
            } else {
                call.addParameter("user_id", profileData.user_id)
            }



            AvtoVseApplication.api.getConversations(call.payload()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe({ conversationsData ->
                    if (conversationsData.status != null && conversationsData.status == 200) {
                        // Only the first conversation in the response is used.
                        val conversation = conversationsData.conversations[0]
                        // When the list is not loaded yet it starts with this conversation, so the
                        // contains check below finds it and nothing is added twice.
                        if (conversations.value == null) {
                            conversations.value = arrayListOf<ChatConversation>(conversation)
                        }

                        // The duplicate check relies on ChatConversation equality.
                        if (conversations.value!!.contains(conversation) == false) {
                            conversations.plusAssign(
                                arrayListOf<ChatConversation>(conversation)
                            )
                        }

                        source.setResult(conversation)
                    } else {
                        // A missing status fails the task just like a status other than 200.
                        source.setException(Exception("Not found user"))
                    }
                }, {
                    // Network and parsing failures all become RestException.DEFALT.
                    source.setException(RestException.DEFALT)
                })
        }

    }


    /** Returns the cached conversation, or fetches it for the sender when it is not loaded yet */
    fun getConversation(conversation_id: Long, from: Long): Task<ChatConversation> {

        return task { source ->

            var conversation =
                conversations.value?.filter { it.id == conversation_id }?.firstOrNull()
            if (conversation == null) {
                getConversation(
                    ProfileData(
                        user_id = from
                    )
                ).addOnSuccessListener { item ->
                    source.setResult(item)
                }
            } else {
                source.setResult(conversation)
            }
        }
    }

    fun blockUser(conversationId: Long): Task<Boolean> {

        return task { source ->
            val call = ApiCall("avchat_blockProfile")

            call.addParameter("conversation_id", conversationId)

            // The blocking request goes through the getConversations endpoint, and only the
            // response status is checked.
            AvtoVseApplication.api.getConversations(call.payload()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe({ conversationsData ->
                    var status = conversationsData.status
                    if (status == null || status != 200) {
                        source.setException(Exception("Not found user"))
                    } else {
                        source.setResult(true)
                    }
                }, {
                    source.setException(RestException.DEFALT)
                })


        }
    }

    fun clearChat(conversationId: Long): Task<Boolean> {
        return task { source ->
            val call = ApiCall("avchat_deleteConversation")

            call.addParameter("conversation_id", conversationId)

            // Only the server is asked to delete the conversation; the local conversations list
            // stays unchanged.
            AvtoVseApplication.api.getConversations(call.payload()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe({ conversationsData ->
                    var status = conversationsData.status
                    if (status == null || status != 200) {
                        source.setException(Exception("Not found user"))
                    } else {
                        source.setResult(true)
                    }
                }, {
                    source.setException(RestException.DEFALT)
                })
        }

    }



    fun updateStatus(conversation_id: Long, myId: Long, status: Int) {
        if (thisConversation(conversation_id)) {
            if (currentMessages.value != null) {
                // The first message whose myId matches gets the new status. The list is not
                // reassigned, so observers see the change only after refreshMessages or another
                // assignment.
                val message = currentMessages.value!!.filter { it.myId == myId }.firstOrNull()
                message?.status = status
            }
        }
    }

    /**
     * True only when a conversation is open and its id equals id.
     */
    fun thisConversation(id: Long): Boolean {
        return if (currentConversation.value != null) {
            if (currentConversation.value!!.id == id) {
                true
            } else {
                false
            }
        } else {
            false
        }
    }

    fun refreshMessages(){
        // Assigning the same list again sends it to observers after in-place edits.
        currentMessages.value = currentMessages.value
    }

    /**
     * Appends to the end and creates the list if it is null; for example, [a, b] plus [c, d] gives
     * [a, b, c, d].
     */
    fun <T> MutableLiveData<ArrayList<T>>.plusAssign(values: List<T>) {
        var value = this.value
        if (value == null) {
            value = ArrayList()
        }
        value.addAll(values)
        this.value = value
    }

    /** Inserts a single item at the top of the list */
    fun <T> MutableLiveData<ArrayList<T>>.plusAssign(values: T) {
        var value = this.value
        if (value == null) {
            value = ArrayList()
        }
        // For example, [b, c] plus a gives [a, b, c].
        value.add(0, values)
        this.value = value
    }
}
