/*
 * Asks the server about a username and completes the task with the resulting ProfileModel. The
 * request runs on the IO scheduler, and the results arrive on the main thread.
 */
package smf.kupiavto.mvp.sn.data

import com.google.android.gms.tasks.TaskCompletionSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.mvp.sn.common.ApiCall
import smf.kupiavto.mvp.sn.common.RestException
import smf.kupiavto.mvp.sn.models.ProfileModel

internal class CommonDataRepositoryCheckUsernameClosure(private val username: String) : (TaskCompletionSource<ProfileModel>) -> Unit {
    override fun invoke(taskSource: TaskCompletionSource<ProfileModel>) {
        val payload = ApiCall("sn_check_username")
                .addParameter("username", username)
                .payload()

        AvtoVseApplication.api.getProfile(payload)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { model -> taskSource.setResult(model) },
                        { e -> taskSource.setException(RestException.DEFALT) }
                )
    }
}
