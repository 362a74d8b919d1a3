/*
 * Holds the profile being viewed and the signed-in profile, and chooses between the "my own" and
 * "someone else's" repository calls by comparing their codes. loadProfile resolves a nickname from
 * several fields and replaces profile with the server's copy. loadPosts publishes one page of
 * posts through feedPosts. The remaining actions return repository Tasks and report failures to
 * the shared listener.
 */
package smf.kupiavto.mvp.sn.views.profile

import androidx.lifecycle.MutableLiveData

import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.Task

import smf.kupiavto.mvp.sn.common.BaseViewModel
import smf.kupiavto.mvp.sn.data.CommonDataRepository
import smf.kupiavto.mvp.sn.data.FeedPostDataRepository
import smf.kupiavto.mvp.sn.data.GarageDataRepository
import smf.kupiavto.mvp.sn.models.FeedPost
import smf.kupiavto.mvp.sn.models.ProfileData

/** A profile (mine, or one known by its nickname, its name after "@", or the link to it) and its posts, page by page. */
class ProfileViewModel(
    onFailureListener: OnFailureListener,
    private val commonDataRepository: CommonDataRepository,
    private val garageDataRepository: GarageDataRepository,
    private val feedPostDataRepository: FeedPostDataRepository
) : BaseViewModel(onFailureListener) {

    /**
     * Both lateinit properties are set only by init, which must run before any other call, because
     * isMe reads both of them.
     */
    lateinit var profile: ProfileData
    lateinit var currentProfile: ProfileData

    val feedPosts = MutableLiveData<List<FeedPost>>()
    var currentFeedPostsPage = 1

    /**
     * An empty code never counts as "me", even when both codes are empty.
     */
    private val isMe get() = profile.code.isNotEmpty() && profile.code == currentProfile.code

    fun init(profile: ProfileData, currentProfile: ProfileData) {
        this.profile = profile
        this.currentProfile = currentProfile
    }

    fun loadProfile(): Task<ProfileData> {
        // The first non-empty source wins: nickname, then name without a leading "@", then the
        // last path segment of url, and then of provider. For example, a url of "a/b/ivan/"
        // becomes "ivan" once the trailing "/" is trimmed.
        val nickname = profile.nickname.ifEmpty { profile.name.removePrefix("@") }
            .ifEmpty { profile.url.trimEnd('/').substringAfterLast('/') }
            .ifEmpty { profile.provider.trimEnd('/').substringAfterLast('/') }
        // The signed-in user's own profile is reloaded without a nickname, so the resolved
        // nickname is used only for other profiles.
        val task = if (isMe) commonDataRepository.reloadProfileData() else commonDataRepository.loadProfileData(nickname)
        // On success the loaded data replaces profile, so later isMe checks, posts and subscribe
        // calls use the server's fields.
        return task.addOnSuccessListener { profile = it }.addOnFailureListener(onFailureListener)
    }

    fun loadPosts(page: Int) {
        // The page number is recorded as soon as the request starts, not when it succeeds.
        currentFeedPostsPage = page
        (if (isMe) feedPostDataRepository.getMyPosts(page) else feedPostDataRepository.getProfilePosts(profile, page))
            .addOnSuccessListener { feedPosts.value = it }
    }

    fun refresh() = loadPosts(1)

    /**
     * Uses profile.nickname as it is stored, not the fallback chain from loadProfile.
     */
    fun subscribe(subscribe: Boolean): Task<Boolean> =
        commonDataRepository.subscribe(profile.nickname, subscribe).addOnFailureListener(onFailureListener)

    fun toggleLike(post: FeedPost, like: Boolean): Task<Boolean> =
        feedPostDataRepository.likePost(post, like).addOnFailureListener(onFailureListener)

    fun deletePost(post: FeedPost): Task<Boolean> =
        feedPostDataRepository.deletePost(post).addOnFailureListener(onFailureListener)
}
