package smf.kupiavto.mvp.sn.data

import androidx.lifecycle.MutableLiveData

import com.google.android.gms.tasks.Task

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

    val uploadingPost: MutableLiveData<ArrayList<FeedPost>> = MutableLiveData(ArrayList())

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
        task(FeedPostDataRepositoryGetLikesClosure2(feedPostComment, page))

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
}
