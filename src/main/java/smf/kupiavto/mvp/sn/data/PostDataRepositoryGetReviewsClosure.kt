/*
 * Requests one page of profile reviews and completes the given task with the whole ReviewModel
 * response. Invoking the object first sends a profile_reviews statistic, then builds the
 * sn_profileReviews call. The call runs on the IO scheduler and the task is resolved on the main
 * thread.
 */
package smf.kupiavto.mvp.sn.data

import com.google.android.gms.tasks.TaskCompletionSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.fragment.tab.PostFilterParams
import smf.kupiavto.model.ReviewModel
import smf.kupiavto.mvp.sn.common.ApiCall
import smf.kupiavto.mvp.sn.common.ReportStats
import smf.kupiavto.mvp.sn.common.RestException

internal class PostDataRepositoryGetReviewsClosure(private val searchParams: PostFilterParams,
                                                   private val page: Int) :
        (TaskCompletionSource<ReviewModel>) -> Unit {

    override fun invoke(taskSource: TaskCompletionSource<ReviewModel>) {

        ReportStats.report("profile_reviews")
                .param("profile_code", searchParams.profileCode)
                .send()

        val call = ApiCall("sn_profileReviews")
        // Page size is fixed at 10, and the page number is sent exactly as given.
        call.addParameter("page", page)
        call.addParameter("perPage", 10)

        // An empty profile code leaves the filter out of the call, but the statistic above still
        // carries it with an empty value.
        if (searchParams.profileCode.isNotEmpty()) {
            call.addParameter("profile_code", searchParams.profileCode)
        }

        AvtoVseApplication.api
                .getReviews(call.payload())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ m ->
                    if (m.status == 200)
                        // The whole model is handed over, not just its list, so the task's
                        // consumer still has the status and message.
                        taskSource.setResult(m)
                    else
                        taskSource.setException(RestException(m.message))
                }, { _ ->
                    taskSource.setException(RestException.DEFALT)
                })
    }
}
