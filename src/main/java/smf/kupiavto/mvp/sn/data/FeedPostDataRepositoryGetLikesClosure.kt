/*
 * Fetches one page of likes for a feed post and returns the whole like model through the task. The
 * statistics event records both the post code and the page before the sn_get_likes call is sent
 * with the same values. The response is observed on the main thread.
 */
package smf.kupiavto.mvp.sn.data

import com.google.android.gms.tasks.TaskCompletionSource

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.mvp.sn.common.ApiCall
import smf.kupiavto.mvp.sn.common.ReportStats
import smf.kupiavto.mvp.sn.common.RestException
import smf.kupiavto.mvp.sn.models.FeedPost
import smf.kupiavto.mvp.sn.models.FeedPostLikeModel

internal class FeedPostDataRepositoryGetLikesClosure(private val feedPost: FeedPost,private val page: Int) : (TaskCompletionSource<FeedPostLikeModel>) -> Unit {
    override fun invoke(taskSource: TaskCompletionSource<FeedPostLikeModel>) {
        ReportStats.report("post_likes")
                .param("post_code", feedPost.code)
                .param("page", page)
                .send()
        val content = ApiCall("sn_get_likes")
                .addParameter("code", feedPost.code)
                .addParameter("page", page)
                .payload()
        AvtoVseApplication.api.getLikes(content).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ likeModel -> if (likeModel.status == 200) {
                    taskSource.setResult(likeModel)
                } else {
                    // A non-200 status fails the task with the server's message in a
                    // RestException.
                    taskSource.setException(RestException(likeModel.message))
                } }, {
                    // Stream errors use RestException.DEFALT.
                    taskSource.setException(RestException.DEFALT)
                })
    }

}
