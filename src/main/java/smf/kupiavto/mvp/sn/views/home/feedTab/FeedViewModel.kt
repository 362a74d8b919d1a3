/*
 * Loads a paged social feed from the API and turns each response into one list of timeline items,
 * which it exposes through LiveData together with unread count, total count, refresh state and an
 * app-update flag. `init`, `refresh` and `changeFeedPostType` reset the page counter and `feedID`,
 * then call `loadPosts`, which wraps `getFeedPosts` and decides whether a result replaces the
 * shown list. `getFeedPosts` stores the server's `feed_id`, and the next request sends it back.
 * The `refresh` flag and `feedPostType` are sent with every feed request, so they must be set
 * before `loadPosts` runs.
 */
package smf.kupiavto.mvp.sn.views.home.feedTab

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.Task
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.model.Car
import smf.kupiavto.mvp.sn.common.ApiCall
import smf.kupiavto.mvp.sn.common.BaseViewModel
import smf.kupiavto.mvp.sn.common.RestException
import smf.kupiavto.mvp.sn.common.SingleLiveEvent
import smf.kupiavto.mvp.sn.common.task
import smf.kupiavto.mvp.sn.data.CommonDataRepository
import smf.kupiavto.mvp.sn.data.FeedPostDataRepository
import smf.kupiavto.mvp.sn.data.GarageDataRepository
import smf.kupiavto.mvp.sn.models.FeedPost
import smf.kupiavto.mvp.sn.models.FeedPostLikes
import smf.kupiavto.mvp.sn.models.FeedPostType
import smf.kupiavto.mvp.sn.models.ProfileData
import smf.kupiavto.mvp.sn.models.SuggestItemPosition
import smf.kupiavto.mvp.sn.models.TopMenuItem
import smf.kupiavto.mvp.sn.views.home.videoPlay.TimelineItem
import smf.kupiavto.mvp.sn.views.home.videoPlay.TimelineItemType

class FeedViewModel(
    onFailureListener: OnFailureListener,
    private val commonDataRepository: CommonDataRepository,
    private val garageDataRepository: GarageDataRepository,
    private val feedPostsRepository: FeedPostDataRepository) : BaseViewModel(onFailureListener) {

    var feedPosts = MutableLiveData<ArrayList<TimelineItem>>()
    var refreshingFeedPosts = MutableLiveData<Boolean>()
    lateinit var topMenuItems: LiveData<List<TopMenuItem>>
    /**
     * Highest page whose result was accepted. `loadPosts` drops any result whose page is not
     * greater than this value, so every restart sets it to 0 before asking for page 1.
     */
    var currentFeedPostsPage = 0
    private var loadedLikes = mapOf<String, LiveData<FeedPostLikes>>()
    private val _goToCommentsScreen = SingleLiveEvent<String>()
    var videoMuted = MutableLiveData<Boolean>()
    var feedPostType = FeedPostType.POST
    /**
     * Feed cursor. It is cleared on every restart and overwritten by `feed_id` from each
     * successful response.
     */
    var feedID = ""
    var refresh = false
    lateinit var uid: String
    lateinit var cars: LiveData<ArrayList<Car>>
    var unreadCount = MutableLiveData<Int>()
    var needUpdateApp = MutableLiveData<Boolean>()
    var totalCount = MutableLiveData<Int>()

    fun changeFeedPostType(feedPostType: FeedPostType) {
        this.feedPostType = feedPostType
        feedID = ""
        currentFeedPostsPage = 0
        // A reset page of 0 lets the page-1 result pass the `page > currentFeedPostsPage` check in
        // `loadPosts`.
        loadPosts(1, feedID)
    }

    fun deletePost(post: FeedPost): Task<Boolean> {
        // The failure also goes to the shared listener from `BaseViewModel`, while the caller
        // still gets the task.
        return feedPostsRepository.deletePost(post).addOnFailureListener(onFailureListener)
    }

    /**
     * Returns null when `postId` has no entry in `loadedLikes`.
     */
    fun getLikes(postId: String): LiveData<FeedPostLikes>? {
        return loadedLikes[postId]
    }

    /**
     * Must run before `topMenuItems` or `cars` are read. Both are `lateinit` and throw until this
     * assigns them.
     */
    fun init(profileData: ProfileData) {
        topMenuItems = commonDataRepository.getTopMenuItems(profileData)
        cars = garageDataRepository.getCars()
        feedPosts.value = ArrayList()
        refreshingFeedPosts.value = false
        videoMuted.value = true

        unreadCount.value = 0

        needUpdateApp.value = false
        loadPosts(1, feedID)
    }

    fun loadPosts(page: Int, feedID: String): Task<ArrayList<TimelineItem>> {
        refreshingFeedPosts.value = true
        return getFeedPosts(page, feedID, feedPostType)
                .addOnSuccessListener {
                    refreshingFeedPosts.value = false
                    // Example: with `currentFeedPostsPage` at 2, a late answer for page 1 or 2 is
                    // ignored, and only page 3 is shown. The list is replaced, not appended to.
                    if (page > currentFeedPostsPage) {
                        currentFeedPostsPage = page
                        feedPosts.value = it
                    }
                }
                .addOnFailureListener {
                    // Only the spinner flag is cleared, and the list already shown stays as it
                    // was.
                    refreshingFeedPosts.value = false
                }
    }

    fun openComments(postId: String) {
        _goToCommentsScreen.value = postId
    }

    fun refresh() {
        // Besides restarting at page 1, this reloads cars and sets `refresh`, which is sent as the
        // `refresh` parameter of later requests.
        cars = garageDataRepository.getCars()
        currentFeedPostsPage = 0
        feedID = ""
        refresh = true
        loadPosts(1, feedID)
    }

    fun subscribe(subscribe: Boolean, showingProfile: ProfileData): Task<Boolean> {
        return commonDataRepository.subscribe(showingProfile.nickname, subscribe)
                .addOnFailureListener(onFailureListener)
    }

    fun toggleLike(post: FeedPost, like: Boolean): Task<Boolean> {
        return feedPostsRepository.likePost(post, like)
    }

    /**
     * The request runs on the io scheduler and its result is handled on the main thread, which
     * `LiveData.setValue` requires for the writes below.
     */
    fun getFeedPosts(page: Int, feedId: String, type: FeedPostType) = task<ArrayList<TimelineItem>> { taskSource ->
        val payload = ApiCall("sn_get_my_feed_posts")
                .addParameter("feed_id", feedId)
                .addParameter("page", page)
                .addParameter("refresh", refresh)
                .addParameter("type", type.name)
                .payload()
        AvtoVseApplication.api.getFeedPosts(payload)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (it.status == 200) {
                        // This writes the property. The `feedId` parameter only says what was
                        // sent.
                        this.feedID = it.feed_id
                        unreadCount.value = it.feed_unread_count
                        it.totalCount?.let {
                            totalCount.value = it.toInt()
                        }
                        val result = ArrayList<TimelineItem>()
                        val feedPosts = it.feedPosts.map { post ->
                            TimelineItem(post.id, post)
                        }
                        result.addAll(feedPosts)
                        // Posts must not be empty, since BOTTOM would give index -1 on an empty
                        // list and `add` would throw.
                        if (feedPosts.isNotEmpty() && it.suggestItems.isNotEmpty()) {
                            // Suggest items get descending negative ids that start from the page
                            // number. Example: on page 2, the first suggest gets -3 and the next
                            // gets -4.
                            var indexForSuggest = page.toLong().times(-1)
                            it.suggestItems.forEach { suggestItem ->
                                val position = when(suggestItem.position) {
                                    SuggestItemPosition.TOP -> 1
                                    SuggestItemPosition.MIDDLE -> result.size / 2
                                    SuggestItemPosition.BOTTOM -> result.size - 1
                                }
                                result.add(position, TimelineItem(--indexForSuggest, null, suggest = suggestItem, type = TimelineItemType.SUGGEST))
                            }
                        }
                        if (it.banners.isNotEmpty()) {
                            // Only the first banner is used. It gets the fixed id -11 and goes at
                            // the middle of the list after the suggests are placed.
                            result.add(result.size / 2, TimelineItem(-11, null, notification = it.banners.first(), type = TimelineItemType.BANNER))
                        }
                        it.feedPosts.forEach {
                            // This runs after the items are built but before the result is
                            // delivered.
                            it.mutateMedia()
                        }
                        if (it.needUpdate) {
                            this.needUpdateApp.value = true
                        }
                        taskSource.setResult(result)
                    } else if (it.status == 202) {
                        // Status 202 restarts the feed from page 1 through a new `loadPosts` call,
                        // and no result or exception is set on this task.
                        this.refresh()
                    } else {
                        taskSource.setException(RestException(it.message))
                    }
                }, {
                    // Any transport or parsing error becomes the default `RestException`.
                    taskSource.setException(RestException.DEFALT)
                })
    }

    /**
     * Uses the same API call as the feed but with the `feed_block` action. Posts in the response
     * are not added, and suggest items are appended in server order with negative ids made the
     * same way as in `getFeedPosts`.
     */
    fun getHomeBlock(key: String, page: Int) = task<ArrayList<TimelineItem>> { taskSource ->
        val payload = ApiCall("feed_block")
                .addParameter("key", key)
                .addParameter("page", page)
                .payload()
        AvtoVseApplication.api.getFeedPosts(payload)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (it.status == 200) {
                        val result = ArrayList<TimelineItem>()
                        if (it.suggestItems.isNotEmpty()) {
                            var indexForSuggest = page.toLong().times(-1)
                            it.suggestItems.forEach { suggestItem ->
                                result.add(TimelineItem(--indexForSuggest, null, suggest = suggestItem, type = TimelineItemType.SUGGEST))
                            }
                        }
                        if (it.banners.isNotEmpty()) {
                            // With no suggests the banner lands at index 0. With 4 suggests it
                            // lands at index 2.
                            result.add(result.size / 2, TimelineItem(-11, null, notification = it.banners.first(), type = TimelineItemType.BANNER))
                        }
                        if (it.needUpdate) {
                            this.needUpdateApp.value = true
                        }
                        taskSource.setResult(result)
                    } else if (it.status == 202) {
                        // Status 202 triggers the same full feed restart as in `getFeedPosts`, and
                        // this task is left without a result.
                        this.refresh()
                    } else {
                        taskSource.setException(RestException(it.message))
                    }
                }, {
                    taskSource.setException(RestException.DEFALT)
                })
    }

    /**
     * Hands `page` and this view model to `FeedViewModelGetHomeBlocksClosure`, which fills the
     * task.
     */
    fun getHomeBlocks(page: Int) = task<ArrayList<TimelineItem>>(FeedViewModelGetHomeBlocksClosure(page, this))
}
