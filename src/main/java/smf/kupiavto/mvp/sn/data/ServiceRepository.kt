/*
 * Wraps service and parts calls in Tasks through the task helper, and each runs its request on the
 * io scheduler and completes on the main thread. The two delete methods read the reply through
 * getProfile and check only its status. A status of 200 resolves true, any other status resolves
 * false rather than failing, and only a transport error fails the task. getMyServices fails on a
 * non-200 status instead.
 */
package smf.kupiavto.mvp.sn.data

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.model.Parts
import smf.kupiavto.model.Service
import smf.kupiavto.model.ServicesDataModel
import smf.kupiavto.mvp.sn.common.ApiCall
import smf.kupiavto.mvp.sn.common.ReportStats
import smf.kupiavto.mvp.sn.common.RestException
import smf.kupiavto.mvp.sn.common.task

class ServiceRepository {

    /**
     * Callers must check the Boolean, because a rejected delete still completes successfully with
     * false.
     */
    fun deleteParts(parts: Parts): Task<Boolean> {
        return task { taskSource: TaskCompletionSource<Boolean> ->
            // Report the delete parts API call
            ReportStats.report("parts_delete").param("parts_code", parts.code).send()

            val call = ApiCall("delete_parts")
                .addParameter("code", parts.code)
            // Execute API call
            AvtoVseApplication.api.getProfile(call.payload())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ profileModel ->
                    if (profileModel.status == 200) {
                        taskSource.setResult(true)
                    } else {
                        taskSource.setResult(false)
                    }
                }, { t -> taskSource.setException(RestException.DEFALT) })
        }
    }

    /**
     * Unlike deleteParts, no report is sent before deleting a service.
     */
    fun deleteService(service: Service): Task<Boolean> {
        return task { taskSource: TaskCompletionSource<Boolean> ->

            val call2 = ApiCall("delete_service")
                .addParameter("code", service.code)
            // Execute API call
            AvtoVseApplication.api.getProfile(call2.payload())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ profileModel ->
                    if (profileModel.status == 200) {
                        taskSource.setResult(true)
                    } else {
                        taskSource.setResult(false)
                    }
                }, { t -> taskSource.setException(RestException.DEFALT) })
        }
    }

    /**
     * Returns one page of my_service_list at 10 per page; a non-200 status fails the task with the
     * server's message, and a transport error fails it with RestException.DEFALT.
     */
    fun getMyServices(page: Int): Task<ServicesDataModel> {
        return task {
            // Create the API call
            val call2 = ApiCall("my_service_list")
                .addParameter("page", page)
                .addParameter("perPage", 10)
            AvtoVseApplication.api.getLastServiceData(call2.payload())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ dataModel ->
                    if (dataModel.status != 200) {
                        it.setException(RestException(dataModel.message))
                    } else {
                        it.setResult(dataModel)
                    }
                }, { t -> it.setException(RestException.DEFALT) })
        }
    }
}
