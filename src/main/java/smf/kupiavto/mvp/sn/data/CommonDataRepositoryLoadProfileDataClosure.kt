/*
 * Loads a profile by nickname. It first records a profile_view statistics event, then asks the
 * server for the profile and completes the task on the main thread. A 200 status yields the
 * response's profileData. Any other status fails the task with a generic "Not found user"
 * exception instead of the server message.
 */
package smf.kupiavto.mvp.sn.data

import com.google.android.gms.tasks.TaskCompletionSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.mvp.sn.common.ApiCall
import smf.kupiavto.mvp.sn.common.ReportStats
import smf.kupiavto.mvp.sn.common.RestException
import smf.kupiavto.mvp.sn.models.ProfileData

internal class CommonDataRepositoryLoadProfileDataClosure(private val nickname: String) : ((TaskCompletionSource<ProfileData>) -> Unit) {

    override fun invoke(taskSource: TaskCompletionSource<ProfileData>) {

        // The view is reported before the request is made, so it is counted even when the lookup
        // later fails.
        ReportStats
                .report("profile_view")
                .param("nickname", nickname)
                .send()

        val profile = ApiCall("sn_get_profile_by_nick_name")
                .addParameter("nickName", nickname)
                .payload()
        AvtoVseApplication
                .api.getProfile(profile)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (it.status == 200) {
                        taskSource.setResult(it.profileData)
                    } else {
                        taskSource.setException(Exception("Not found user"))
                    }
                }, { taskSource.setException(RestException.DEFALT) })
    }
}
