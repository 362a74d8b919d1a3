/*
 * Backs a paged list of car question posts. init stores both profiles, seeds the LiveData fields
 * and loads the first page. loadPosts fetches one page with the current filter and either replaces
 * or extends feedPosts, and refresh restarts at page 1. Loading the profile and subscribing both
 * use showingProfile, so init must run before them. Failures go to the shared onFailureListener.
 */
package smf.kupiavto.mvp.sn.views.carQuestion.list

import androidx.lifecycle.MutableLiveData

import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task

import java.util.ArrayList

import smf.kupiavto.model.FeedPostDataModel
import smf.kupiavto.mvp.sn.common.BaseViewModel
import smf.kupiavto.mvp.sn.data.CommonDataRepository
import smf.kupiavto.mvp.sn.data.FeedPostDataRepository
import smf.kupiavto.mvp.sn.data.GarageDataRepository
import smf.kupiavto.mvp.sn.models.FeedPost
import smf.kupiavto.mvp.sn.models.ProfileData
import smf.kupiavto.mvp.sn.views.home.videoPlay.CarQuestionFilterDto

class CarQuestionListViewModel(
    onFailureListener: OnFailureListener,
    private val commonDataRepository: CommonDataRepository,
    private val garageDataRepository: GarageDataRepository,
    private val feedPostsRepository: FeedPostDataRepository
) : BaseViewModel(onFailureListener) {

    lateinit var currentProfile: ProfileData
    lateinit var showingProfile: ProfileData
    var feedPosts: MutableLiveData<ArrayList<FeedPost>> = MutableLiveData<ArrayList<FeedPost>>()
    var totalCount: MutableLiveData<Int> = MutableLiveData<Int>()
    /**
     * Sent with every page request, so a change takes effect on the next loadPosts or refresh
     * call, and the current posts stay until a page-1 result replaces them.
     */
    var carQuestionFilterDto: CarQuestionFilterDto = CarQuestionFilterDto()
    var refreshingFeedPosts: MutableLiveData<Boolean> = MutableLiveData<Boolean>()

    /**
     * Updated only in the success callback, so a failed request leaves it at the last page that
     * loaded.
     */
    var currentFeedPostsPage = 1

    fun deletePost(post: FeedPost): Task<Boolean> {
        return feedPostsRepository.deletePost(post).addOnFailureListener(onFailureListener)
    }

    fun init(profileData: ProfileData, currentProfileData: ProfileData) {
        currentProfile = currentProfileData
        showingProfile = profileData
        feedPosts.setValue(ArrayList())
        // -1 marks the total as unknown until the first page response sets the real count.
        totalCount.setValue(-1)
        refreshingFeedPosts.setValue(false)
        loadPosts(currentFeedPostsPage)
    }

    /**
     * Raises refreshingFeedPosts before the request and lowers it in both callbacks. A page-1
     * result replaces the list, and any other page goes through += onto the current value.
     */
    fun loadPosts(page: Int): Task<FeedPostDataModel> {
        refreshingFeedPosts.setValue(true)
        return feedPostsRepository.getQuestionPosts(carQuestionFilterDto, page)
            .addOnSuccessListener(
                OnSuccessListener { model: FeedPostDataModel ->
                    currentFeedPostsPage = page
                    refreshingFeedPosts.setValue(false)
                    totalCount.setValue(model.totalCount)
                    if (page == 1) feedPosts.setValue(model.feedPosts) else feedPosts += model.feedPosts
                }
            )
            .addOnFailureListener {
                // The flag is cleared before the error is forwarded, so it does not stay true
                // after a failed request.
                refreshingFeedPosts.setValue(false)
                onFailureListener.onFailure(it)
            }
    }

    fun loadProfile(): Task<ProfileData> {
        // Needs init to have set showingProfile, because reading the unset lateinit property
        // throws before any request starts.
        return commonDataRepository.loadProfileData(showingProfile.nickname).addOnFailureListener(onFailureListener)
    }

    fun refresh() {
        // Always asks for page 1, so on success the list is replaced rather than extended.
        loadPosts(1)
    }

    fun subscribe(subscribe: Boolean): Task<Boolean> {
        return commonDataRepository.subscribe(showingProfile.nickname, subscribe).addOnFailureListener(onFailureListener)
    }

    fun toggleLike(post: FeedPost, like: Boolean) {
        feedPostsRepository.likePost(post, like)
    }

}
