/*
 * Fetches one page of likes on a feed comment as a Play Services task. Invoking it builds an
 * "sn_get_comment_likes" call from the comment's code and the page, runs the request on the io
 * scheduler, and completes the TaskCompletionSource on the main thread.
 */
package smf.kupiavto.mvp.sn.data

import com.google.android.gms.tasks.TaskCompletionSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.mvp.sn.common.ApiCall
import smf.kupiavto.mvp.sn.common.RestException
import smf.kupiavto.mvp.sn.models.FeedPostComment
import smf.kupiavto.mvp.sn.models.FeedPostLikeModel

internal class FeedPostDataRepositoryGetCommentLikesClosure constructor(
    private val feedPostComment: FeedPostComment,
    private val page: Int
) : (TaskCompletionSource<FeedPostLikeModel>) -> Unit {

    private fun onLikes(
        taskSource: TaskCompletionSource<FeedPostLikeModel>,
        model: FeedPostLikeModel
    ) {
        // A response can arrive and still fail: only status 200 gives a result, and anything else
        // ends the task with the server's message.
        if (model.status == 200) {
            taskSource.setResult(model)
        } else {
            taskSource.setException(RestException(model.message))
        }
    }

    /**
     * Any transport or parsing error ends the task with the shared RestException.DEFALT, and the
     * throwable itself is dropped.
     */
    private fun onError(taskSource: TaskCompletionSource<FeedPostLikeModel>, e: Throwable) {
        taskSource.setException(RestException.DEFALT)
    }

    override fun invoke(taskSource: TaskCompletionSource<FeedPostLikeModel>) {
        ApiCall("sn_get_comment_likes")
            .addParameter("code", feedPostComment.code)
            .addParameter("page", page)
            .payload()
            .let {
                AvtoVseApplication.api
                    .getLikes(it)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        { onLikes(taskSource, it) },
                        { onError(taskSource, it) }
                    )
            }
    }
}
