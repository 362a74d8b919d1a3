/*
 * Asks the server for the number of notifications of one type with isViewed false and completes
 * the task with that count. The call reuses the getLikes endpoint on the IO scheduler and is
 * handled on the main thread.
 */
package smf.kupiavto.mvp.sn.data

import com.google.android.gms.tasks.TaskCompletionSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.mvp.sn.common.ApiCall
import smf.kupiavto.mvp.sn.common.RestException

internal class CommonDataRepositoryGetNotificationClosure(private val type: String) : (TaskCompletionSource<Int>) -> Unit {
    override fun invoke(taskSource: TaskCompletionSource<Int>) {
        val payload = ApiCall("myNotificationsCount")
                .addParameter("type", type)
                .addParameter("isViewed", false)
                .payload()

        AvtoVseApplication.api.getLikes(payload)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { model ->
                            if (model.status == 200) {
                                // Only totalCount is passed on and the rest of the model is
                                // dropped; for example, status 200 with totalCount 3 resolves the
                                // task with 3.
                                taskSource.setResult(model.totalCount)
                            } else {
                                // A status other than 200 fails with the server's message. A
                                // stream error fails with RestException.DEFALT, and the throwable
                                // is dropped.
                                taskSource.setException(RestException(model.message))
                            }
                        }) { e -> taskSource.setException(RestException.DEFALT) }
    }
}
