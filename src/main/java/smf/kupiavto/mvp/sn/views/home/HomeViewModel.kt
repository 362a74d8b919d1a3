/*
 * Drives the home timeline screen. It holds LiveData for menu items, cars, timeline items, loading
 * state, mute state, unread count and the app-update flag. init and refresh load the timeline in
 * two stages: home blocks for page 1, then, once those succeed, feed posts for page 1 with the
 * current feedID. getFeedPosts stores the feed_id returned by the server so later pages continue
 * the same feed. currentFeedPostsPage keeps a page from being appended twice, and
 * changeFeedPostType resets it along with feedID.
 */
package smf.kupiavto.mvp.sn.views.home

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

class HomeViewModel(
    onFailureListener: OnFailureListener,
    private val commonDataRepository: CommonDataRepository,
    private val garageDataRepository: GarageDataRepository,
    private val feedPostsRepository: FeedPostDataRepository,
) : BaseViewModel(onFailureListener) {

    lateinit var uid: String

    /**
     * Both are lateinit and assigned only in init (cars also in refresh), so reading them before
     * init throws UninitializedPropertyAccessException.
     */
    lateinit var topMenuItems: LiveData<List<TopMenuItem>>
    lateinit var cars: LiveData<ArrayList<Car>>

    var feedPosts = MutableLiveData<ArrayList<TimelineItem>>()
    var refreshingFeedPosts = MutableLiveData<Boolean>()
    /**
     * Highest page of posts already appended; 0 means none. loadPosts and loadBlocks drop results
     * for any page at or below this number.
     */
    var currentFeedPostsPage = 0
    private var loadedLikes: Map<String, LiveData<FeedPostLikes>> = emptyMap()

    private val _goToCommentsScreen = SingleLiveEvent<String>()
    var videoMuted = MutableLiveData<Boolean>()

    var feedPostType = FeedPostType.POST
    /**
     * Empty asks the server to start a new feed. Each 200 response from getFeedPosts overwrites it
     * with the returned feed_id.
     */
    var feedID = ""
    var selectedCar = Car()
    var unreadCount = MutableLiveData<Int>()
    var needUpdateApp = MutableLiveData<Boolean>()
    /**
     * Sent as the refresh parameter on every feed request after refresh() sets it to true.
     */
    var refresh = false

    /**
     * Resets paging so the next loadPosts(1, ...) is accepted and starts a new feed; the items
     * already in feedPosts are left in place.
     */
    fun changeFeedPostType(feedPostType: FeedPostType) {
        this.feedPostType = feedPostType
        feedID = ""
        currentFeedPostsPage = 0
    }

    /**
     * feedPosts must hold a list before any load, because the loaders append through value?.addAll
     * and would drop results if the value were null.
     */
    fun init(profileData: ProfileData) {
        topMenuItems = commonDataRepository.getTopMenuItems(profileData)
        cars = garageDataRepository.cars
        feedPosts.value = arrayListOf()
        refreshingFeedPosts.value = false
        videoMuted.value = true
        unreadCount.value = 0
        needUpdateApp.value = false

        // Posts are requested only after blocks succeed, so blocks come first in the list; if
        // blocks fail, posts are never requested. feedID is read when the listener runs.
        loadBlocks(1).addOnSuccessListener {
            loadPosts(1, feedID)
        }
    }

    fun getLikes(postId: String): LiveData<FeedPostLikes>? {
        return loadedLikes.get(postId)
    }

    fun toggleLike(post: FeedPost, like: Boolean): Task<Boolean> {
        return feedPostsRepository.likePost(post, like)
    }

    fun openComments(postId: String) {
        _goToCommentsScreen.value = postId
    }

    fun subscribe(subscribe: Boolean, showingProfile: ProfileData): Task<Boolean> {
        return commonDataRepository.subscribe(showingProfile.nickname, subscribe)
            .addOnFailureListener(onFailureListener)
    }

    /**
     * Example: with currentFeedPostsPage at 1, loadPosts(2) appends and moves the page to 2, and a
     * second result for page 2 is then dropped. Only the success listener clears
     * refreshingFeedPosts, so on failure it stays true.
     */
    fun loadPosts(page: Int, feedID: String): Task<ArrayList<TimelineItem>> {
        refreshingFeedPosts.value = true
        return getFeedPosts(page, feedID, feedPostType).addOnSuccessListener { posts ->
            refreshingFeedPosts.value = false
            if (page > currentFeedPostsPage) {
                currentFeedPostsPage = page
                feedPosts.value?.addAll(posts)
                // addAll changes the list in place without notifying observers, so the same list
                // is assigned back to emit it.
                feedPosts.value = feedPosts.value
            }
        }
    }

    /**
     * Unlike loadPosts, this does not advance currentFeedPostsPage, so the loadPosts(1) that
     * follows it is still accepted.
     */
    fun loadBlocks(page: Int): Task<ArrayList<TimelineItem>> {
        refreshingFeedPosts.value = true
        return getHomeBlocks(page).addOnSuccessListener { blocks ->
            refreshingFeedPosts.value = false
            if (page > currentFeedPostsPage) {
                feedPosts.value?.addAll(blocks)
                feedPosts.value = feedPosts.value
            }
        }
    }

    fun deletePost(post: FeedPost): Task<Boolean> {
        return feedPostsRepository.deletePost(post).addOnFailureListener(onFailureListener)
    }

    /**
     * Clears the items and resets paging and feedID, then reloads blocks and posts in the same
     * order as init.
     */
    fun refresh() {
        cars = garageDataRepository.cars
        currentFeedPostsPage = 0
        feedID = ""
        refresh = true
        feedPosts.value = arrayListOf()
        loadBlocks(1).addOnSuccessListener {
            loadPosts(1, feedID)
        }
    }

    fun getHomeBlocks(page: Int): Task<ArrayList<TimelineItem>> =
        task(
            HomeViewModelGetHomeBlocksClosure(page, this)
        )

    fun getHomeBlock(key: String, page: Int): Task<ArrayList<TimelineItem>> =
        task(
            HomeViewModelGetHomeBlockClosure(key, page, this)
        )

    fun getFeedPosts(page: Int, feedId: String, type: FeedPostType) =
        task<ArrayList<TimelineItem>> { source ->

            val payload = ApiCall("sn_get_my_feed_posts")
                .addParameter("feed_id", feedId)
                .addParameter("page", page)
                .addParameter("refresh", refresh)
                .addParameter("type", type.name)
                .payload()

            // The request runs on the io scheduler and its result is handled on the main thread,
            // which is what allows the direct LiveData value writes below.
            AvtoVseApplication.api.getFeedPosts(payload)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    when (response.status) {
                        200 -> {
                            this.feedID = response.feed_id
                            this.unreadCount.value = response.feed_unread_count

                            val items = ArrayList<TimelineItem>()

                            val posts = response.feedPosts.map {
                                TimelineItem(it.id, feedPost = it)
                            }

                            items.addAll(posts)

                            // Each suggest item gets a negative id counting down from -page-1, so
                            // page 2 gives -3, -4 and so on. With 10 posts, TOP goes in at index
                            // 1, MIDDLE at 11/2 = 5 and BOTTOM at 12-1 = 11, because each index is
                            // taken from the current size, which already includes earlier
                            // insertions.
                            if (items.isNotEmpty() && response.suggestItems.isNotEmpty()) {
                                var i = (page * -1L)
                                response.suggestItems.forEach {
                                    val suggestIndex = when (it.position) {
                                        SuggestItemPosition.TOP -> 1
                                        SuggestItemPosition.MIDDLE -> items.size / 2
                                        SuggestItemPosition.BOTTOM -> items.size - 1
                                    }
                                    items.add(
                                        suggestIndex,
                                        TimelineItem(
                                            --i,
                                            feedPost = null,
                                            suggest = it,
                                            type = TimelineItemType.SUGGEST
                                        )
                                    )
                                }
                            }

                            // Only the first banner is used. It gets the fixed id -11 and goes at
                            // the middle index, which is 0 when there are no items.
                            if (response.banners.isNotEmpty()) {
                                items.add(
                                    items.size / 2,
                                    TimelineItem(
                                        -11,
                                        feedPost = null,
                                        notification = response.banners.first(),
                                        type = TimelineItemType.BANNER
                                    )
                                )
                            }

                            response.feedPosts.forEach {
                                it.mutateMedia()
                            }

                            if (response.needUpdate) {
                                needUpdateApp.value = true
                            }

                            source.setResult(items)
                        }

                        // A 202 reloads everything through refresh() and never completes this
                        // source, so listeners on this task do not fire.
                        202 -> refresh()
                        else -> source.setException(RestException(response.message))
                    }
                }, {
                    // Any stream error is reported as RestException.DEFALT, whatever its cause.
                    source.setException(RestException.DEFALT)
                })
        }

}
