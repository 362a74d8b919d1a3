/*
 * Posts a reply text to a review through sn_replyReview and completes the task with the
 * ReviewModel the server returns. The profile_review_reply statistic is sent first. The request
 * then goes through the same getReviews endpoint that lists reviews, so the reply response is
 * parsed as a ReviewModel.
 */
package smf.kupiavto.mvp.sn.data

import com.google.android.gms.tasks.TaskCompletionSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.model.Review
import smf.kupiavto.model.ReviewModel
import smf.kupiavto.mvp.sn.common.ApiCall
import smf.kupiavto.mvp.sn.common.ReportStats
import smf.kupiavto.mvp.sn.common.RestException

internal class PostDataRepositoryReplyReviewClosure(private val review: Review,
                                                    private val text: String) :
        (TaskCompletionSource<ReviewModel>) -> Unit {

    override fun invoke(taskSource: TaskCompletionSource<ReviewModel>) {

        ReportStats.report("profile_review_reply")
                .param("review_code", review.code)
                .send()

        val call = ApiCall("sn_replyReview")
        call.addParameter("review_code", review.code)
        // The text is sent as given, with no check for emptiness here.
        call.addParameter("text", text)

        AvtoVseApplication.api
                .getReviews(call.payload())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ m ->
                    if (m.status == 200)
                        // Unlike the like and favorite calls, a status other than 200 fails the
                        // task with the server's message instead of resolving it.
                        taskSource.setResult(m)
                    else
                        taskSource.setException(RestException(m.message))
                }, { _ ->
                    taskSource.setException(RestException.DEFALT)
                })
    }
}
