/*
 * Changes the user's city on the server and completes the given task with the reply model. A
 * statistics event carrying the city id is sent first. The request then runs on the IO scheduler,
 * and its outcome is handled on the main thread.
 */
package smf.kupiavto.mvp.sn.data

import com.google.android.gms.tasks.TaskCompletionSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.mvp.sn.common.ApiCall
import smf.kupiavto.mvp.sn.common.ReportStats
import smf.kupiavto.mvp.sn.common.RestException
import smf.kupiavto.mvp.sn.models.FeedPostLikeModel

internal class CommonDataRepositoryChangeCityClosure(private val cityId: Int) : (TaskCompletionSource<FeedPostLikeModel>) -> Unit {
    override fun invoke(taskSource: TaskCompletionSource<FeedPostLikeModel>) {
        // The event is sent before the request, so it is recorded even when the change later
        // fails.
        ReportStats.report("city_change").param("city_id", cityId).send()
        val payload = ApiCall("sn_change_user_city").addParameter("city_id", cityId).payload()
        AvtoVseApplication.api.getLikes(payload)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ model ->
                if (model.status == 200) {
                    taskSource.setResult(model)
                } else {
                    // A reply whose status is not 200 fails the task with the server's message.
                    // Any stream error fails it with RestException.DEFALT, and the throwable is
                    // dropped.
                    taskSource.setException(RestException(model.message))
                }
            }) { e -> taskSource.setException(RestException.DEFALT) }

    }
}
