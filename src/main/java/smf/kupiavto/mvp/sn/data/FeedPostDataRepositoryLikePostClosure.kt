/*
 * Likes or unlikes a post on the server and completes a TaskCompletionSource<Boolean>. invoke
 * first sends a "post_like" stats event, then picks the like or unlike endpoint from the like
 * flag. It runs the call on the IO scheduler and reports the main-thread reply through onResponse
 * or onError.
 */
package smf.kupiavto.mvp.sn.data

import com.google.android.gms.tasks.TaskCompletionSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.model.ServerResponse
import smf.kupiavto.mvp.sn.common.ApiCall
import smf.kupiavto.mvp.sn.common.ReportStats
import smf.kupiavto.mvp.sn.common.RestException
import smf.kupiavto.mvp.sn.models.FeedPost

internal class FeedPostDataRepositoryLikePostClosure constructor(
    private val post: FeedPost,
    private val like: Boolean
) : (TaskCompletionSource<Boolean>) -> Unit {

    /**
     * A non-200 status is not an error here. The task succeeds with false, and only a status of
     * 200 yields true.
     */
    private fun onResponse(taskSource: TaskCompletionSource<Boolean>, response: ServerResponse) {
        if (response.status == 200) {
            taskSource.setResult(true)
        } else {
            taskSource.setResult(false)
        }
    }

    /**
     * Only transport or parsing failures fail the task, always as RestException.DEFALT.
     */
    private fun onError(taskSource: TaskCompletionSource<Boolean>, e: Throwable) {
        taskSource.setException(RestException.DEFALT)
    }

    override fun invoke(taskSource: TaskCompletionSource<Boolean>) {
        // The same event name and post_code are reported for both liking and unliking, before the
        // request and whatever its outcome.
        ReportStats.report("post_like")
            .param("post_code", post.code)
            .send()

        ApiCall(if (like) "sn_like_feed_post" else "sn_unlike_feed_post")
            .addParameter("post_code", post.code)
            .payload()
            .let {
                AvtoVseApplication.api
                    .submitResponse(it)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        { onResponse(taskSource, it) },
                        { onError(taskSource, it) }
                    )
            }
    }
}
