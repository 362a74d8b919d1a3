/*
 * Loads one page of comments for a post, identified by its code, and hands the whole response
 * model to the task. After a statistics event, the sn_get_feed_post_comments call carries both the
 * post code and the page number. The request runs on the IO scheduler, and the task completes on
 * the main thread.
 */
package smf.kupiavto.mvp.sn.data

import com.google.android.gms.tasks.TaskCompletionSource

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.model.FeedPostCommentsDataModel
import smf.kupiavto.mvp.sn.common.ApiCall
import smf.kupiavto.mvp.sn.common.ReportStats
import smf.kupiavto.mvp.sn.common.RestException

internal class FeedPostDataRepositoryGetCommentsClosure(private val postCode: String, private val page:Int) : (TaskCompletionSource<FeedPostCommentsDataModel>) -> Unit {
    override fun invoke(taskSource: TaskCompletionSource<FeedPostCommentsDataModel>) {
        ReportStats.report("post_view")
                .param("post_code", postCode)
                .send()
        val content = ApiCall("sn_get_feed_post_comments")
                .addParameter("post_code", postCode)
                .addParameter("page", page)
                .payload()
        AvtoVseApplication.api.getFeedComments(content)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ commentsDataModel ->
                    val status = commentsDataModel.status
                    // A missing status counts as a failure just like a non-200 one, so in both
                    // cases the task fails with the server's message.
                    if (status == null || status != 200) {
                        taskSource.setException(RestException(commentsDataModel.message))
                    } else {
                        taskSource.setResult(commentsDataModel)
                    }
                },{
                    // Stream errors fail the task with RestException.DEFALT.
                    taskSource.setException(RestException.DEFALT)
                })
    }

}
