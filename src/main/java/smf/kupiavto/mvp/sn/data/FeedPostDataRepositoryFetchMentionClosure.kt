/*
 * Looks up profiles matching a nickname, for mention suggestions. It sends a statistics event,
 * then the sn_suggest_mention call carrying the nickname. The profile list from a 200 response
 * becomes the task's result, and because the response is observed on the main thread, the task
 * completes there.
 */
package smf.kupiavto.mvp.sn.data

import com.google.android.gms.tasks.TaskCompletionSource

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.mvp.sn.common.ApiCall
import smf.kupiavto.mvp.sn.common.ReportStats
import smf.kupiavto.mvp.sn.common.RestException
import smf.kupiavto.mvp.sn.models.ProfileData

internal class FeedPostDataRepositoryFetchMentionClosure(private val nickName: String) : (TaskCompletionSource<ArrayList<ProfileData>>) -> Unit {
    override fun invoke(taskSource: TaskCompletionSource<ArrayList<ProfileData>>) {
        ReportStats.report("suggest_mention")
                .param("nickname", nickName)
                .send()
        val content = ApiCall("sn_suggest_mention")
                .addParameter("nickName", nickName)
                .payload()
        AvtoVseApplication.api.getProfiles(content).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ profilesDataModel -> if (profilesDataModel.status == 200) {
                    taskSource.setResult(profilesDataModel.profiles)
                } else {
                    // Any other status fails the task with a RestException carrying the server's
                    // message.
                    taskSource.setException(RestException(profilesDataModel.message))
                } }, {
                    // Stream errors use RestException.DEFALT instead.
                    taskSource.setException(RestException.DEFALT)
                })
    }

}
