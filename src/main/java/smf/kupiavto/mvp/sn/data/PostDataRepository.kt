/*
 * Wraps post, review, parts, equipment and search server requests as Google Play services Tasks
 * that callers can chain or listen to. Each method builds its Task through the task helper, either
 * by handing it a closure object or an inline lambda that gets a task source. The lambdas follow
 * one path: optionally report an analytics event through ReportStats, build an ApiCall with a
 * method name and parameters, then send its payload through AvtoVseApplication.api. A status of
 * 200 completes the task with a result, and a transport error fails it with RestException.DEFALT.
 */
package smf.kupiavto.mvp.sn.data

import com.google.android.gms.tasks.Task
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.fragment.tab.PostFilterParams
import smf.kupiavto.model.EquipmentDataModel
import smf.kupiavto.model.Parts
import smf.kupiavto.model.PartsDataModel
import smf.kupiavto.model.Post
import smf.kupiavto.model.PostDataModel
import smf.kupiavto.model.Review
import smf.kupiavto.model.ReviewModel
import smf.kupiavto.model.ServicesDataModel
import smf.kupiavto.mvp.sn.common.ApiCall
import smf.kupiavto.mvp.sn.common.ReportStats
import smf.kupiavto.mvp.sn.common.RestException
import smf.kupiavto.mvp.sn.common.task
import smf.kupiavto.mvp.sn.models.CarReview
import smf.kupiavto.mvp.sn.models.PhaetonDataModel
import smf.kupiavto.mvp.sn.models.ProfileData

/**
 * Has no fields, so every call is independent and nothing has to be set up or called first.
 */
class PostDataRepository {

    /**
     * The request logic lives in the closure object passed to task; this method only captures the
     * profile, text and rating for it.
     */
    fun submitReview(text: String, rating: Float, profileData: ProfileData): Task<ReviewModel> {
        return task(PostDataRepositorySubmitReviewClosure(profileData, text, rating))

    }

    fun likeReview(review: Review, like: Boolean): Task<Boolean> {
        return task(PostDataRepositoryLikeReviewClosure(review, like))
    }

    fun replyReview(text: String, review: Review): Task<ReviewModel> {
        return task(PostDataRepositoryReplyReviewClosure(review, text))

    }

    fun deleteReview(review: Review): Task<Boolean> {
        // The task resolves to true only on status 200; any other status fails it with a
        // RestException built from the server message rather than resolving false.
        return task { taskSource ->

            ReportStats.report("delete_review").param("profile_code", review.toProfile.code).param("code", review.code).send()

            val request = ApiCall("sn_deleteReview")
            request.addParameter("review_code",review.code)

            // subscribeOn runs the network call on the IO pool and observeOn delivers the response
            // on the main thread, so the task source is completed on the main thread.
            AvtoVseApplication.api.getReviews(request.payload()).subscribeOn(Schedulers.io()).observeOn(
                AndroidSchedulers.mainThread()).subscribe({ response ->

                if (response.status == 200) {
                    taskSource.setResult(true)
                } else {
                    taskSource.setException(RestException(response.message))
                }
            }, { error ->
                taskSource.setException(RestException.DEFALT)
            })

        }

    }

    fun renewPost(post: Post): Task<Boolean> {
        return task(PostDataRepositoryRenewPostClosure(post))

    }

    fun deletePost(post: Post): Task<Boolean> {
        // Unlike deleteReview, a non-200 status here resolves the task with false instead of
        // failing it, so callers must check the Boolean; only a transport error fails this task.
        return task { taskSource ->

            ReportStats.report("sell_post_list").param("post_code", post.code).send()

            val request = ApiCall("removePost")
            request.addParameter("code",post.code)

            // The removePost call is sent through the getProfile endpoint, and only the response
            // status is read.
            AvtoVseApplication.api.getProfile(request.payload()).subscribeOn(Schedulers.io()).observeOn(
                AndroidSchedulers.mainThread()).subscribe({ response ->

                if (response.status == 200) {
                    taskSource.setResult(true)
                } else {
                    taskSource.setResult(false)
                }
            }, { error ->
                taskSource.setException(RestException.DEFALT)
            })

        }

    }

    fun postFavorite(post: Post, favorite: Boolean): Task<Boolean> {
        return task(PostDataRepositoryPostFavoriteClosure(post, favorite))

    }

    /**
     * Each search method passes the page and filter to its own closure, and the request built from
     * them is decided there.
     */
    fun searchServices(page: Int, searchParams: PostFilterParams): Task<ServicesDataModel>{
        return task(PostDataRepositorySearchServicesClosure(page, searchParams))
    }

    fun searchPhaetonParts(page: Int, searchParams: PostFilterParams): Task<PhaetonDataModel>{
        return task(PostDataRepositorySearchPhaetonPartsClosure(page, searchParams))

    }

    fun searchParts(page: Int, searchParams: PostFilterParams): Task<PartsDataModel>{
        return task(PostDataRepositorySearchPartsClosure(page, searchParams))

    }

    fun searchPosts(page: Int, searchParams: PostFilterParams): Task<PostDataModel>{
        return task(PostDataRepositorySearchPostsClosure(page, searchParams))

    }

    fun getCarReviews(post_code: String, page: Int): Task<List<CarReview>> {
        return task { taskSource ->

            val request = ApiCall("carReviewsByPost")
            request.addParameter("post_code",post_code)
            request.addParameter("page",page)
            // perPage is fixed at 4, so each page asks for four reviews, and callers must change
            // page to load further reviews.
            request.addParameter("perPage",4)

            AvtoVseApplication.api.getCarReviews(request.payload()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ response ->

                if (response.status == 200) {
                    // When the server reports a totalCount of 0, the task completes with a new
                    // empty list and response.carReviews is not read.
                    if (response.totalCount > 0){
                        taskSource.setResult(response.carReviews)
                    }else{
                        taskSource.setResult(arrayListOf())
                    }
                } else {
                    taskSource.setException(RestException(response.message))
                }
            }, { error ->
                taskSource.setException(RestException.DEFALT)
            })

        }

    }

    fun getPartsByUrl(url: String): Task<Parts> {
        // Reports a parts_view event carrying the url before the request, so the event is sent
        // even if the lookup then fails.
        return task { taskSource ->

            ReportStats.report("parts_view").param("url", url).send()

            val request = ApiCall("get_parts_by_url")
            request.addParameter("url",url)

            AvtoVseApplication.api.getParts(request.payload()).subscribeOn(Schedulers.io()).observeOn(
                AndroidSchedulers.mainThread()).subscribe({ response ->

                if (response.status == 200) {
                    taskSource.setResult(response.part)
                } else {
                    taskSource.setException(RestException(response.message))
                }
            }, { error ->
                taskSource.setException(RestException.DEFALT)
            })

        }

    }

    fun getPost(post_code: String): Task<Post> {
        return task { taskSource ->

            ReportStats.report("sell_post_view").param("post_code", post_code).send()

            val request = ApiCall("getPost")
            request.addParameter("code",post_code)

            AvtoVseApplication.api.getPost(request.payload()).subscribeOn(Schedulers.io()).observeOn(
                AndroidSchedulers.mainThread()).subscribe({ response ->

                if (response.status != null && response.status == 200) {
                    taskSource.setResult(response.post)
                } else {
                    taskSource.setException(RestException(response.message))
                }
            }, { error ->
                taskSource.setException(RestException.DEFALT)
            })

        }

    }

    fun getPostEquipments(generationId: Int): Task<ArrayList<Post>>{
        return task(PostDataRepositoryGetPostEquipmentsClosure(generationId))

    }

    fun getPostEquipmentPrices(equipmentId: Int): Task<ArrayList<Post>>{
        // Sends post_list_equipment_prices through the getLastPostData endpoint and resolves with
        // the response's posts list for that equipment id.
        return task { taskSource ->

            val request = ApiCall("post_list_equipment_prices")
            request.addParameter("car_equipment_id",equipmentId)

            AvtoVseApplication.api.getLastPostData(request.payload()).subscribeOn(Schedulers.io()).observeOn(
                AndroidSchedulers.mainThread()).subscribe({ response ->

                if (response.status != null && response.status == 200) {
                    taskSource.setResult(response.posts)
                } else {
                    taskSource.setException(RestException(response.message))
                }
            }, { error ->
                taskSource.setException(RestException.DEFALT)
            })

        }

    }

    fun getPostEquipment(equipmentId: Int): Task<EquipmentDataModel>{
        return task { taskSource ->

            val request = ApiCall("post_list_equipment_data")
            request.addParameter("car_equipment_id",equipmentId)

            AvtoVseApplication.api.getEquipmentData(request.payload()).subscribeOn(Schedulers.io()).observeOn(
                AndroidSchedulers.mainThread()).subscribe({ response ->

                if (response.status != null && response.status == 200) {
                    // The response object itself is the result, so callers receive its status and
                    // message fields along with the equipment data.
                    taskSource.setResult(response)
                } else {
                    taskSource.setException(RestException(response.message))
                }
            }, { error ->
                taskSource.setException(RestException.DEFALT)
            })

        }

    }

    fun getReviews(page: Int, searchParams: PostFilterParams): Task<ReviewModel>{
        // The closure takes searchParams before page, the reverse of this method's parameter
        // order, so keep that order when changing the call.
        return task(PostDataRepositoryGetReviewsClosure(searchParams, page))

    }

}
