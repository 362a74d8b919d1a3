/*
 * Asks the server to refresh a post through the paid_refreshPost method and completes a Boolean
 * task with the outcome. A sell_post_refresh statistic with the post code goes out before the
 * request, so it is recorded even when the refresh fails.
 */
package smf.kupiavto.mvp.sn.data

import com.google.android.gms.tasks.TaskCompletionSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.model.Post
import smf.kupiavto.mvp.sn.common.ApiCall
import smf.kupiavto.mvp.sn.common.ReportStats
import smf.kupiavto.mvp.sn.common.RestException

internal class PostDataRepositoryRenewPostClosure(private val post: Post) :
        (TaskCompletionSource<Boolean>) -> Unit {

    override fun invoke(taskSource: TaskCompletionSource<Boolean>) {
        ReportStats.report("sell_post_refresh")
                .param("post_code", post.code)
                .send()

        val data = ApiCall("paid_refreshPost").addParameter("code", post.code).payload()
        // Status 200 gives true and any other status gives false. Only a stream error fails the
        // task, with RestException.DEFALT.
        AvtoVseApplication.api.submitResponse(data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ m -> if(m.status == 200) taskSource.setResult(true) else taskSource.setResult(false) }, { e ->
                    taskSource.setException(RestException.DEFALT)
                })
    }
}
