/*
 * Checks an SMS code for a phone number and completes the task with the returned RegisterModel.
 * The request is built from the constructor values, sent on the IO scheduler and handled on the
 * main thread. On an error, the repository's userData is cleared before the task fails.
 */
package smf.kupiavto.mvp.sn.data

import com.google.android.gms.tasks.TaskCompletionSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.model.RegisterModel
import smf.kupiavto.mvp.sn.common.ApiCall
import smf.kupiavto.mvp.sn.common.RestException

internal class CommonDataRepositoryCheckSMSClosure(private val phone: String,
                       private val code: String,
                       private val service: String,
                       private val deviceID: String,
                       private val referrer: String,
                       private val repository: CommonDataRepository) : (TaskCompletionSource<RegisterModel>) -> Unit {

    override fun invoke(taskSource: TaskCompletionSource<RegisterModel>) {
        val payloadOptions = ApiCall("sn_checkSms")
                .addParameter("phone", phone)
                .addParameter("code", code)
                .addParameter("service", service)
                .addParameter("force", 1)
                .addParameter("fingerprint", deviceID)
                .addParameter("referrer", referrer)
                .payload()

        AvtoVseApplication.api.checkSendSms(payloadOptions)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        Consumer<RegisterModel> { model -> taskSource.setResult(model) },
                        Consumer {
                            // This runs on the main thread because of observeOn. It comes before
                            // the task fails, so code reacting to the failure already sees
                            // userData as null.
                            repository.userData.setValue(null)
                            taskSource.setException(RestException.DEFALT)
                        })
    }
}
