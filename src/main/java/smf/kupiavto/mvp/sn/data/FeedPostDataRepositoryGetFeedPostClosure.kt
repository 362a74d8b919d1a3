/*
 * Fetches a single feed post by code and prepares its media before returning it through the task.
 * On status 200, every media item of the post gets its video or image object filled in from its
 * file data. The post is set as the result only after that pass, on the main thread.
 */
package smf.kupiavto.mvp.sn.data

import com.google.android.gms.tasks.TaskCompletionSource

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.model.FeedPostDataModel
import smf.kupiavto.model.Image
import smf.kupiavto.model.Video
import smf.kupiavto.mvp.sn.common.ApiCall
import smf.kupiavto.mvp.sn.common.ReportStats
import smf.kupiavto.mvp.sn.common.RestException
import smf.kupiavto.mvp.sn.models.FeedPost
import smf.kupiavto.mvp.sn.models.FeedPostMediaType

internal class FeedPostDataRepositoryGetFeedPostClosure(private val code: String) : (TaskCompletionSource<FeedPost>) -> Unit {
    override fun invoke(taskSource: TaskCompletionSource<FeedPost>) {
        ReportStats.report("post_view")
                .param("post_code", code)
                .send()
        val content = ApiCall("sn_get_feed_post")
                .addParameter("code", code)
                .payload()
        AvtoVseApplication.api.getFeedPosts(content)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ feedDataModel ->
                    val status = feedDataModel.status
                    // A null or non-200 status fails the task with the server's message, and no
                    // media is processed.
                    if (status == null || status != 200) {
                        taskSource.setException(RestException(feedDataModel.message))
                    } else {
                        val feedPost = feedDataModel.feedPost
                        for (media in feedPost.media) {
                            if (media.type == FeedPostMediaType.VIDEO) {
                                // A video item gets a preview Image built only from the file's
                                // thumbnail, which is placed in three positions with empty strings
                                // elsewhere. It then gets a Video built from the big and small
                                // files and the ratios.
                                val image = Image("", media.file.thumbnail, media.file.thumbnail, "", media.file.thumbnail)
                                media.video = Video(media.code, media.file.big, media.file.small, media.file.ratioX, media.file.ratioY, image)
                            } else {
                                // Every non-video type is treated as an image, built from the big,
                                // small and normal files plus the ratios.
                                media.image = Image(media.code, media.file.big, media.file.small, "", media.file.normal, media.file.ratioX, media.file.ratioY)
                            }
                        }
                        taskSource.setResult(feedPost)
                    }
                },{
                    taskSource.setException(RestException.DEFALT)
                })
    }

}
