/*
 * Fetches one page of a conversation's messages from the chat API and merges it into the shared
 * repository state, then completes the given TaskCompletionSource with the response. The request
 * runs on the IO scheduler and the response is handled on the Android main thread. There, the
 * repository's message list, current conversation and conversation list are all updated before the
 * task is completed, so anything chained on the task sees the new state.
 */
package smf.kupiavto.mvp.sn.data

import com.google.android.gms.tasks.TaskCompletionSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.mvp.sn.common.ApiCall
import smf.kupiavto.mvp.sn.common.RestException
import smf.kupiavto.mvp.sn.models.ChatConversation
import smf.kupiavto.mvp.sn.models.ChatConversationMessagesModel

internal class ChatDataRepositoryLoadConversationMessagesClosure(
    private val page: Int,
    private val conversation: ChatConversation,
    private val repository: ChatDataRepository
) : (TaskCompletionSource<ChatConversationMessagesModel>) -> Unit {
    override fun invoke(taskSource: TaskCompletionSource<ChatConversationMessagesModel>) {
        val call = ApiCall("avchat_messages")
                .addParameter("page", page)
                .addParameter("conversation_id", conversation.id)
                .payload()
        AvtoVseApplication.api.getConversationMessages(call)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ model ->
                if (model.status == 200) {
                    // Switching to another conversation starts from an empty message list
                    if (!repository.thisConversation(conversation.id)) {
                        // This reset only matters for later pages: on page 2 of a newly opened
                        // conversation the list is cleared here and then gets only page 2's
                        // messages.
                        repository.currentMessages.value = ArrayList()
                    }
                    if (page == 1) {
                        // The first page replaces the list outright, whichever conversation was
                        // shown before.
                        repository.currentMessages.value = model.messages
                    } else {
                        repository.run { currentMessages.plusAssign(model.messages) }
                    }
                    // The conversation list must already hold a value, or the null assertion
                    // throws.
                    val found = repository.conversations.value!!.firstOrNull { it.id == conversation.id }
                    if (found != null) {
                        repository.currentConversation.value = found
                        // This changes the shared conversation object in place.
                        found.unread = 0
                        // Re-post the list so observers see the cleared unread counter
                        repository.conversations.value = repository.conversations.value
                    }
                    taskSource.setResult(model)
                } else {
                    // Any status other than 200 fails the task with a generic exception.
                    taskSource.setException(Exception("Not found user"))
                }
            }, {
                // Network or parsing failures all become the same RestException.
                taskSource.setException(RestException.DEFALT)
            })
    }
}
