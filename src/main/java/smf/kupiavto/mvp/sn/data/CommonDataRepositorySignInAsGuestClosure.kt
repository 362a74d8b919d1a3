/*
 * Registers the device as a guest. A guestSignUp statistics event is sent first. Then a
 * guestSignUp call with the fingerprint and the city id goes through the checkSendSms endpoint.
 * The RegisterModel from the server is returned as is, with no status check, on the main thread.
 */
package smf.kupiavto.mvp.sn.data

import com.google.android.gms.tasks.TaskCompletionSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.model.RegisterModel
import smf.kupiavto.mvp.sn.common.ApiCall
import smf.kupiavto.mvp.sn.common.ReportStats
import smf.kupiavto.mvp.sn.common.RestException

internal class CommonDataRepositorySignInAsGuestClosure(
        private val fingerprint: String,
        private val cityId: Int,
        private val repository: CommonDataRepository
) : ((TaskCompletionSource<RegisterModel>) -> Unit) {

    override fun invoke(taskSource: TaskCompletionSource<RegisterModel>) {

        ReportStats
                .report("guestSignUp")
                .param("fingerprint", fingerprint)
                .send()

        val send = AvtoVseApplication
                .api.checkSendSms(
                        ApiCall("guestSignUp")
                                .addParameter("fingerprint", fingerprint)
                                .addParameter("city_id", cityId)
                                .payload()
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        send.subscribe({
            taskSource.setResult(it)
        }, {
            // As in the SMS sign-in, a failed request sets the repository's userData to null
            // before the task fails with RestException.DEFALT, so no earlier user data remains
            // there after the failure.
            repository.userData.value = null
            taskSource.setException(RestException.DEFALT)
        })
    }
}
