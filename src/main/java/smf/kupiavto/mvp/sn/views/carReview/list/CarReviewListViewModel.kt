/*
 * Backs a paged list of review feed posts picked by carQuestionFilterDto, and exposes the list,
 * the total count and a loading flag as LiveData. init stores both profiles, resets the LiveData
 * and fetches the first page. refresh reloads page 1, and callers page forward by calling
 * loadPosts with the next number. Delete, subscribe and profile calls go to the repositories and
 * report errors to the shared failure listener, while toggleLike attaches no listener.
 */
package smf.kupiavto.mvp.sn.views.carReview.list

import androidx.lifecycle.MutableLiveData

import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.Task

import smf.kupiavto.model.FeedPostDataModel
import smf.kupiavto.mvp.sn.common.BaseViewModel
import smf.kupiavto.mvp.sn.data.CommonDataRepository
import smf.kupiavto.mvp.sn.data.FeedPostDataRepository
import smf.kupiavto.mvp.sn.data.GarageDataRepository
import smf.kupiavto.mvp.sn.models.FeedPost
import smf.kupiavto.mvp.sn.models.ProfileData
import smf.kupiavto.mvp.sn.views.home.videoPlay.CarQuestionFilterDto

class CarReviewListViewModel(
    onFailureListener: OnFailureListener,
    val carQuestionFilterDto: CarQuestionFilterDto,
    private val commonDataRepository: CommonDataRepository,
    private val garageDataRepository: GarageDataRepository,
    private val feedPostsRepository: FeedPostDataRepository
) : BaseViewModel(onFailureListener) {
    /**
     * Set only by init. loadProfile and subscribe read showingProfile, so calling them before init
     * throws because the lateinit property is not yet set.
     */
    lateinit var currentProfile: ProfileData
    lateinit var showingProfile: ProfileData

    var feedPosts = MutableLiveData<ArrayList<FeedPost>>()
    var totalCount = MutableLiveData<Int>()
    var refreshingFeedPosts = MutableLiveData<Boolean>()

    fun deletePost(post: FeedPost): Task<Boolean> {
        return feedPostsRepository
            .deletePost(post)
            .addOnFailureListener(onFailureListener)
    }

    fun init(profileData: ProfileData, currentProfileData: ProfileData) {
        currentProfile = currentProfileData
        showingProfile = profileData
        feedPosts.value = arrayListOf()
        // Stays -1 until the first successful page sets the total from the response.
        totalCount.value = -1
        refreshingFeedPosts.value = false
        loadPosts(currentFeedPostsPage)
    }

    var currentFeedPostsPage: Int = 1
    /**
     * Page 1 replaces the list and higher pages are added with +=. currentFeedPostsPage moves only
     * on success, so a failed request for page 3 leaves it at 2 and the page can be asked for
     * again. The refreshing flag is cleared on both the success and the failure path.
     */
    fun loadPosts(page: Int): Task<FeedPostDataModel> {
        refreshingFeedPosts.value = true
        return feedPostsRepository.getReviewPosts(carQuestionFilterDto, page)
            .addOnSuccessListener {
                currentFeedPostsPage = page
                refreshingFeedPosts.value = false
                totalCount.value = it.totalCount
                if (page == 1) {
                    feedPosts.value = it.feedPosts
                } else {
                    feedPosts += it.feedPosts
                }
            }
            .addOnFailureListener {
                refreshingFeedPosts.value = false
                onFailureListener.onFailure(it)
            }
    }

    fun loadProfile(): Task<ProfileData> {
        return commonDataRepository.loadProfileData(showingProfile.nickname)
            .addOnFailureListener(onFailureListener)
    }

    fun refresh() {
        loadPosts(1)
    }

    fun subscribe(subscribe: Boolean): Task<Boolean> {
        return commonDataRepository.subscribe(showingProfile.nickname, subscribe)
            .addOnFailureListener(onFailureListener)
    }

    fun toggleLike(post: FeedPost, like: Boolean) {
        feedPostsRepository.likePost(post, like)
    }
}
