/*
 * Starts a password restore for a generic identifier. It sends a restore_password statistics
 * event, posts the request through checkSendSms on the IO scheduler, and completes the task with
 * the RegisterModel on the main thread. If the request fails, the repository's userData is set to
 * null and the task fails with RestException.DEFALT.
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

internal class CommonDataRepositoryGenericRestorePasswordClosure(private val genericID: String,
                                         private val force: Boolean,
                                         private val fingerprint: String,
                                         private val referrer: String,
                                         private val repository: CommonDataRepository) : (TaskCompletionSource<RegisterModel>) -> Unit {

    override fun invoke(taskSource: TaskCompletionSource<RegisterModel>) {
        // The event is reported before the request, so it is counted even when the request fails.
        ReportStats.report("restore_password").send()
        val payload = ApiCall("sn_generic_restore_password")
                .addParameter("genericID", genericID)
                .addParameter("force", force)
                .addParameter("fingerprint", fingerprint)
                .addParameter("referrer", referrer)
                .payload()

        AvtoVseApplication.api.checkSendSms(payload)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        Consumer<RegisterModel> { model -> taskSource.setResult(model) },
                        Consumer {
                            repository.userData.setValue(null)
                            taskSource.setException(RestException.DEFALT)
                        })
    }
}
