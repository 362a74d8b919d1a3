/*
 * Wraps a Facebook sign-in request as a function that completes a TaskCompletionSource with the
 * server's RegisterModel. invoke first records a sign_in statistic, then builds the request
 * payload and runs the call on an IO thread. The response comes back on the Android main thread to
 * onSuccess or onError. On failure the shared repository's userData is cleared before the task
 * fails.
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

internal class CommonDataRepositorySignInWithFacebookClosure(private val appID: String,
                                        private val token: String,
                                        private val userID: String,
                                        private val referrer: String?,
                                        private val repository: CommonDataRepository) : (TaskCompletionSource<RegisterModel>) -> Unit {


    override fun invoke(taskSource: TaskCompletionSource<RegisterModel>) {
        ReportStats.report("sign_in").param("type", "facebook").send()

        val payload = ApiCall("sn_generic_sign_in")
                .addParameter("type", "facebook")
                .addParameter("appID", appID)
                .addParameter("token", token)
                .addParameter("userID", userID)
                .addParameter("referrer", referrer)
                .payload()

        // Because of observeOn, both callbacks run on the main thread, so userData is written and
        // the task completed there.
        AvtoVseApplication.api.checkSendSms(payload)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { onSuccess(taskSource, it) },
                        Consumer { onError(repository, taskSource, it) })
    }

    private fun onSuccess(taskSource: TaskCompletionSource<RegisterModel>, result: RegisterModel) {
        taskSource.setResult(result)
    }

    /**
     * The throwable is not inspected: every failure completes the task with the same
     * RestException.DEFALT.
     */
    private fun onError(repository: CommonDataRepository, taskSource: TaskCompletionSource<RegisterModel>,
                        throwable: Throwable) {
        // Clearing userData means observers of the repository see no signed-in user after a failed
        // attempt.
        repository.userData.value = null
        taskSource.setException(RestException.DEFALT)
    }
}
