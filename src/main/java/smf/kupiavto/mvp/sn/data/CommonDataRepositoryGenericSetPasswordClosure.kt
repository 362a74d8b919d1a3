/*
 * Sets a new password from a restore code and completes the task with the returned RegisterModel.
 * The request goes through checkSendSms on the IO scheduler and is handled on the main thread. On
 * failure, the repository's userData is cleared before the task fails with RestException.DEFALT.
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

internal class CommonDataRepositoryGenericSetPasswordClosure(private val restoreCode: String,
                                     private val password: String,
                                     private val fingerprint: String,
                                     private val repository: CommonDataRepository) : (TaskCompletionSource<RegisterModel>) -> Unit {

    override fun invoke(taskSource: TaskCompletionSource<RegisterModel>) {
        // Unlike the restore and sign-in calls, this one sends no statistics event.
        val payload = ApiCall("sn_generic_set_password")
                .addParameter("restoreCode", restoreCode)
                .addParameter("password", password)
                .addParameter("fingerprint", fingerprint)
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
