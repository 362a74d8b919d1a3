/*
 * Requests VIN-check prices with no parameters and, on the main thread, completes the task with
 * the whole response model when its status is 200. The caller therefore reads the prices from the
 * same VinCheckPriceModel that carried the status. Any other status fails the task with the server
 * message; a request error fails it with RestException.DEFALT.
 */
package smf.kupiavto.mvp.sn.data

import com.google.android.gms.tasks.TaskCompletionSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.mvp.sn.common.ApiCall
import smf.kupiavto.mvp.sn.common.RestException
import smf.kupiavto.mvp.sn.models.VinCheckPriceModel

internal object CommonDataRepositoryGetVinCheckPricesClosure : ((TaskCompletionSource<VinCheckPriceModel>) -> Unit) {

    override fun invoke(taskSource: TaskCompletionSource<VinCheckPriceModel>) {
        val request = ApiCall("vinCheckPrices").payload()
        AvtoVseApplication.api
                .getVinCheckPrices(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (it.status == 200) {
                        // The response object is passed on unchanged, status and message fields
                        // included.
                        taskSource.setResult(it)
                    } else {
                        taskSource.setException(RestException(it.message))
                    }
                }, {
                    taskSource.setException(RestException.DEFALT)
                })
    }
}
