/*
 * Fetches one page of the conversation list from the chat API and stores it in the repository's
 * conversations value, then completes the given task with the response. The request runs on the IO
 * scheduler and the response is handled on the main thread.
 */
package smf.kupiavto.mvp.sn.data

import com.google.android.gms.tasks.TaskCompletionSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.mvp.sn.common.ApiCall
import smf.kupiavto.mvp.sn.common.RestException
import smf.kupiavto.mvp.sn.models.ChatConversationModel

internal class ChatDataRepositoryLoadConversationsClosure(
    private val page: Int,
    private val repository: ChatDataRepository
) : (TaskCompletionSource<ChatConversationModel>) -> Unit {
    override fun invoke(taskSource: TaskCompletionSource<ChatConversationModel>) {
        val call = ApiCall("avchat_conversations")
                .addParameter("page", page)
                .payload()
        AvtoVseApplication.api.getConversations(call)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ model ->
                if (model.status != 200) {
                    // A non-200 status fails the task and leaves the repository unchanged.
                    taskSource.setException(Exception("Not found user"))
                } else {
                    if (page == 1) {
                        // Page 1 replaces the list, so a refresh drops pages loaded earlier.
                        repository.conversations.value = model.conversations
                    } else {
                        // Pages after the first go through the repository's plusAssign on the
                        // existing list instead of replacing it.
                        repository.run { conversations.plusAssign(model.conversations) }
                    }
                    taskSource.setResult(model)
                }
            }, {
                // Transport errors map to one shared RestException value.
                taskSource.setException(RestException.DEFALT)
            })
    }
}
