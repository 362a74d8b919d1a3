/*
 * Deletes a feed post on the server by its code. The given TaskCompletionSource completes with
 * true on status 200 and with false on any other status. The statistics event is sent before the
 * request, so it is recorded even when the deletion fails. The response is handled on the main
 * thread.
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

internal class FeedPostDataRepositoryDeletePostClosure(private val post: FeedPost) : (TaskCompletionSource<Boolean>) -> Unit{
    override fun invoke(taskSource: TaskCompletionSource<Boolean>) {
        ReportStats.report("post_delete")
                .param("post_code", post.code)
                .send()
        val content = ApiCall("sn_delete_feed_post")
                .addParameter("code", post.code)
                .payload()
        AvtoVseApplication.api.submitResponse(content)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ feedResponse -> if (feedResponse.status == 200) {
                    taskSource.setResult(true)
                } else {
                    taskSource.setResult(false)
                }
                },{
                    // Stream errors fail the task with RestException.DEFALT rather than completing
                    // it with false.
                    taskSource.setException(RestException.DEFALT)
                })
    }

}
