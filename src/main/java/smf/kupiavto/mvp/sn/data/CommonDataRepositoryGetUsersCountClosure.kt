/*
 * Fetches the total user count with a getUsersCount call, which goes through the getLikes
 * endpoint. On the main thread it completes an Int task with the response's totalCount. A non-200
 * status fails the task with the server message; a request error fails it with
 * RestException.DEFALT.
 */
package smf.kupiavto.mvp.sn.data

import com.google.android.gms.tasks.TaskCompletionSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.mvp.sn.common.ApiCall
import smf.kupiavto.mvp.sn.common.RestException

/**
 * As an object it holds no state, so one instance serves every caller.
 */
internal object CommonDataRepositoryGetUsersCountClosure : ((TaskCompletionSource<Int>) -> Unit) {

    override fun invoke(taskSource: TaskCompletionSource<Int>) {
        val request = ApiCall("getUsersCount").payload()
        AvtoVseApplication
                .api
                .getLikes(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (it.status == 200) {
                        taskSource.setResult(it.totalCount)
                    } else {
                        taskSource.setException(RestException(it.message))
                    }
                }, {
                    taskSource.setException(RestException.DEFALT)
                })

    }
}
