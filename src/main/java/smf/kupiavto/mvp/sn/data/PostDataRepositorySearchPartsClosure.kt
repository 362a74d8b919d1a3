/*
 * Builds a filtered parts_list search for one page and completes the task with the PartsDataModel
 * response. Each filter from PostFilterParams is added only when it holds a usable value, and most
 * filters are copied into a parts_list statistic built alongside the call. The statistic is sent
 * once all filters are applied, before the request starts. On the main thread, status 200 resolves
 * the task and any other status fails it with the server message.
 */
package smf.kupiavto.mvp.sn.data

import com.google.android.gms.tasks.TaskCompletionSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.fragment.tab.PostFilterParams
import smf.kupiavto.model.PartsDataModel
import smf.kupiavto.mvp.base.Session
import smf.kupiavto.mvp.sn.common.ApiCall
import smf.kupiavto.mvp.sn.common.ReportStats
import smf.kupiavto.mvp.sn.common.RestException

internal class PostDataRepositorySearchPartsClosure(private val page: Int,
                                                    private val searchParams: PostFilterParams) :
        (TaskCompletionSource<PartsDataModel>) -> Unit {

    override fun invoke(taskSource: TaskCompletionSource<PartsDataModel>) {

        val statistics = ReportStats.report("parts_list").param("page", page)
        val call = ApiCall("parts_list")
        call.addParameter("page", page)
        call.addParameter("perPage", 10)

        // Only the first bmgInfos entry and its first generation id are read. An empty list, an
        // empty id list, or a first id whose toInt value is 0 or below sends no generation filter.
        // For example, a first id of 0 is skipped in both the call and the statistic.
        searchParams.bmgInfos.firstOrNull()?.let { bmgInfo ->
            if (bmgInfo.generations.ids.isNotEmpty() &&
                    bmgInfo.generations.ids[0].toInt() > 0) {
                call.addParameter("car_generation_id", bmgInfo.generations.ids[0])
                statistics.param("car_generation_id", bmgInfo.generations.ids[0])
            }
        }
        // Ids of 0 or below are treated as unset and left out of both the call and the statistic.
        // The same rule applies to the parts category below.
        if (searchParams.city.id > 0) {
            call.addParameter("city_id", searchParams.city.id)
            statistics.param("city_id", searchParams.city.id)
        }
        if (searchParams.partsCategory.identifier > 0) {
            call.addParameter("parts_category_id", searchParams.partsCategory.identifier)
            statistics.param("parts_category_id", searchParams.partsCategory.identifier)
        }
        if (searchParams.searchText != "") {
            call.addParameter("text", searchParams.searchText)
            statistics.param("text", searchParams.searchText)
        }
        if (searchParams.profileCode.isNotEmpty()) {
            call.addParameter("profile_code", searchParams.profileCode)
            // is_my is added only when the filter's profile code equals Session.profileData.code,
            // and it is never copied into the statistic.
            if (Session.profileData.code == searchParams.profileCode) {
                call.addParameter("is_my", true)
            }
            statistics.param("profile_code", searchParams.profileCode)
        }
        // AUTOMOBILE is the one car type that is never sent. Any other value, an empty string
        // included, is passed as carType and is not added to the statistic.
        if (searchParams.carType != "AUTOMOBILE") {
            call.addParameter("carType", searchParams.carType)
        }
        // Sending the statistic before the request means it is recorded whether or not the search
        // succeeds.
        statistics.send()
        AvtoVseApplication.api
                .getLastPartsData(call.payload())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ m -> if(m.status == 200) taskSource.setResult(m) else taskSource.setException(RestException(m.message)) }, { e -> taskSource.setException(RestException.DEFALT) })
    }
}
