/*
 * Starts phone sign-in by asking the server to send a code to the given phone, with both sms and
 * call offered as delivery types. A sign_in statistics event is sent first. The request also
 * carries the service, the device fingerprint and the referrer, with force set to 1. The raw
 * ServerResponse is handed back with no status check, so the caller must judge success. On a
 * request error, the repository's userData is set to null before the task fails.
 */
package smf.kupiavto.mvp.sn.data

import com.google.android.gms.tasks.TaskCompletionSource
import com.google.gson.JsonArray
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.model.ServerResponse
import smf.kupiavto.mvp.sn.common.ApiCall
import smf.kupiavto.mvp.sn.common.ReportStats
import smf.kupiavto.mvp.sn.common.RestException

internal class CommonDataRepositorySendSMSClosure(
        private val phone: String,
        private val service: String,
        private val deviceID: String,
        private val referrer: String,
        private val repository: CommonDataRepository
) : ((TaskCompletionSource<ServerResponse>) -> Unit) {

    override fun invoke(taskSource: TaskCompletionSource<ServerResponse>) {

        ReportStats
                .report("sign_in")
                .param("type", "sms")
                .send()

        // The types parameter is sent as the JSON array ["sms", "call"] rather than as a single
        // string.
        val sms = JsonArray()
        sms.add("sms")
        sms.add("call")
        val send = AvtoVseApplication
                .api.sendSms(
                        ApiCall("sn_sendSms")
                                .addParameter("phone", phone)
                                .addParameter("types", sms)
                                .addParameter("service", service)
                                .addParameter("force", 1)
                                .addParameter("fingerprint", deviceID)
                                .addParameter("referrer", referrer)
                                .payload()
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        send.subscribe({
            taskSource.setResult(it)
        }, {
            repository.userData.value = null
            taskSource.setException(RestException.DEFALT)
        })
    }
}
