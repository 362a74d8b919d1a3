/*
 * Loads pages of likes for either a post or a comment and exposes them as LiveData, together with
 * a has-more flag and the signed-in profile. init must run first with at least one non-null
 * target, because loadPage reads a lateinit field and throws if neither was set. When both are
 * set, the post wins. Failures from every repository call go to the shared onFailureListener.
 */
package smf.kupiavto.mvp.sn.views.viewLikers

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.Task

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.mvp.sn.common.BaseViewModel
import smf.kupiavto.mvp.sn.models.FeedPost
import smf.kupiavto.mvp.sn.models.FeedPostComment
import smf.kupiavto.mvp.sn.models.FeedPostLike
import smf.kupiavto.mvp.sn.models.FeedPostLikeModel
import smf.kupiavto.mvp.sn.models.FeedPostTag
import smf.kupiavto.mvp.sn.models.ProfileData

class LikersViewModel(private val app : AvtoVseApplication, onFailureListener: OnFailureListener) : BaseViewModel(onFailureListener) {
    var likes = MutableLiveData<ArrayList<FeedPostLike>>()
    var hasMoreSubscriptions = MutableLiveData<Boolean>();
    val user : LiveData<ProfileData>;
    var currentPage = 1;
    private lateinit var feedPost : FeedPost;
    private lateinit var feedPostComment : FeedPostComment;

    init { user = app.commonDataRepository.authProfile }

    /**
     * Clears the has-more flag before the first request, so no load-more button shows until a page
     * reports its counts.
     */
    fun init(feedPost : FeedPost?, feedPostComment : FeedPostComment?){
        if(feedPost != null) this.feedPost = feedPost;
        if(feedPostComment != null) this.feedPostComment = feedPostComment;
        hasMoreSubscriptions.value = false
        loadPage(currentPage)
    }

    /**
     * Pages are numbered from 1, and this advances past the last requested page.
     */
    fun loadNextPage(){
        ++currentPage;
        loadPage(currentPage)
    }

    fun loadPage(page: Int){
        currentPage = page;
        if(this::feedPost.isInitialized){
            app.feedPostDataRepository.getLikes(feedPost, page).addOnFailureListener(onFailureListener).addOnSuccessListener { model:FeedPostLikeModel ->
                if(model.totalCount != null && model.currentPage != null) hasMoreSubscriptions.value = ((model.totalCount!! / 10 + 1) > model.currentPage!!)
                // A missing or empty page leaves likes untouched.
                if(model.likes != null && model.likes!!.isNotEmpty()) likes += model.likes;
            }
        } else {
            app.feedPostDataRepository.getLikes(feedPostComment, page).addOnFailureListener(onFailureListener).addOnSuccessListener { model:FeedPostLikeModel ->
                if(model.totalCount != null && model.currentPage != null) hasMoreSubscriptions.value = ((model.totalCount!! / 10 + 1) > model.currentPage!!)
                if(model.likes != null && model.likes!!.isNotEmpty()) likes += model.likes;
            }
        }
    }

    /**
     * Returns the task so the caller can react to success; failures are already routed to
     * onFailureListener.
     */
    fun subscribe(profile: ProfileData, subscribe: Boolean): Task<Boolean> {
        return app.subscriptionRepository.subscribe(profile.nickname, subscribe).addOnFailureListener(onFailureListener)
    }

    fun subscribe(tag: FeedPostTag, subscribe: Boolean): Task<Boolean> {
        return app.subscriptionRepository.subscribeTag(tag.code, subscribe).addOnFailureListener(onFailureListener)
    }
}
