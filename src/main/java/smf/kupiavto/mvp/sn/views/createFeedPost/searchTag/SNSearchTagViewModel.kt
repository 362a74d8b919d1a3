/*
 * Backs the tag-search screen by loading pages of feed-post tags into the tags LiveData, creating
 * tags, and changing subscriptions through the app's repositories. Every call returns the
 * repository Task with the shared onFailureListener from BaseViewModel attached, so errors go to
 * one handler while callers can still chain their own listeners. init stores the profile, sets
 * hasMoreTags to false and loads page currentPage with an empty search text.
 */
package smf.kupiavto.mvp.sn.views.createFeedPost.searchTag

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.Task

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.mvp.sn.common.BaseViewModel
import smf.kupiavto.mvp.sn.models.FeedPostTag
import smf.kupiavto.mvp.sn.models.ProfileData

class SNSearchTagViewModel(
    private val app: AvtoVseApplication,
    onFailureListener: OnFailureListener
) : BaseViewModel(onFailureListener) {
    var tags: MutableLiveData<ArrayList<FeedPostTag>> =
        MutableLiveData()
    val user: LiveData<ProfileData> = app.commonDataRepository.authProfile
    var hasMoreTags: MutableLiveData<Boolean> = MutableLiveData()
    private var profile: ProfileData? = null
    var currentPage: Int = 1

    /**
     * The created tags are returned only in the Task and are not written into tags, so the caller
     * decides how to show them.
     */
    fun addTag(text: String): Task<ArrayList<FeedPostTag>> {
        return app.feedPostDataRepository.addFeedPostTag(text)
            .addOnFailureListener(onFailureListener)
    }

    fun init(profile: ProfileData){
        this.profile = profile

        hasMoreTags.value = false

        loadPage("", currentPage)

    }

    /**
     * On success the whole tags value is replaced by this page, so a later page takes the place of
     * earlier results rather than adding to them.
     */
    fun loadPage(text: String, page: Int): Task<ArrayList<FeedPostTag>> {
        return app.feedPostDataRepository.getFeedPostTags(text, page)
            .addOnFailureListener(onFailureListener)
            .addOnSuccessListener {
                tags.value = it
            }
    }

    /**
     * The profile's nickname is what gets sent, and the subscribe flag is passed through
     * unchanged.
     */
    fun subscribe(profile: ProfileData, subscribe: Boolean): Task<Boolean> {
        return app.subscriptionRepository.subscribe(profile.nickname, subscribe)
            .addOnFailureListener(onFailureListener)
    }

}
