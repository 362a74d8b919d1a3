/*
 * Shows every search result of one SearchResultItemType for a search text. start packs the text
 * and the type into extras. onCreate builds SNSearchResultViewModel through a factory, feeds its
 * items LiveData into an SNSearchAdapter, and calls init with the signed-in profile, the text and
 * the type. The adapter calls back clickItem and loadMore.
 */
package smf.kupiavto.mvp.sn.views.universalSearch.searchResults

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager

import kotlinx.android.synthetic.main.activity_likers.*

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.mvp.sn.common.SNBaseActivity
import smf.kupiavto.mvp.sn.models.ProfileData
import smf.kupiavto.mvp.sn.models.SearchResultItem
import smf.kupiavto.mvp.sn.models.SearchResultItemType
import smf.kupiavto.mvp.sn.views.profile.SNProfileViewActivity
import smf.kupiavto.mvp.sn.views.universalSearch.SNSearchAdapter

/** All the results of one type ("type") for a search text ("searchText"), page by page. */
class SNSearchResultsActivity : SNBaseActivity(), SNSearchAdapter.Listener {

    companion object {
        fun start(context: Context, searchText: String, type: SearchResultItemType) {
            val intent = Intent(context, SNSearchResultsActivity::class.java)
            intent.putExtra("searchText", searchText)
            intent.putExtra("type", type)
            context.startActivity(intent)
        }
    }

    private lateinit var mViewModel: SNSearchResultViewModel
    private lateinit var adapter: SNSearchAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_likers)
        toolbar.setNavigationOnClickListener { finish() }
        val searchText = intent.getStringExtra("searchText") ?: ""
        // A blank or missing search text gives the plain search title.
        toolbar.title = searchText.ifBlank { getString(R.string.search) }

        val app = application as AvtoVseApplication
        // A factory is needed because the view model takes constructor arguments.
        // ViewModelProvider calls it only when no instance is already kept for this activity, so
        // not after a rotation.
        mViewModel = ViewModelProvider(this, object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T = SNSearchResultViewModel(this@SNSearchResultsActivity, app) as T
        }).get(SNSearchResultViewModel::class.java)

        adapter = SNSearchAdapter(this)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        mViewModel.items.observe(this, Observer { adapter.updateList(it) })
        // The type extra must be present, since the non-null cast fails without it; start always
        // puts it. Without a signed-in profile, init gets an empty ProfileData.
        mViewModel.init(app.commonDataRepository.authProfile.value ?: ProfileData(), searchText,
            intent.getSerializableExtra("type") as SearchResultItemType)
    }

    override fun clickItem(item: SearchResultItem, position: Int) {
        // Only user results open anything: a profile identified by nothing but the result's url.
        if (item.type == SearchResultItemType.USERS) {
            val intent = Intent(this, SNProfileViewActivity::class.java)
            intent.putExtra("profile", ProfileData(url = item.url))
            startActivity(intent)
        }
    }

    override fun loadMore() {
        mViewModel.loadMore(mViewModel.searchText)
    }
}
