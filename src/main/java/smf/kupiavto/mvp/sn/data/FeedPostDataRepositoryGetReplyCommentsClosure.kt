/*
 * Fetches one page of replies to a single comment, identified by its code, and completes a
 * TaskCompletionSource with the response model. invoke builds the request, runs it on the IO
 * scheduler, and hands the reply to onResult or onError on the main thread.
 */
package smf.kupiavto.mvp.sn.data

import com.google.android.gms.tasks.TaskCompletionSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.model.FeedPostCommentsDataModel
import smf.kupiavto.mvp.sn.common.ApiCall
import smf.kupiavto.mvp.sn.common.RestException

internal class FeedPostDataRepositoryGetReplyCommentsClosure constructor(
    private val commentCode: String,
    private val page: Int
) : (TaskCompletionSource<FeedPostCommentsDataModel>) -> Unit {

    /**
     * A status of exactly 200 completes the task with the model as received. A null or any other
     * status fails it with RestException(model.message).
     */
    private fun onResult(
        taskSource: TaskCompletionSource<FeedPostCommentsDataModel>,
        model: FeedPostCommentsDataModel
    ) {
        if (model.status != null && model.status == 200) {
            taskSource.setResult(model)
        } else {
            taskSource.setException(RestException(model.message))
        }
    }

    /**
     * The error is discarded, so callers only ever see RestException.DEFALT for transport
     * failures.
     */
    private fun onError(
        taskSource: TaskCompletionSource<FeedPostCommentsDataModel>,
        e: Throwable
    ) {
        taskSource.setException(RestException.DEFALT)
    }

    override fun invoke(taskSource: TaskCompletionSource<FeedPostCommentsDataModel>) {
        // The page size is fixed at 10 in the request; callers choose only the page number.
        ApiCall("sn_get_feed_post_reply_comments")
            .addParameter("post_comment_code", commentCode)
            .addParameter("page", page)
            .addParameter("perPage", 10)
            .payload()
            .let {
                AvtoVseApplication.api
                    .getFeedComments(it)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        { onResult(taskSource, it) },
                        { onError(taskSource, it) }
                    )
            }
    }
}
