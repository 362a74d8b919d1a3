/*
 * Sends a like or unlike request for a review and turns the server's answer into a Boolean task
 * result. A profile_review_like statistic with the review code goes out first, whichever way the
 * flag points. The chosen method then runs on the IO scheduler, and the result is delivered on the
 * main thread.
 */
package smf.kupiavto.mvp.sn.data

import com.google.android.gms.tasks.TaskCompletionSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.model.Review
import smf.kupiavto.mvp.sn.common.ApiCall
import smf.kupiavto.mvp.sn.common.ReportStats
import smf.kupiavto.mvp.sn.common.RestException

internal class PostDataRepositoryLikeReviewClosure(private val review: Review,
                                                   private val like: Boolean) :
        (TaskCompletionSource<Boolean>) -> Unit {

    override fun invoke(taskSource: TaskCompletionSource<Boolean>) {

        ReportStats.report("profile_review_like")
                .param("review_code", review.code)
                .send()

        val method = if (!like) "sn_likeReview" else "sn_unlikeReview"
        val data = ApiCall(method)
                .addParameter("review_code", review.code)
                .payload()
        AvtoVseApplication.api.submitResponse(data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    if (response.status == 200)
                        // A status other than 200 is not treated as an error here: the task
                        // succeeds with false. Only a stream error fails it, with
                        // RestException.DEFALT, so callers must check both the Boolean and task
                        // failure.
                        taskSource.setResult(true)
                    else
                        taskSource.setResult(false)
                }, { _ ->
                    taskSource.setException(RestException.DEFALT)
                })
    }
}
