/*
 * Registers a new user from a generic identifier and a name. It reports a sign_up event first,
 * then posts the data through checkSendSms on the IO scheduler and completes the task with the
 * RegisterModel on the main thread. On error, the repository's userData is set to null and the
 * task fails with RestException.DEFALT.
 */
package smf.kupiavto.mvp.sn.data

import com.google.android.gms.tasks.TaskCompletionSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.model.RegisterModel
import smf.kupiavto.mvp.sn.common.ApiCall
import smf.kupiavto.mvp.sn.common.ReportStats
import smf.kupiavto.mvp.sn.common.RestException

internal class CommonDataRepositoryGenericSignUPClosure(private val genericID: String,
                                private val name: String,
                                private val fingerprint: String,
                                private val referrer: String,
                                private val repository: CommonDataRepository) : (TaskCompletionSource<RegisterModel>) -> Unit {

    override fun invoke(taskSource: TaskCompletionSource<RegisterModel>) {
        ReportStats.report("sign_up").param("type", "genericID").send()
        val payload = ApiCall("sn_generic_sign_up")
                .addParameter("email", genericID)
                .addParameter("name", name)
                .addParameter("fingerprint", fingerprint)
                .addParameter("referrer", referrer)
                .payload()

        AvtoVseApplication.api.checkSendSms(payload)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        Consumer<RegisterModel> { model -> taskSource.setResult(model) },
                        Consumer {
                            // This runs on the main thread and before the task fails, so anything
                            // reacting to the failure sees userData already null.
                            repository.userData.setValue(null)
                            taskSource.setException(RestException.DEFALT)
                        })
    }
}
