/*
 * Runs a paged search for the current profile and publishes the results through the items
 * LiveData. load picks a typed or untyped repository query depending on whether type has been
 * assigned. Each success callback clears refreshing and records the page. It then either replaces
 * items (page 1) or passes the new items to plusAssign. init must run first because searchText and
 * currentProfile are lateinit.
 */
package smf.kupiavto.mvp.parts.list.intro

import androidx.lifecycle.MutableLiveData
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.Task
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.model.SearchResultDataModel
import smf.kupiavto.mvp.sn.common.BaseViewModel
import smf.kupiavto.mvp.sn.models.ProfileData
import smf.kupiavto.mvp.sn.models.SearchResultItem
import smf.kupiavto.mvp.sn.models.SearchResultItemType

class SNPartsSearchViewModel(
        onFailureListener: OnFailureListener,
        private val app: AvtoVseApplication
) : BaseViewModel(onFailureListener) {
    var items = MutableLiveData<ArrayList<SearchResultItem>>()
    /**
     * Set only when a page arrives, so after page 2 succeeds loadMore requests page 3.
     */
    var currentPage = 1
    lateinit var searchText: String
    lateinit var currentProfile: ProfileData
    lateinit var type: SearchResultItemType

    private fun loadWithType(page: Int): Task<SearchResultDataModel> {
        this.refreshing.value = true
        return app.commonDataRepository.universalSearch(searchText, type, page).addOnSuccessListener {
            this.refreshing.value = false
            this.currentPage = page
            if (page == 1)
                this.items.value = it.items
            else
                this.items.plusAssign(it.items)
        }
    }

    private fun loadWithoutType(page: Int): Task<SearchResultDataModel> {
        this.refreshing.value = true
        return app.commonDataRepository.universalSearch(searchText, page).addOnSuccessListener {
            this.refreshing.value = false
            this.currentPage = page
            if (page == 1)
                this.items.value = it.items
            else
                this.items.plusAssign(it.items)
        }
    }

    fun init(profileData: ProfileData, searchText: String) {
        currentProfile = profileData
        this.searchText = searchText
        if (searchText.isNotBlank())
            load(1)
    }

    fun load(page: Int): Task<SearchResultDataModel> {
        // type is never assigned in this class; callers that set it get the typed query, otherwise
        // the untyped overload is used.
        return if (::type.isInitialized)
            loadWithType(page)
        else
            loadWithoutType(page)
    }

    /**
     * The argument only decides whether to load; the query still uses the searchText stored by
     * init.
     */
    fun loadMore(searchText: String) {
        if (searchText.isNotBlank())
            load(currentPage + 1)
    }

    fun refresh(): Task<SearchResultDataModel> {
        return load(1)
    }
}
