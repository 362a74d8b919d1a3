/*
 * Keeps one feed post as a one-item list. init shows the post it is given at once, then swaps in
 * the copy that getFeedPost returns for its code. toggleLike and deletePost hand back the
 * repository's tasks with the shared failure listener already added.
 */
package smf.kupiavto.mvp.sn.views.viewFeedPost

import androidx.lifecycle.MutableLiveData

import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.Task

import smf.kupiavto.mvp.sn.common.BaseViewModel
import smf.kupiavto.mvp.sn.data.CommonDataRepository
import smf.kupiavto.mvp.sn.data.FeedPostDataRepository
import smf.kupiavto.mvp.sn.data.GarageDataRepository
import smf.kupiavto.mvp.sn.models.FeedPost

/** One feed post: shown at once, then as the backend has it now. */
class FeedPostViewModel(
    onFailureListener: OnFailureListener,
    private val commonDataRepository: CommonDataRepository,
    private val garageDataRepository: GarageDataRepository,
    private val feedPostDataRepository: FeedPostDataRepository
) : BaseViewModel(onFailureListener) {

    val feedPosts = MutableLiveData<List<FeedPost>>()

    fun init(feedPost: FeedPost) {
        feedPosts.value = listOf(feedPost)
        // If the reload fails, the post passed in stays shown.
        feedPostDataRepository.getFeedPost(feedPost.code).addOnSuccessListener { feedPosts.value = listOf(it) }
    }

    fun toggleLike(post: FeedPost, like: Boolean): Task<Boolean> =
        feedPostDataRepository.likePost(post, like).addOnFailureListener(onFailureListener)

    fun deletePost(post: FeedPost): Task<Boolean> =
        feedPostDataRepository.deletePost(post).addOnFailureListener(onFailureListener)
}
