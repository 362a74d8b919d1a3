/*
 * Submits a rating and text review for a profile and completes a Tasks completion source with the
 * returned ReviewModel. The invoke method sends the profile_review_create report first, so the
 * review is logged even when the submission later fails. It then posts sn_submitProfileReview on
 * the io scheduler and handles the reply on the main thread.
 */
package smf.kupiavto.mvp.sn.data

import com.google.android.gms.tasks.TaskCompletionSource

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers


import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.model.ReviewModel
import smf.kupiavto.mvp.sn.common.ApiCall
import smf.kupiavto.mvp.sn.common.ReportStats
import smf.kupiavto.mvp.sn.common.RestException
import smf.kupiavto.mvp.sn.models.ProfileData

internal class PostDataRepositorySubmitReviewClosure(
    private val profileData: ProfileData,
    private val text: String,
    private val rating: Float
) : (TaskCompletionSource<ReviewModel>) -> Unit {

    override fun invoke(taskSource: TaskCompletionSource<ReviewModel>) {
        // Report the review submission
        ReportStats.report("profile_review_create").param("profile_code", profileData.code).send()
        // Build API call
        val call = ApiCall("sn_submitProfileReview")
            .addParameter("profile_code", profileData.code)
            .addParameter("text", text)
            .addParameter("rating", rating)

        // Execute API call
        AvtoVseApplication.api.getReviews(call.payload())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { dataModel ->
                    if (dataModel.status == 200) {
                        // Only status 200 yields a result; any other status fails with the
                        // server's message, and a transport error fails with RestException.DEFALT.
                        taskSource.setResult(dataModel)
                    } else {
                        taskSource.setException(
                            RestException(
                                dataModel.message
                            )
                        )
                    }
                },
                // if failed
                { t -> taskSource.setException(RestException.DEFALT) }
            )
    }
}
