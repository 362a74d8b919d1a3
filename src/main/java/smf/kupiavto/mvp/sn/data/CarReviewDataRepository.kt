/*
 * Fetches the car review for a code from the backend and returns it as a FeedPost through a Play
 * Services Task. The request runs on the IO scheduler and its result is handled on the main
 * thread. There, each media item gets a Video or Image built from its file fields before the task
 * completes. A non-200 status or a stream error fails the task with a RestException.
 */
package smf.kupiavto.mvp.sn.data

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.model.Image
import smf.kupiavto.model.Video
import smf.kupiavto.mvp.sn.common.ApiCall
import smf.kupiavto.mvp.sn.common.RestException
import smf.kupiavto.mvp.sn.common.task
import smf.kupiavto.mvp.sn.models.FeedPost
import smf.kupiavto.mvp.sn.models.FeedPostMediaType

class CarReviewDataRepository {

    fun getCarReviewAsFeedPost(code: String): Task<FeedPost> {
        return task<FeedPost> { taskSource: TaskCompletionSource<FeedPost> ->

            val api = ApiCall("carReviewAsFeedPost")
                    .addParameter("code", code)
            AvtoVseApplication.api.getCarReviews(api.payload())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ model ->
                        if (model.status == 200) {
                            val feedPost = model.feedPost
                            // Each media entry is changed in place, so the feedPost passed to
                            // setResult already carries its video or image. Any type other than
                            // VIDEO is built as an Image from big, small and normal.
                            feedPost.media.forEach { media ->
                                when (media.type) {
                                    // Every size of the video's preview image reuses the
                                    // thumbnail, and the Video copies big, small and the two ratio
                                    // fields.
                                    FeedPostMediaType.VIDEO -> {
                                        val videoPreview = Image("",
                                                media.file.thumbnail,
                                                media.file.thumbnail,
                                                normal = media.file.thumbnail)

                                        media.video = Video(
                                                media.code,
                                                media.file.big,
                                                media.file.small,
                                                media.file.ratioX,
                                                media.file.ratioY,
                                                videoPreview)
                                    }
                                    else                  -> media.image = Image(media.code,
                                            media.file.big,
                                            media.file.small,
                                            normal = media.file.normal)
                                }
                            }
                            taskSource.setResult(feedPost)
                        } else {
                            // A status other than 200 fails the task with the message the server
                            // returned.
                            taskSource.setException(RestException(model.message))
                        }
                    }, {
                        // Any stream error becomes the shared RestException.DEFALT, so the
                        // original throwable is not passed on.
                        taskSource.setException(RestException.DEFALT)
                    })
        }
    }


}
