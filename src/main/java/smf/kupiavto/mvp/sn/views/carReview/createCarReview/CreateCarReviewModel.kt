/*
 * Holds the state of a car review being written or edited. init pulls the create-post actions and
 * the cars as LiveData from the repositories and seeds images, location, tags and car with empty
 * values. Mention and tag lookups publish their results into mentions and tags. Submitting and
 * uploading only return the repository tasks with the shared failure listener attached. Edit mode
 * depends only on whether a caller has assigned editingPost.
 */
package smf.kupiavto.mvp.sn.views.carReview.createCarReview

import android.app.Activity
import android.net.Uri

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task

import java.util.ArrayList

import smf.kupiavto.model.Car
import smf.kupiavto.model.Image
import smf.kupiavto.model.Video
import smf.kupiavto.mvp.sn.common.BaseViewModel
import smf.kupiavto.mvp.sn.data.CommonDataRepository
import smf.kupiavto.mvp.sn.data.FeedPostDataRepository
import smf.kupiavto.mvp.sn.data.GarageDataRepository
import smf.kupiavto.mvp.sn.models.CreatePostActionItem
import smf.kupiavto.mvp.sn.models.FeedPost
import smf.kupiavto.mvp.sn.models.FeedPostLocation
import smf.kupiavto.mvp.sn.models.FeedPostMedia
import smf.kupiavto.mvp.sn.models.FeedPostTag
import smf.kupiavto.mvp.sn.models.ProfileData

class CreateCarReviewModel(
    onFailureListener: OnFailureListener,
    private val commonDataRepository: CommonDataRepository,
    private val garageDataRepository: GarageDataRepository,
    private val feedPostDataRepository: FeedPostDataRepository
) : BaseViewModel(onFailureListener) {

    /**
     * Assigned in init, and because it is lateinit, reading it before init throws.
     */
    lateinit var cars: LiveData<ArrayList<Car>>
    lateinit var createPostActions: LiveData<List<CreatePostActionItem>>
    /**
     * A caller sets it only when an existing post is being edited. isEditingPost checks it because
     * reading it while unset would throw.
     */
    lateinit var editingPost: FeedPost
    var tags: MutableLiveData<ArrayList<FeedPostTag>> = MutableLiveData<ArrayList<FeedPostTag>>()
    var car: MutableLiveData<Car> = MutableLiveData<Car>()
    var location: MutableLiveData<FeedPostLocation> = MutableLiveData<FeedPostLocation>()
    /**
     * init does not seed this field, so it has no value until the first fetchMention succeeds.
     */
    var mentions: MutableLiveData<ArrayList<ProfileData>> = MutableLiveData<ArrayList<ProfileData>>()

    /**
     * init seeds it with an empty list. Nothing in this class adds to it, because the upload
     * methods only return their tasks.
     */
    var images = MutableLiveData<ArrayList<FeedPostMedia>>()

    /**
     * A failure goes to the shared listener and leaves mentions unchanged. On success the whole
     * list is replaced, not merged.
     */
    fun fetchMention(nickName: String): Task<ArrayList<ProfileData>> {
        return feedPostDataRepository.fetchMention(nickName)
            .addOnFailureListener(onFailureListener)
            .addOnSuccessListener(OnSuccessListener { result: ArrayList<ProfileData> ->
                mentions.setValue(result)
            })
    }

    /**
     * Overwrites tags with the lookup result and discards the empty list from init or any tags set
     * earlier.
     */
    fun fetchTags(post: FeedPost): Task<ArrayList<FeedPostTag>> {
        return feedPostDataRepository.fetchTags(post)
            .addOnFailureListener(onFailureListener)
            .addOnSuccessListener(OnSuccessListener { result: ArrayList<FeedPostTag> ->
                tags.setValue(result)
            })
    }

    fun init() {
        createPostActions = commonDataRepository.getCreatePostActions()
        cars = garageDataRepository.getCars()
        images.setValue(ArrayList())
        location.setValue(FeedPostLocation())
        tags.setValue(ArrayList())
        car.setValue(Car())
    }

    fun isEditingPost(): Boolean {
        // Uses the property-reference check because editingPost has no default value.
        return ::editingPost.isInitialized
    }

    fun submitPost(post: FeedPost): Task<FeedPost> {
        return feedPostDataRepository.submit(post).addOnFailureListener(onFailureListener)
    }

    /**
     * The task result may be null. The failure listener is attached here, and callers add their
     * own listeners to the returned task.
     */
    fun uploadImage(filePath: Uri, activity: Activity): Task<Image?> {
        return feedPostDataRepository.uploadImage(filePath, activity).addOnFailureListener(onFailureListener)
    }

    fun uploadVideo(filePath: Uri, activity: Activity): Task<Video?> {
        return feedPostDataRepository.uploadVideo(filePath, activity).addOnFailureListener(onFailureListener)
    }

}
