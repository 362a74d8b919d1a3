/*
 * Builds a paginated service_list request from a post filter and completes a Tasks completion
 * source with the server's ServicesDataModel. Unlike the post search, every optional parameter
 * added to the call is also added to the parts_list report, so the report and the request carry
 * the same filters. The report is sent before the request runs on the io scheduler, and results
 * arrive on the main thread.
 */
package smf.kupiavto.mvp.sn.data

import com.google.android.gms.tasks.TaskCompletionSource

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers


import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.fragment.tab.PostFilterParams
import smf.kupiavto.model.ServicesDataModel
import smf.kupiavto.mvp.sn.common.ApiCall
import smf.kupiavto.mvp.sn.common.ReportStats
import smf.kupiavto.mvp.sn.common.RestException

internal class PostDataRepositorySearchServicesClosure(
    private val page: Int,
    private val searchParams: PostFilterParams
) : (TaskCompletionSource<ServicesDataModel>) -> Unit {
    override fun invoke(taskSource: TaskCompletionSource<ServicesDataModel>) {
        // Build report
        val report =
            ReportStats.report("parts_list").param("page", page)
        // Build API call
        val call = ApiCall("service_list").addParameter("page", page)
            .addParameter("perPage", 10)

         // Only the first brand entry and its first generation id are used, and only when that id
         // is positive; brand and model ids are never sent here.
         searchParams.bmgInfos.firstOrNull()?.let {
            if (it.generations.ids.isNotEmpty() && it.generations.ids.first() > 0) {
                call.addParameter("car_generation_id", it.generations.ids.first())
                report.param("car_generation_id", it.generations.ids.first())
            }
        }
        if (searchParams.city.id > 0) {
            call.addParameter("city_id", searchParams.city.id)
            report.param("city_id", searchParams.city.id)
        }
        if (searchParams.partsCategory.identifier > 0) {
            call.addParameter("parts_category_id", searchParams.partsCategory.identifier)
            report.param("parts_category_id", searchParams.partsCategory.identifier)
        }
        if (searchParams.searchText != "") {
            call.addParameter("text",searchParams.searchText)
            report.param("text",searchParams.searchText)
        }
        if (searchParams.profileCode.isNotEmpty()) {
            call.addParameter("profile_code",searchParams.profileCode)
            report.param("profile_code",searchParams.profileCode)
        }
        // carType is omitted whenever it equals AUTOMOBILE and sent for any other value.
        if(searchParams.carType != "AUTOMOBILE"){
            call.addParameter("carType", searchParams.carType)
            report.param("carType", searchParams.carType)
        }
        report.send()
        AvtoVseApplication.api.getLastServiceData(call.payload())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ dataModel ->
                if (dataModel.status != 200) {
                    // Non-200 statuses fail with the server's message; transport errors always
                    // fail with RestException.DEFALT.
                    taskSource.setException(RestException(dataModel.message))
                } else {
                    taskSource.setResult(dataModel)
                }
            }, {
                taskSource.setException(RestException.DEFALT)
            })
    }
}
