/*
 * Loads one page at a time of either the accounts a profile follows or its followers, and
 * publishes each page together with a has-more flag through LiveData. init must run before
 * loadPage, because it sets the profile and mode that loadPage reads. Subscribe and unsubscribe
 * requests pass through to the repository. Failures go to the shared onFailureListener, and the
 * Task is returned so the caller can react to success.
 */
package smf.kupiavto.mvp.sn.views.profile.subscriptions

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.Task

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.mvp.sn.common.BaseViewModel
import smf.kupiavto.mvp.sn.models.FeedPostTag
import smf.kupiavto.mvp.sn.models.ProfileData
import smf.kupiavto.mvp.sn.models.SubscriptionData

class SubscriptionsViewModel(private val app: AvtoVseApplication, onFailureListener: OnFailureListener) : BaseViewModel(onFailureListener) {

    /**
     * Both lateinit fields are set only by init. Calling loadPage before init throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var profile: ProfileData
    private lateinit var type: SubscriptionsActivity.TYPE
    /**
     * The page counter starts at 1. loadPage overwrites it, so an explicit page request resets
     * where loadNextPage continues from.
     */
    var currentPage = 1
    var subscriptions : MutableLiveData<List<SubscriptionData>> = MutableLiveData()
    var hasMoreSubscriptions : MutableLiveData<Boolean> = MutableLiveData()
    val user: LiveData<ProfileData> = app.commonDataRepository.authProfile

    fun init(profile: ProfileData, type: SubscriptionsActivity.TYPE) {
        this.profile = profile
        this.type = type
        hasMoreSubscriptions.value = false
    }

    fun loadNextPage(){
        currentPage++
        loadPage(currentPage)
    }

    fun loadPage(page: Int) {
        currentPage = page

        if (type == SubscriptionsActivity.TYPE.SUBCRIPTIONS) {
            app.subscriptionRepository.getSubscriptions(profile, page)
                .addOnFailureListener(onFailureListener).addOnSuccessListener { model ->
                    if (model.totalCount != null && model.currentPage != null) hasMoreSubscriptions.value = model.currentPage!! < (model.totalCount!! / 10) + 1
                    // Each success replaces the LiveData value with just this page's items rather
                    // than accumulating pages.
                    subscriptions.value = model.subscriptions
                }
        } else if (type == SubscriptionsActivity.TYPE.SUBSCRIBERS) {
            app.subscriptionRepository.getSubscribers(profile, page)
                .addOnFailureListener(onFailureListener).addOnSuccessListener { model ->
                    if (model.totalCount != null && model.currentPage != null) hasMoreSubscriptions.value = model.currentPage!! < (model.totalCount!! / 10) + 1
                    subscriptions.value = model.subscriptions
                }
        }
    }

    /**
     * The subscribe flag chooses between following and unfollowing. The Task is returned with only
     * the failure listener attached, so callers add their own success handling.
     */
    fun subscribe(profile: ProfileData, subscribe: Boolean): Task<Boolean> =
        this.app.subscriptionRepository.subscribe(profile.nickname, subscribe)
            .addOnFailureListener(onFailureListener)

    fun subscribe(tag: FeedPostTag, subscribe: Boolean): Task<Boolean> =
        this.app.subscriptionRepository.subscribeTag(tag.code, subscribe)
            .addOnFailureListener(onFailureListener)
}
