/*
 * Sends a subscribe or unsubscribe request for a profile nickname and reports the outcome through
 * a TaskCompletionSource. The response is read as a ProfileModel, and only its status decides the
 * boolean result.
 */
package smf.kupiavto.mvp.sn.data

import com.google.android.gms.tasks.TaskCompletionSource

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.mvp.sn.common.ApiCall
import smf.kupiavto.mvp.sn.common.RestException
import smf.kupiavto.mvp.sn.models.ProfileModel

internal class CommonDataRepositorySubscribeClosure(private val subscribe: Boolean,
                               private val nickname: String) : (TaskCompletionSource<Boolean>) -> Unit {


    override fun invoke(taskSource: TaskCompletionSource<Boolean>) {

        // The subscribe flag picks the server method: true sends sn_subscribe_to_profile and false
        // sends sn_un_subscribe_from_profile.
        val method = if (subscribe) "sn_subscribe_to_profile" else "sn_un_subscribe_from_profile"

        val payload = ApiCall(method)
                .addParameter("nickName", nickname)
                .payload()

        AvtoVseApplication.api
                .getProfile(payload)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ onSuccess(taskSource, it) },
                        { onError(taskSource, it) }
                )
    }

    /**
     * A reply that arrives with any status other than 200, such as 404, still completes the task
     * normally with false; only transport or parsing errors become exceptions.
     */
    private fun onSuccess(taskSource: TaskCompletionSource<Boolean>, model: ProfileModel) {
        if (model.status == 200)
            taskSource.setResult(true)
        else
            taskSource.setResult(false)
    }

    private fun onError(taskSource: TaskCompletionSource<Boolean>, throwable: Throwable) {
        taskSource.setException(RestException.DEFALT)
    }
}
