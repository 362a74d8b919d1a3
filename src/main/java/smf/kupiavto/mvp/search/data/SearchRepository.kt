/*
 * Builds company search requests from a CompanyFilterDto and wraps the asynchronous API response
 * in a Play services Task. Each method copies filter fields onto an ApiCall as named parameters,
 * but only the fields that are set. It then sends the payload through the application's
 * getServiceCompanies endpoint on the IO scheduler and handles the reply on the main thread.
 * Status 200 completes the task with the response, any other status fails it with a RestException
 * carrying the server message, and a transport error fails it with RestException.DEFALT.
 */
package smf.kupiavto.mvp.search.data

import com.google.android.gms.tasks.Task
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.model.ServiceCompanyResponse
import smf.kupiavto.modelData.dto.filters.CompanyFilterDto
import smf.kupiavto.mvp.sn.common.ApiCall
import smf.kupiavto.mvp.sn.common.ReportStats
import smf.kupiavto.mvp.sn.common.RestException
import smf.kupiavto.mvp.sn.common.task

class SearchRepository {
    /**
     * Uses the company_blocks_for_me method name. It sends no business category and reports
     * nothing to stats; page and perPage are passed through with no range check.
     */
    fun loadBlockData(companyListFilter: CompanyFilterDto, page: Int, perPage: Int): Task<ServiceCompanyResponse> {
        return task { taskSource ->
            val call = ApiCall("company_blocks_for_me")

            // Blank text, either empty or only spaces, is left out of the request entirely.
            if (companyListFilter.searchText.isNotBlank()) call.addParameter("text", companyListFilter.searchText)

            // An id of zero or below means no rubric is chosen; when one is chosen, its title is
            // sent along with the id.
            if (companyListFilter.searchRubric.id > 0) {
                call.addParameter("rubric_id", companyListFilter.searchRubric.id)
                call.addParameter("rubric_title", companyListFilter.searchRubric.title)
            }
            if (companyListFilter.city_id > 0) call.addParameter("city_id", companyListFilter.city_id)
            // brand_id is sent only together with a positive model_id, so a brand picked without a
            // model is not sent.
            if (companyListFilter.modelId > 0) {
                call.addParameter("model_id", companyListFilter.modelId)
                call.addParameter("brand_id", companyListFilter.brandId)
            }

            // Coordinates are sent only with the near flag; when it is false, lat and lon are
            // dropped even if they hold values.
            if (companyListFilter.searchNear) {
                call.addParameter("near", true)
                call.addParameter("lat", companyListFilter.lat)
                call.addParameter("lon", companyListFilter.lon)
            }

            call.addParameter("page", page)
            call.addParameter("perPage", perPage)

            AvtoVseApplication.api.getServiceCompanies(call.payload()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        // A delivered response can still fail. With status 404, for example, the
                        // task fails with the server's message instead of completing.
                        if (it.status == 200) {
                            taskSource.setResult(it)
                        } else {
                            taskSource.setException(RestException(it.message))
                        }
                    }, {
                        // Network or parsing errors discard the original throwable and fail with
                        // the shared default exception.
                        taskSource.setException(RestException.DEFALT)
                    })
        }

    }

    /**
     * Uses the same filter mapping against the searchCompanies method and adds the business
     * category. Each filter it sends is also copied into a service_list stats report.
     */
    fun loadData(companyListFilter: CompanyFilterDto, page: Int, perPage: Int): Task<ServiceCompanyResponse> {
        return task { taskSource ->
            val stats = ReportStats.report("service_list").param("page", page)

            val call = ApiCall("searchCompanies")

            if (companyListFilter.searchText.isNotBlank()) {
                call.addParameter("text", companyListFilter.searchText)
                stats.param("text", companyListFilter.searchText)
            }

            if (companyListFilter.searchRubric.id > 0) {
                call.addParameter("rubric_id", companyListFilter.searchRubric.id)
                call.addParameter("rubric_title", companyListFilter.searchRubric.title)
                stats.param("rubric_id", companyListFilter.searchRubric.id)
                stats.param("rubric_title", companyListFilter.searchRubric.title)
            }

            if (companyListFilter.searchBusinessCategory.identifier > 0) {
                call.addParameter("businessCategory_id", companyListFilter.searchBusinessCategory.identifier)
                call.addParameter("businessCategory_title", companyListFilter.searchBusinessCategory.title)
                stats.param("businessCategory_id", companyListFilter.searchBusinessCategory.identifier)
                stats.param("businessCategory_title", companyListFilter.searchBusinessCategory.title)
            }

            if (companyListFilter.city_id > 0) {
                call.addParameter("city_id", companyListFilter.city_id)
                stats.param("city_id", companyListFilter.city_id)
            }
            if (companyListFilter.modelId > 0) {
                call.addParameter("model_id", companyListFilter.modelId)
                call.addParameter("brand_id", companyListFilter.brandId)
                stats.param("model_id", companyListFilter.modelId)
                stats.param("brand_id", companyListFilter.brandId)
            }

            if (companyListFilter.searchNear) {
                call.addParameter("near", true)
                call.addParameter("lat", companyListFilter.lat)
                call.addParameter("lon", companyListFilter.lon)
            }

            call.addParameter("page", page)
            call.addParameter("perPage", perPage)

            // Stats are sent before the request, so a search is reported even if it later fails.
            // near, lat, lon and perPage never appear in the report.
            stats.send()

            AvtoVseApplication.api.getServiceCompanies(call.payload()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        if (it.status == 200) {
                            taskSource.setResult(it)
                        } else {
                            taskSource.setException(RestException(it.message))
                        }
                    }, {
                        taskSource.setException(RestException.DEFALT)
                    })
        }

    }

}
