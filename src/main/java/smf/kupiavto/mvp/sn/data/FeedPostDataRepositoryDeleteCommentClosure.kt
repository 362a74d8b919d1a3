/*
 * Deletes one feed post comment on the server and reports the outcome through the given
 * TaskCompletionSource. A statistics event is sent first. Then the delete call, keyed by the
 * comment's code, runs on the IO scheduler, and the task is completed on the main thread.
 */
package smf.kupiavto.mvp.sn.data

import com.google.android.gms.tasks.TaskCompletionSource

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.mvp.sn.common.ApiCall
import smf.kupiavto.mvp.sn.common.ReportStats
import smf.kupiavto.mvp.sn.common.RestException
import smf.kupiavto.mvp.sn.models.FeedPostComment

internal class FeedPostDataRepositoryDeleteCommentClosure(private val comment: FeedPostComment) : (TaskCompletionSource<Boolean>) -> Unit{
    override fun invoke(taskSource: TaskCompletionSource<Boolean>) {
        ReportStats.report("post_comment_create")
                .param("post_comment_code", comment.code)
                .send()
        val content = ApiCall("sn_delete_feed_post_comment")
                .addParameter("code", comment.code)
                .payload()
        AvtoVseApplication.api.submitResponse(content)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ feedResponse -> if (feedResponse.status == 200) {
                    taskSource.setResult(true)
                } else {
                    // A non-200 status is not treated as an error here: the task still succeeds,
                    // but with false, so callers must check the value.
                    taskSource.setResult(false)
                }
                },{
                    // Any stream error fails the task with the shared RestException.DEFALT.
                    taskSource.setException(RestException.DEFALT)
                })
    }
}
