/*
 * Fetches one page of car-review posts, filtered by a CarQuestionFilterDto, and completes a
 * TaskCompletionSource with the whole response model. It uses the same endpoint as the question
 * list and differs only by the CAR_REVIEW type and the "post_list_reviews" event name. invoke
 * builds the parameters and report together, sends the report, and then runs the call on the IO
 * scheduler. The reply goes to onResult or onError on the main thread.
 */
package smf.kupiavto.mvp.sn.data

import com.google.android.gms.tasks.TaskCompletionSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.model.FeedPostDataModel
import smf.kupiavto.mvp.sn.common.ApiCall
import smf.kupiavto.mvp.sn.common.ReportStats
import smf.kupiavto.mvp.sn.common.RestException
import smf.kupiavto.mvp.sn.models.FeedPostType
import smf.kupiavto.mvp.sn.views.home.videoPlay.CarQuestionFilterDto

internal class FeedPostDataRepositoryGetReviewPostsClosure constructor(
    private val page: Int,
    private val carQuestionFilterDto: CarQuestionFilterDto
) : (TaskCompletionSource<FeedPostDataModel>) -> Unit {

    /**
     * On a status of exactly 200, mutateMedia runs on each post and the full model is returned. A
     * null or other status fails the task with RestException(model.message).
     */
    private fun onResult(
        taskSource: TaskCompletionSource<FeedPostDataModel>,
        model: FeedPostDataModel
    ) {
        if (model.status != null && model.status == 200) {
            model.feedPosts.forEach {
                it.mutateMedia()
            }
            taskSource.setResult(model)
        } else {
            taskSource.setException(RestException(model.message))
        }
    }

    /**
     * The original exception is dropped in favour of RestException.DEFALT.
     */
    private fun onError(taskSource: TaskCompletionSource<FeedPostDataModel>, e: Throwable) {
        taskSource.setException(RestException.DEFALT)
    }

    override fun invoke(taskSource: TaskCompletionSource<FeedPostDataModel>) {
        val report = ReportStats
            .report("post_list_reviews")
        val apiCall = ApiCall("sn_get_my_feed_posts")
            .addParameter("type", FeedPostType.CAR_REVIEW.name)
            .addParameter("page", page)
        report.param("type", FeedPostType.CAR_REVIEW.name)
        report.param("page", page)

        // A filter id of zero or below means no filter and is omitted from both request and
        // report. For example, brandId 3 with modelId 0 sends brand_id but no model_id.
        if (carQuestionFilterDto.city_id > 0) {
            report.param("city_id", carQuestionFilterDto.city_id)
            apiCall.addParameter("city_id", carQuestionFilterDto.city_id)
        }
        if (carQuestionFilterDto.brandId > 0) {
            report.param("brand_id", carQuestionFilterDto.brandId)
            apiCall.addParameter("brand_id", carQuestionFilterDto.brandId)
        }
        if (carQuestionFilterDto.modelId > 0) {
            report.param("model_id", carQuestionFilterDto.modelId)
            apiCall.addParameter("model_id", carQuestionFilterDto.modelId)
        }
        if (carQuestionFilterDto.generationId > 0) {
            report.param("generation_id", carQuestionFilterDto.generationId)
            apiCall.addParameter("generation_id", carQuestionFilterDto.generationId)
        }
        if (carQuestionFilterDto.category_id > 0) {
            report.param("category_id", carQuestionFilterDto.category_id)
            apiCall.addParameter("category_id", carQuestionFilterDto.category_id)
        }
        // Blank search text is skipped instead of being sent as an empty "text" value.
        if (carQuestionFilterDto.searchText.isNotEmpty()) {
            report.param("text", carQuestionFilterDto.searchText)
            apiCall.addParameter("text", carQuestionFilterDto.searchText)
        }

        // The report is sent before the call is made, so it counts attempts regardless of the
        // outcome.
        report.send()
        apiCall.payload()
            .let {
                AvtoVseApplication.api
                    .getFeedPosts(it)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        { onResult(taskSource, it) },
                        { onError(taskSource, it) }
                    )
            }
    }
}
