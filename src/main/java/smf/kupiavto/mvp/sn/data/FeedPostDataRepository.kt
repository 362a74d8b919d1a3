/*
 * Gives the feed screens one entry point for posts, comments, likes, tags, locations and media
 * uploads, each call returning a Task. Most reads hand a closure object to task; the rest build an
 * ApiCall here, send it on the io scheduler and complete the task on the main thread. Failures
 * arrive as RestException, carrying the server message when the reply says so and
 * RestException.DEFALT when the request itself fails. The only state is uploadingPost, a LiveData
 * list of posts being uploaded that observers can watch.
 */
package smf.kupiavto.mvp.sn.data

import android.content.Context
import android.net.Uri

import androidx.lifecycle.MutableLiveData

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.gson.JsonArray
import com.google.gson.JsonObject

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.model.Image
import smf.kupiavto.model.ServerResponse
import smf.kupiavto.model.Video
import smf.kupiavto.mvp.sn.common.ApiCall
import smf.kupiavto.mvp.sn.common.RestException

import smf.kupiavto.model.FeedPostCommentsDataModel
import smf.kupiavto.model.FeedPostDataModel
import smf.kupiavto.mvp.sn.common.task
import smf.kupiavto.mvp.sn.models.FeedPost
import smf.kupiavto.mvp.sn.models.FeedPostComment
import smf.kupiavto.mvp.sn.models.FeedPostLikeModel
import smf.kupiavto.mvp.sn.models.FeedPostLocation
import smf.kupiavto.mvp.sn.models.FeedPostTag
import smf.kupiavto.mvp.sn.models.ProfileData
import smf.kupiavto.mvp.sn.views.home.videoPlay.CarQuestionFilterDto

class FeedPostDataRepository {

    /**
     * Starts as an empty list, so the !! in addUploadingPost holds as long as no one sets it to
     * null.
     */
    val uploadingPost: MutableLiveData<ArrayList<FeedPost>> = MutableLiveData(ArrayList())

    /**
     * The list is changed in place, then assigned back to itself so that observers are notified.
     * Because the setter is used, the call belongs on the main thread.
     */
    fun addUploadingPost(post: FeedPost) {
        uploadingPost.value!!.add(post)
        uploadingPost.value = uploadingPost.value
    }

    fun getFeedPost(code: String): Task<FeedPost> =
        task(FeedPostDataRepositoryGetFeedPostClosure(code))

    fun getMyPosts(page: Int): Task<ArrayList<FeedPost>> =
        task(FeedPostDataRepositoryGetMyPostsClosure(page))

    fun getProfilePosts(profileData: ProfileData, page: Int): Task<ArrayList<FeedPost>> =
        task(FeedPostDataRepositoryGetProfilePostsClosure(profileData, page))

    fun getQuestionPosts(carQuestionFilterDto: CarQuestionFilterDto, page: Int): Task<FeedPostDataModel> =
        task(FeedPostDataRepositoryGetQuestionPostsClosure(page, carQuestionFilterDto))

    fun getReviewPosts(carQuestionFilterDto: CarQuestionFilterDto, page: Int): Task<FeedPostDataModel> =
        task(FeedPostDataRepositoryGetReviewPostsClosure(page, carQuestionFilterDto))

    fun likePost(post: FeedPost, like: Boolean): Task<Boolean> =
        task(FeedPostDataRepositoryLikePostClosure(post, like))

    fun deletePost(post: FeedPost): Task<Boolean> =
        task(FeedPostDataRepositoryDeletePostClosure(post))

    fun getLikes(feedPost: FeedPost, page: Int): Task<FeedPostLikeModel> =
        task(FeedPostDataRepositoryGetLikesClosure(feedPost, page))

    fun getLikes(feedPostComment: FeedPostComment, page: Int): Task<FeedPostLikeModel> =
        task(FeedPostDataRepositoryGetCommentLikesClosure(feedPostComment, page))

    fun getComments(postId: String, page: Int): Task<FeedPostCommentsDataModel> =
        task(FeedPostDataRepositoryGetCommentsClosure(postId, page))

    fun getReplyComments(postCommentId: String, page: Int): Task<FeedPostCommentsDataModel> =
        task(FeedPostDataRepositoryGetReplyCommentsClosure(postCommentId, page))

    fun deleteComment(comment: FeedPostComment): Task<Boolean> =
        task(FeedPostDataRepositoryDeleteCommentClosure(comment))

    fun fetchMention(nickName: String): Task<ArrayList<ProfileData>> =
        task(FeedPostDataRepositoryFetchMentionClosure(nickName))

    fun fetchTags(post: FeedPost): Task<ArrayList<FeedPostTag>> =
        task(FeedPostDataRepositoryFetchTagsClosure)

    fun getFeedPostTags(text: String, page: Int): Task<ArrayList<FeedPostTag>> =
        task(FeedPostDataRepositoryGetFeedPostTagsClosure(text, page))

    fun getFeedPostLocations(text: String, page: Int): Task<ArrayList<FeedPostLocation>> =
        task(FeedPostDataRepositoryGetFeedPostLocationsClosure(text, page))

    /**
     * The like flag chooses between the like and unlike commands; the comment code is sent either
     * way.
     */
    fun likePostComment(comment: FeedPostComment, like: Boolean): Task<Boolean> =
        submit(ApiCall(if (like) "sn_like_feed_post_comment" else "sn_unlike_feed_post_comment").addParameter("code", comment.code))

    fun reportPostComment(comment: FeedPostComment): Task<Boolean> =
        submit(ApiCall("sn_report_feed_post_comment").addParameter("code", comment.code))

    fun reportPost(post: FeedPost, reason: String): Task<Boolean> =
        submit(ApiCall("sn_report_feed_post").addParameter("post_code", post.code).addParameter("text", reason))

    fun blockUser(profile: ProfileData): Task<Boolean> =
        submit(ApiCall("sn_block_profile").addParameter("nickName", profile.nickname))

    fun createComment(postId: String, text: String, replyToCode: String): Task<FeedPostComment> = task { source ->
        val call = ApiCall("sn_create_feed_post_comment").addParameter("post_code", postId).addParameter("text", text)
        // The reply code is sent only when non-empty, which makes the new comment a reply rather
        // than a top-level comment.
        if (replyToCode.isNotEmpty()) call.addParameter("post_comment_code", replyToCode)
        // The task carries the first comment of the reply. An empty list makes first() throw
        // inside the success handler, which RxJava routes to the error handler, so the task fails
        // with DEFALT.
        comments(AvtoVseApplication.api.createComment(call.payload()), source) { it.comments.first() }
    }

    fun chooseBestComment(postCommentId: String, page: Int): Task<FeedPostCommentsDataModel> = task { source ->
        val call = ApiCall("sn_choose_best_comment").addParameter("code", postCommentId).addParameter("page", page)
        // The task carries the whole comments page the server returns after the choice.
        comments(AvtoVseApplication.api.getFeedComments(call.payload()), source) { it }
    }

    fun addFeedPostTag(text: String): Task<ArrayList<FeedPostTag>> = task { source ->
        AvtoVseApplication.api.getFeedPostTags(ApiCall("sn_add_tag").addParameter("title", text).payload())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ if (it.status == 200) source.setResult(it.tags) else source.setException(RestException(it.message)) },
                { source.setException(RestException.DEFALT) })
    }

    /** Creates the post, or saves it when it has a code; its media must be uploaded already (their codes are sent). */
    fun submit(post: FeedPost): Task<FeedPost> = task { source ->
        val files = JsonArray()
        // Each media item is sent as its code plus its type's enum name.
        post.media.forEach { files.add(JsonObject().apply { addProperty("code", it.code); addProperty("type", it.type.name) }) }
        val tags = JsonArray()
        post.tags.forEach { tags.add(it.title) }
        // An empty code means a new post; a post with a code is edited, and only then is the code
        // sent.
        val call = ApiCall(if (post.code.isEmpty()) "sn_create_feed_post" else "sn_edit_feed_post")
            .addParameter("text", post.text)
            .addParameter("files", files)
            .addParameter("tags", tags)
        if (post.code.isNotEmpty()) call.addParameter("code", post.code)
        // Location and car are optional and sent only when their codes are non-empty.
        if (post.location.code.isNotEmpty()) call.addParameter("location_code", post.location.code)
        if (post.car.code.isNotEmpty()) call.addParameter("car_code", post.car.code)
        AvtoVseApplication.api.getFeedPosts(call.payload())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // The returned post runs through mutateMedia before it is handed to the task.
                if (it.status == 200) source.setResult(it.feedPost.apply { mutateMedia() }) else source.setException(RestException(it.message))
            }, { source.setException(RestException.DEFALT) })
    }

    fun uploadImage(filePath: Uri, context: Context): Task<Image> = task { source ->
        AvtoVseApplication.FSApi.sn_uploadImage(filePart(filePath, context, "image/jpeg"))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // The first params entry becomes the Image; a non-200 status or empty params fails
                // with DEFALT.
                if (it.status == 200 && it.params.isNotEmpty()) it.params.first().value.let { v -> source.setResult(Image(v.code, v.big, v.small, v.filtered, v.normal)) }
                else source.setException(RestException.DEFALT)
            }, { source.setException(RestException.DEFALT) })
    }

    fun uploadVideo(filePath: Uri, context: Context): Task<Video> = task { source ->
        AvtoVseApplication.FSApi.uploadFile(filePart(filePath, context, "video/mp4"), RequestBody.create(MediaType.parse("text/plain"), "video"))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // The uploaded file's URL fills both URL fields of the Video.
                if (it.status == 200 && it.params.isNotEmpty()) it.params.first().value.file.let { f -> source.setResult(Video(f.code, f.url, f.url)) }
                else source.setException(RestException.DEFALT)
            }, { source.setException(RestException.DEFALT) })
    }

    private fun filePart(filePath: Uri, context: Context, mimeType: String): MultipartBody.Part {
        // A URI without a scheme is read as a plain file path, anything else through the
        // ContentResolver, where a null stream throws. The whole file is read into memory.
        val bytes = (if (filePath.scheme == null) java.io.File(filePath.toString()).inputStream()
            else context.contentResolver.openInputStream(filePath)!!).use { it.readBytes() }
        // The form field is named file, with the last path segment or file as the file name.
        return MultipartBody.Part.createFormData("file", filePath.lastPathSegment ?: "file", RequestBody.create(MediaType.parse(mimeType), bytes))
    }

    /**
     * Unlike the other calls, a non-200 reply does not fail the task; it completes with false, and
     * only a request failure raises DEFALT.
     */
    private fun submit(call: ApiCall): Task<Boolean> = task { source ->
        AvtoVseApplication.api.submitResponse(call.payload())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response: ServerResponse -> source.setResult(response.status == 200) }, { source.setException(RestException.DEFALT) })
    }

    /**
     * Shared by the comment calls: a 200 reply is turned into the task's value by result, any
     * other reply fails with the server message.
     */
    private fun <T> comments(call: Observable<FeedPostCommentsDataModel>, source: TaskCompletionSource<T>, result: (FeedPostCommentsDataModel) -> T) {
        call.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ if (it.status == 200) source.setResult(result(it)) else source.setException(RestException(it.message)) },
                { source.setException(RestException.DEFALT) })
    }
}
