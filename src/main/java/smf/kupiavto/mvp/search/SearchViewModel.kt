/*
 * Keeps the company search results as LiveData that starts with a mini-filter item and grows page
 * by page with company or company-block containers. loadPage and loadBlockPage follow the same
 * flow: on page 1 they reset the list, then request 20 results with the shared companyListFilter.
 * On success they append the new containers, update hasMoreSubscriptions and refresh the filter's
 * search tags. loadNextPage feeds loadPage with the next value of currentPage, while
 * startedSearch, refreshing and onFailureListener come from BaseViewModel.
 */
package smf.kupiavto.mvp.search

import androidx.lifecycle.MutableLiveData
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.Task
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.model.MiniFilterData
import smf.kupiavto.model.ServiceCompanyResponse
import smf.kupiavto.model.ServiceContainer
import smf.kupiavto.modelData.dto.filters.CompanyFilterDto
import smf.kupiavto.mvp.sn.common.BaseViewModel

class SearchViewModel constructor(private val app: AvtoVseApplication, onFailureListener: OnFailureListener) :
    BaseViewModel(onFailureListener) {
    /**
     * The last page requested through loadNextPage. It starts at 1 and only loadNextPage changes
     * it, so loadPage(1) does not rewind it.
     */
    var currentPage: Int = 1


    /**
     * Result list for the UI: a mini-filter item comes first, followed by company or company-block
     * containers, which are told apart by their first constructor argument.
     */
    var companies = MutableLiveData<ArrayList<ServiceContainer>>()
    /**
     * Set after each successful load from the response's current page and total count.
     */
    var hasMoreSubscriptions = MutableLiveData<Boolean>()

    /**
     * A single filter object is passed to every request and attached to every container. Responses
     * overwrite its searchTags, and loadPage also overwrites its totalCount.
     */
    val companyListFilter = CompanyFilterDto()


    /**
     * Seeds the list with only the mini-filter item, set to the AUTOMOBILE value and the
     * all-regions text, before any search runs.
     */
    fun init() {
        companies.value =
            arrayListOf(
                ServiceContainer(
                    AvtoVseApplication.MINI_FILTER,
                    null,
                    null,
                    null,
                    null,
                    null,
                    0,
                    MiniFilterData(
                        "AUTOMOBILE", "", 0L, "", 0L, "",
                        AvtoVseApplication.cx.resources.getString(R.string.a_vse_regiony),
                        0L, ""
                    )
                    ,
                    companyListFilter,
                    0
                )
            )
    }

    fun loadBlockPage(page: Int): Task<ServiceCompanyResponse> {
        // Both flags are raised before the request is sent; refreshing is cleared only in the
        // success listener.
        startedSearch.value = true
        refreshing.value = true
        // the first page starts the list over with only the filter item
        if (page == 1) {
            companies.value =
                arrayListOf(
                    ServiceContainer(
                        AvtoVseApplication.MINI_FILTER,
                        null,
                        null,
                        null,
                        null,
                        null,
                        0,
                        MiniFilterData(
                            "AUTOMOBILE", "", 0L, "", 0L, "",
                            AvtoVseApplication.cx.resources.getString(R.string.a_vse_regiony),
                            0L, ""
                        ),
                        companyListFilter,
                        0
                    )
                )
        }
        // Page size sent to the repository with each request.
        val NUMBER_OF_COMPANIES = 20
        return app.searchRepository.loadBlockData(companyListFilter, page, NUMBER_OF_COMPANIES)
            .addOnFailureListener(
                onFailureListener
            )
            .addOnSuccessListener { response ->
                refreshing.value = false
                // Pages are counted per ten results. For example, totalCount 35 gives 35 / 10 + 1
                // = 4, so currentPage 3 still reports more pages; totalCount 30 also gives 4.
                val totalPages = (response.totalCount / 10) + 1
                hasMoreSubscriptions.value = response.currentPage < totalPages
                val containers =
                    response.companyBlocks.map {
                        // Each company block becomes a block container that carries the block and
                        // is keyed by its business category identifier.
                        ServiceContainer(
                            AvtoVseApplication.SERVICE_COMPANY_BLOCK,
                            null,
                            null,
                            it,
                            null,
                            null,
                            0,
                            null,
                            companyListFilter,
                            it.businessCategory.identifier
                        )
                    }.toList()
                companies.plusAssign(containers)
                // Tags are replaced only when the response has a non-empty list; otherwise the
                // filter keeps the previous tags.
                if (response.serviceTags != null && response.serviceTags.isNotEmpty()) {
                    companyListFilter.searchTags.clear()
                    companyListFilter.searchTags.addAll(response.serviceTags)
                }
            }
    }

    fun loadNextPage(): Task<ServiceCompanyResponse> {
        // Because this is a pre-increment, the first call after construction requests page 2.
        // currentPage is raised even if that load fails.
        return loadPage(++currentPage)
    }

    /**
     * Works like loadBlockPage, but loads company profiles through loadData and also records the
     * total count on the filter.
     */
    fun loadPage(page: Int): Task<ServiceCompanyResponse> {
        startedSearch.value = true
        refreshing.value = true
        // the first page starts the list over with only the filter item
        if (page == 1) {
            companies.value =
                arrayListOf(
                    ServiceContainer(
                        AvtoVseApplication.MINI_FILTER,
                        null,
                        null,
                        null,
                        null,
                        null,
                        0,
                        MiniFilterData(
                            "AUTOMOBILE", "", 0L, "", 0L, "",
                            AvtoVseApplication.cx.resources.getString(R.string.a_vse_regiony),
                            0L, ""
                        ),
                        companyListFilter,
                        0
                    )
                )
        }
        val NUMBER_OF_COMPANIES = 20
        return app.searchRepository.loadData(companyListFilter, page, NUMBER_OF_COMPANIES)
            .addOnFailureListener(
                onFailureListener
            )
            .addOnSuccessListener { response ->
                refreshing.value = false
                val totalPages = (response.totalCount / 10) + 1
                hasMoreSubscriptions.value = response.currentPage < totalPages
                companyListFilter.totalCount = response.totalCount
                // When there are no profiles nothing is appended, but the flags and filter fields
                // above are still updated.
                if (response.profiles != null) {
                    val containers =
                        response.profiles.map {
                            // Each profile becomes a company container that holds the profile and
                            // is keyed by its id converted to Int.
                            ServiceContainer(
                                AvtoVseApplication.SERVICE_COMPANY,
                                null,
                                it,
                                null,
                                null,
                                null,
                                0,
                                null,
                                companyListFilter,
                                it.id.toInt()
                            )
                        }.toList()
                    companies.plusAssign(containers)
                }
                if (response.serviceTags != null && response.serviceTags.isNotEmpty()) {
                    companyListFilter.searchTags.clear()
                    companyListFilter.searchTags.addAll(response.serviceTags)
                }
            }
    }


}
