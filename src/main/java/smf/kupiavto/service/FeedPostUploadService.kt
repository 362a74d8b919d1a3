/*
 * Runs in the background to publish a feed post: it reads the post and its media list from the
 * intent, uploads each local image or video through the application's shared
 * FeedPostDataRepository, and submits the post once every media item has been counted as done. A
 * counter tracks finished items, so submission happens only after the last upload callback (or
 * immediately when there is no media). The repository's uploadingPost list is changed inside
 * runOnUiThread blocks. It gains a placeholder when work starts, has that entry replaced with the
 * server's post on success, and is emptied on any failure, which also shows an error toast.
 */
package smf.kupiavto.service

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.widget.Toast

import androidx.core.app.JobIntentService
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.google.android.gms.tasks.Task

import io.reactivex.disposables.Disposable

import java.io.File

import okhttp3.RequestBody

import org.jetbrains.anko.runOnUiThread

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.model.Image
import smf.kupiavto.model.Video
import smf.kupiavto.mvp.sn.common.showToast
import smf.kupiavto.mvp.sn.data.FeedPostDataRepository
import smf.kupiavto.mvp.sn.models.FeedPost
import smf.kupiavto.mvp.sn.models.FeedPostMedia
import smf.kupiavto.mvp.sn.models.FeedPostMediaType

class FeedPostUploadService() : JobIntentService() {
    companion object {
        private val TAG = "FileUploadService"
        private val JOB_ID = 102

        /**
         * Every post is enqueued under the same JOB_ID, so JobIntentService runs their
         * onHandleWork calls one after another.
         */
        fun enqueueWork(context: Context, intent: Intent) {
            enqueueWork(context, FeedPostUploadService::class.java, JOB_ID, intent)
        }
    }

    var mDisposable: Disposable? = null
    /**
     * Assigned at the start of onHandleWork; any helper that reads it before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var feedPostDataRepository: FeedPostDataRepository

    private fun createRequestBodyFromFile(file: File, mimeType: String): RequestBody {
        val bodyImage =
            RequestBody.create(okhttp3.MediaType.parse(mimeType), file)
        return bodyImage
    }

    private fun createRequestBodyFromText(mText: String): RequestBody {
        val body = RequestBody.create(okhttp3.MediaType.parse("text/plain"), mText)
        return body
    }

    private fun onErrors(throwable: Throwable) {
        sendBroadcastMeaasge("Error in file upload " + throwable.message)
        Log.e(TAG, "onErrors: ", throwable)
    }

    private fun onProgress(progress: Double) {
        // Progress is a fraction, so 0.42 is reported as 42.
        sendBroadcastMeaasge("Uploading in progress... " + (progress * 100).toInt())
        Log.i(TAG, "onProgress: " + progress)
    }

    private fun onSuccess() {
        sendBroadcastMeaasge("File uploading successful ")
        Log.i(TAG, "onSuccess: File Uploaded")
    }

    /**
     * When a media upload fails, the upload counter can no longer reach the total, so submitPost
     * is not reached for this post. The whole uploading list is cleared, not just this post's
     * entry.
     */
    private fun onUploadFailed(e: Exception) {
        Log.e(TAG, "onUploadFailed: ", e)
        applicationContext.runOnUiThread {
            feedPostDataRepository.uploadingPost.value = ArrayList()
        }
        showToast(
            AvtoVseApplication.cx.resources.getString(R.string.a_proizoshla_oshibka_vo_vremya_publikatsii_poprobuyte_esche_raz), Toast.LENGTH_LONG
        )
    }

    fun model_submitPost(post: FeedPost): Task<FeedPost> {
        return feedPostDataRepository.submit(post)
    }

    /**
     * The context argument is ignored; the repository receives applicationContext.
     */
    fun model_uploadImage(filePath: Uri, context: android.content.Context): Task<Image> {
        return feedPostDataRepository.uploadImage(filePath, applicationContext)
    }

    fun model_uploadVideo(filePath: Uri, context: android.content.Context): Task<Video> {
        return feedPostDataRepository.uploadVideo(filePath, applicationContext)
    }

    /**
     * Expects the serializable extras "feedPost" and "images"; if either is missing, the cast to a
     * non-null type throws.
     */
    override fun onHandleWork(intent: Intent) {
        val post = intent.getSerializableExtra("feedPost") as FeedPost
        val images = intent.getSerializableExtra("images") as ArrayList<FeedPostMedia>
        feedPostDataRepository =
            (application as AvtoVseApplication).feedPostDataRepository
        // The media is attached before the placeholder is added, so the uploading entry already
        // shows its items.
        post.media = images

        applicationContext.runOnUiThread {
            feedPostDataRepository.addUploadingPost(post)
        }
        // For example, with three items where one is already remote and two are local, the remote
        // item moves the counter to 1 at once, and the two success callbacks take it to 3, which
        // triggers the submission.
        val mCountImages = images.size
        var upLoaded = 0
        if (mCountImages > 0) {
            // The post is submitted once every media item has been uploaded or was already remote
            images.forEachIndexed { index, feedPostMedia ->
                if (feedPostMedia.isLocal) {
                    // An item of any other type falls into the empty branch and never increments
                    // the counter, so a post containing such an item is not submitted.
                    when (feedPostMedia.type) {
                        FeedPostMediaType.IMAGE -> {
                            model_uploadImage(
                                Uri.parse(feedPostMedia.image.big),
                                applicationContext
                            )
                                .addOnFailureListener({ e -> onUploadFailed(e) })
                                .addOnSuccessListener(
                                    { success ->
                                        images[index].code = success.code
                                        // These listeners are added without an executor, so Task
                                        // runs them on the main thread and the increments do not
                                        // run concurrently. onHandleWork may return before they
                                        // fire.
                                        upLoaded++
                                        if (upLoaded == mCountImages) {
                                            submitPost(post, images)
                                        }
                                    }
                                )

                        }
                        FeedPostMediaType.VIDEO -> {
                            model_uploadVideo(
                                Uri.parse(feedPostMedia.video.big),
                                applicationContext
                            )
                                .addOnFailureListener({ e -> onUploadFailed(e) })
                                .addOnSuccessListener(
                                    { success ->
                                        images[index].code = success.code
                                        upLoaded++
                                        if (upLoaded == mCountImages) {
                                            submitPost(post, images)
                                        }
                                    }
                                )
                        }
                        else -> {
                        }
                    }
                } else {
                    upLoaded++
                    if (upLoaded == mCountImages) {
                        submitPost(post, images)
                    }
                }
            }
        }
        else {
            // With no media, the post is submitted straight away.
            submitPost(post, images)
        }

    }

    /**
     * Sends the text as the "result" extra on the local action "my.own.broadcast".
     */
    fun sendBroadcastMeaasge(message: String?) {
        val intent = Intent("my.own.broadcast")
        intent.putExtra("result", message)
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
    }

    fun submitPost(post:FeedPost, images: ArrayList<FeedPostMedia>) {
        // Reassigned so the submitted post carries the server codes that the upload callbacks
        // wrote into the items.
        post.media = images

        model_submitPost(post)
            .addOnSuccessListener(
                { success ->
                    if (success.code.isNotEmpty()) {
                        showToast(
                            AvtoVseApplication.cx.resources.getString(R.string.a_publikatsiya_uspeshno_sozdana)
                        )
                        applicationContext.runOnUiThread {
                            // The post added in onHandleWork must still be in the list; it is
                            // located through equals.
                            val index = feedPostDataRepository.uploadingPost.value!!.indexOf(post)
                            feedPostDataRepository.uploadingPost.value!![index] = success
                            // The list is assigned back to itself after the in-place change so
                            // that observers of the value are notified.
                            feedPostDataRepository.uploadingPost.value = feedPostDataRepository.uploadingPost.value
                        }
                    } else {
                        applicationContext.runOnUiThread {
                            feedPostDataRepository.uploadingPost.value = ArrayList()
                        }
                        showToast(
                            AvtoVseApplication.cx.resources.getString(R.string.a_proizoshla_oshibka_vo_vremya_publikatsii_poprobuyte_esche_raz), Toast.LENGTH_LONG
                        )
                    }
                }
            )
            .addOnFailureListener(
                { e ->
                    applicationContext.runOnUiThread {
                        feedPostDataRepository.uploadingPost.value = ArrayList()
                    }

                    showToast(
                        AvtoVseApplication.cx.resources.getString(R.string.a_proizoshla_oshibka_vo_vremya_publikatsii_poprobuyte_esche_raz), Toast.LENGTH_LONG
                    )
                }
            )
    }
}
