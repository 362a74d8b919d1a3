/*
 * Runs a paged universal search for a text and publishes the results through LiveData. init stores
 * the profile and text, and load then picks the typed or untyped repository query depending on
 * whether type has been set. Each successful response records its page number, replaces the list
 * on page 1 and merges into it after that. Untyped first pages also publish the suggested text.
 */
package smf.kupiavto.mvp.sn.views.universalSearch

import androidx.lifecycle.MutableLiveData
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.Task
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.model.SearchResultDataModel
import smf.kupiavto.mvp.sn.common.BaseViewModel
import smf.kupiavto.mvp.sn.models.ProfileData
import smf.kupiavto.mvp.sn.models.SearchResultItem
import smf.kupiavto.mvp.sn.models.SearchResultItemType

class SNSearchViewModel(onFailureListener: OnFailureListener, private val app: AvtoVseApplication) :
    BaseViewModel(onFailureListener)
{
    lateinit var currentProfile: ProfileData
    lateinit var searchText: String
    lateinit var type: SearchResultItemType
    /**
     * Replaced outright on page 1, while later pages merge in through the += operator applied to
     * this LiveData.
     */
    var items = MutableLiveData<ArrayList<SearchResultItem>>()
    /**
     * Changed only when a page succeeds, so a loadMore call after page 3 succeeded asks for page
     * 4, and a failed page is asked for again.
     */
    var currentPage = 1
    var suggestedText = MutableLiveData<String>()

    private fun loadWithType(page: Int) : Task<SearchResultDataModel> {
        refreshing.value = true
        return app.commonDataRepository.universalSearch(searchText, type, page).addOnSuccessListener {
            refreshing.value = false
            currentPage = page
            if (page == 1) {
                items.value = it.items
            }
            else {
                items += it.items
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
                // Falls back to an empty string when no suggestion comes back, so a hint from an
                // earlier search is overwritten.
                if (!it.suggestText.isNullOrEmpty()) {
                    suggestedText.value = it.suggestText

                } else {
                    suggestedText.value = ""
                }
            }
            else {
                items += it.items
            }
        }
    }

    fun init(profileData: ProfileData, searchText: String) {
        currentProfile = profileData
        this.searchText = searchText
        suggestedText.value = ""
        // A blank text skips the first query, although the suggestion has already been reset
        // above.
        if (!searchText.isBlank()) {
            load(1)
        }
    }

    fun load(page: Int) : Task<SearchResultDataModel> {
        startedSearch.value = true

        return if (this::type.isInitialized) loadWithType(page)
        else loadWithoutType(page)
    }

    fun loadMore(searchText: String) {
        if (!searchText.isBlank()) {
            load(currentPage + 1)
        }
    }

    fun refresh() : Task<SearchResultDataModel> {
        // Emptied before reloading so observers show no old rows while page 1 is being fetched.
        items.value = ArrayList()
        return load(1)
    }
}
