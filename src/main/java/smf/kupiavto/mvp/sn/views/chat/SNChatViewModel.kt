/*
 * Keeps a search-filtered copy of the chat repository's conversation list and drives paging of
 * that list. init must run first. It stores the profile and the search text and subscribes to the
 * repository's conversations LiveData, so each repository update is filtered into conversations
 * and empty. load fetches one page. On success it records the page number and the server's total,
 * which loadMore compares with the repository's list size to decide whether another page exists.
 * refreshing is raised before every request and lowered on either outcome.
 */
package smf.kupiavto.mvp.sn.views.chat

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData

import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.Task

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.mvp.sn.common.BaseViewModel
import smf.kupiavto.mvp.sn.models.ChatConversation
import smf.kupiavto.mvp.sn.models.ChatConversationModel
import smf.kupiavto.mvp.sn.models.ProfileData

/** My conversations, page by page, from the chat repository; those whose title or last message holds searchText. */
class SNChatViewModel(onFailureListener: OnFailureListener, val app: AvtoVseApplication) :
    BaseViewModel(onFailureListener) {

    /**
     * Set only by init; reading it before init throws.
     */
    lateinit var currentProfile: ProfileData
    var searchText = ""
    var conversations: MutableLiveData<ArrayList<ChatConversation>> = MutableLiveData()
    /**
     * Last page that loaded successfully. It starts at 1, so the first loadMore asks for page 2.
     */
    var currentPage = 1
    /**
     * Stays 0 until a load succeeds, and a list size is never below 0, so loadMore does nothing
     * before the first successful load.
     */
    var totalCount = 0

    fun init(profileData: ProfileData, searchText: String, lifecycleOwner: LifecycleOwner) {
        currentProfile = profileData
        this.searchText = searchText
        // The observer is tied to lifecycleOwner and stops with it. Each further init call adds
        // one more observer.
        app.chatDataRepository.conversations.observe(lifecycleOwner) {
            // this.searchText is read at every emission, so text changed later by loadMore applies
            // from the next repository update. The match ignores case, and an empty search text
            // matches every conversation.
            val found = ArrayList(it.filter { conversation ->
                conversation.title.contains(this.searchText, true) || conversation.last_message_snippet.contains(this.searchText, true)
            })
            conversations.value = found
            empty.value = found.isEmpty()
        }
    }

    /**
     * Returns the repository's Task so callers can attach more listeners of their own.
     */
    fun load(page: Int): Task<ChatConversationModel> {
        refreshing.value = true
        return app.chatDataRepository.loadConversations(page)
            .addOnSuccessListener {
                // Updated only on success, so after a failure the next loadMore asks for the same
                // page again.
                currentPage = page
                // A missing total becomes 0, which stops loadMore from paging further.
                totalCount = it.totalCount ?: 0
                refreshing.value = false
            }
            .addOnFailureListener {
                refreshing.value = false
                onFailureListener.onFailure(it)
            }
    }

    fun loadMore(searchText: String) {
        this.searchText = searchText
        // Compares the unfiltered repository size, not the filtered list. Example: 20 held and
        // totalCount 45 with currentPage 1 leads to load(2); once 45 are held, nothing more is
        // requested.
        if ((app.chatDataRepository.conversations.value?.size ?: 0) < totalCount) load(currentPage + 1)
    }

    fun refresh() {
        // Always asks for page 1; a success resets currentPage to 1.
        load(1)
    }
}
