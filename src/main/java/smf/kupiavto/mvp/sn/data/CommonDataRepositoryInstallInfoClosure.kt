/*
 * Reports install details to the server under the install_info call: a fingerprint, a referrer
 * string and two timestamps. The request goes through the getProfile endpoint. The Boolean task is
 * completed with true as soon as any response arrives.
 */
package smf.kupiavto.mvp.sn.data

import com.google.android.gms.tasks.TaskCompletionSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.mvp.sn.common.ApiCall
import smf.kupiavto.mvp.sn.common.RestException

internal class CommonDataRepositoryInstallInfoClosure(private val fingerprint: String, private val referrer: String, private val appInstallTime: Long, private val referrerClickTime: Long) : ((TaskCompletionSource<Boolean>) -> Unit) {

    override fun invoke(taskSource: TaskCompletionSource<Boolean>) {

        val payload = ApiCall("install_info")
                .addParameter("fingerprint", fingerprint)
                .addParameter("referrer", referrer)
                .addParameter("appInstallTime", appInstallTime)
                .addParameter("referrerClickTime", referrerClickTime)
                .payload()

        AvtoVseApplication.api
                .getProfile(payload)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Neither the response body nor its status is read, so a non-200 answer still
                    // counts as success. Only a transport or parsing error fails the task, with
                    // RestException.DEFALT.
                    taskSource.setResult(true)
                }, {
                    taskSource.setException(RestException.DEFALT)
                })
    }
}
