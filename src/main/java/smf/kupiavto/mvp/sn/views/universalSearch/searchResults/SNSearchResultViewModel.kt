/*
 * Runs the same paged search as SNSearchViewModel, but init always sets a result type, so after
 * init every load goes through the typed query. Results land in items, which is replaced on page 1
 * and extended in place on later pages. currentPage tracks the last page that succeeded. init must
 * run before load, loadMore or refresh because searchText is lateinit.
 */
package smf.kupiavto.mvp.sn.views.universalSearch.searchResults

import androidx.lifecycle.MutableLiveData
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.Task
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.model.SearchResultDataModel
import smf.kupiavto.mvp.sn.common.BaseViewModel
import smf.kupiavto.mvp.sn.models.ProfileData
import smf.kupiavto.mvp.sn.models.SearchResultItem
import smf.kupiavto.mvp.sn.models.SearchResultItemType

class SNSearchResultViewModel(onFailureListener: OnFailureListener, private val app: AvtoVseApplication) :
    BaseViewModel(onFailureListener)
{
    lateinit var currentProfile: ProfileData
    lateinit var searchText: String
    lateinit var type: SearchResultItemType
    var items = MutableLiveData<ArrayList<SearchResultItem>>()
    var currentPage = 1

    private fun loadWithType(page: Int) : Task<SearchResultDataModel> {
        refreshing.value = true
        return app.commonDataRepository.universalSearch(searchText, type, page).addOnSuccessListener {
            refreshing.value = false
            currentPage = page
            if (page == 1) {
                items.value = it.items
            }
            else {
                // Needs page 1 to have set the list already; if the value is still null, the !!
                // throws.
                items.value!!.addAll(it.items)
                // Reassigning the same list notifies observers, because addAll changes the list
                // without LiveData knowing.
                items.value = items.value
            }
        }
    }

    private fun loadWithoutType(page: Int) : Task<SearchResultDataModel> {
        refreshing.value = true
        return app.commonDataRepository.universalSearch(searchText, page).addOnSuccessListener {
            refreshing.value = false
            currentPage = page
            if (page == 1) {
                items.value = it.items
            }
            else {
                items.value!!.addAll(it.items)
                items.value = items.value
            }
        }
    }

    fun init(profileData: ProfileData, searchText: String, type: SearchResultItemType) {
        currentProfile = profileData
        this.searchText = searchText
        this.type = type

        if (!searchText.isBlank()) {
            load(1)
        }
    }

    fun load(page: Int) : Task<SearchResultDataModel> {
        // Uses the untyped query only when load runs before init has set type.
        return if (this::type.isInitialized) loadWithType(page)
        else loadWithoutType(page)
    }

    fun loadMore(searchText: String) {
        if (!searchText.isBlank()) {
            load(currentPage + 1)
        }
    }

    /**
     * Unlike SNSearchViewModel.refresh, this keeps the current items and skips the query when the
     * text is blank.
     */
    fun refresh() {
        if (!searchText.isBlank()) {
            load(1)
        }
    }
}
