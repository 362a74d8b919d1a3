/*
 * Runs a phaetonSearchParts search for one page and completes the task with the PhaetonDataModel
 * result. City, category, text and VIN filters from PostFilterParams are added both to the API
 * call and to a parts_list statistic tagged with type vin. The statistic is sent before the
 * request, which runs on the IO scheduler and resolves the task on the main thread.
 */
package smf.kupiavto.mvp.sn.data

import com.google.android.gms.tasks.TaskCompletionSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.fragment.tab.PostFilterParams
import smf.kupiavto.mvp.sn.common.ApiCall
import smf.kupiavto.mvp.sn.common.ReportStats
import smf.kupiavto.mvp.sn.common.RestException
import smf.kupiavto.mvp.sn.models.PhaetonDataModel

internal class PostDataRepositorySearchPhaetonPartsClosure(private val page: Int,
                                                           private val searchParams: PostFilterParams) :
        (TaskCompletionSource<PhaetonDataModel>) -> Unit {

    override fun invoke(taskSource: TaskCompletionSource<PhaetonDataModel>) {
        val report = ReportStats.report("parts_list")
                .param("page", page)
                .param("type", "vin")

        val call = ApiCall("phaetonSearchParts")
        call.addParameter("page", page)
        // Page size is fixed at 10, the same as the other list calls.
        call.addParameter("perPage", 10)

        if (searchParams.city.id > 0) {
            call.addParameter("city_id", searchParams.city.id)
            report.param("city_id", searchParams.city.id)
        }
        if (searchParams.phaetonPartsCategory != null) {
            // let works on a single read of the property, so id and type always come from the same
            // category object.
            searchParams.phaetonPartsCategory?.let {
                call.addParameter("category_id", it.id)
                call.addParameter("categoryType", it.type)
                report.param("category_id", it.id)
                report.param("categoryType", it.type)
            }
        }
        // Text and VIN are compared only against the empty string, so a value made of spaces still
        // counts as set and is sent.
        if (searchParams.searchText != "") {
            call.addParameter("text", searchParams.searchText)
            report.param("text", searchParams.searchText)
        }
        if (searchParams.vin != "") {
            call.addParameter("vin", searchParams.vin)
            report.param("vin", searchParams.vin)
        }
        if (searchParams.city.id > 0) {
            call.addParameter("city_id", searchParams.city.id)
            report.param("city_id", searchParams.city.id)
        }
        report.send()

        AvtoVseApplication.api
                .getPhaetonPartsData(call.payload())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ m ->
                    when (m.status) {
                        // Status 200 resolves the task with the whole model. Any other status
                        // fails it with the server message, and a stream error fails it with
                        // RestException.DEFALT.
                        200 -> taskSource.setResult(m)
                        else -> taskSource.setException(RestException(m.message))
                    }
                }, { _ -> taskSource.setException(RestException.DEFALT)  })
    }
}
