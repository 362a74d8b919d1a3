/*
 * Runs a parts search screen: onCreateView inflates the layout, onViewCreated wires the search
 * button, and onActivityCreated sets up the toolbar and waits for the profile from setupAuthGuard
 * before calling load. load creates the view model and both adapters, then observes result items
 * and example items. Typed searches, paging and pull-to-refresh all go through the view model.
 * Tapping an example only fills the input, while tapping a result opens SNSearchResultsActivity.
 */
package smf.kupiavto.mvp.parts.list.intro

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.kaopiz.kprogresshud.KProgressHUD
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.mvp.sn.common.SNBaseFragment
import smf.kupiavto.mvp.sn.common.setupAuthGuard
import smf.kupiavto.mvp.sn.models.ProfileData
import smf.kupiavto.mvp.sn.models.SearchResultItem
import smf.kupiavto.mvp.sn.views.profile.SNSearchActivity
import smf.kupiavto.mvp.sn.views.universalSearch.searchResults.SNSearchResultsActivity

class SNPartsSearchFragment : SNBaseFragment(),
    SNPartsSearchAdapter.Listener,
    SNPartsSearchExampleAdapter.Listener {
    /**
     * Assigned only inside load, so search checks isInitialized before using it.
     */
    private lateinit var mViewModel: SNPartsSearchViewModel
    private lateinit var layManager: LinearLayoutManager
    private lateinit var adapter: SNPartsSearchAdapter

    lateinit var hud: KProgressHUD

    /**
     * Called from onViewCreated; the click reads the input text at tap time, not when the listener
     * is set.
     */
    fun configureViews() {
        requireView().findViewById<TextView>(R.id.searchBtn).setOnClickListener {
            search(requireView().findViewById<EditText>(R.id.universalSearchText).text.toString())
        }

    }

    /**
     * Runs from the profile observer, after the view exists, because every step uses requireView.
     */
    fun load(profile: ProfileData) {
        adapter = SNPartsSearchAdapter(this)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewSearchResult).adapter = adapter
        // Layout manager for the recycler view
        layManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewSearchResult).layoutManager =
            layManager

        val app = activity?.application as AvtoVseApplication
        // create search view model
        mViewModel = ViewModelProvider(this, object : ViewModelProvider.Factory {
            override fun <T : ViewModel?> create(aClass: Class<T>): T {
                @Suppress("UNCHECKED_CAST")
                return SNPartsSearchViewModel(commonViewModel, app) as T
            }
        }
        )[SNPartsSearchViewModel::class.java]
        // searchText here is the value already read from the arguments, or the empty default.
        mViewModel.init(profile, searchText)

        // An empty list hides the recycler and shows emptySearchList, a non-empty one does the
        // reverse, and the adapter gets the list in both cases.
        mViewModel.items.observe(viewLifecycleOwner) {
            if (it.isEmpty()) {
                requireView().findViewById<RecyclerView>(R.id.recyclerViewSearchResult).visibility =
                    View.GONE
                requireView().findViewById<LinearLayout>(R.id.emptySearchList).visibility =
                    View.VISIBLE
            } else {
                requireView().findViewById<RecyclerView>(R.id.recyclerViewSearchResult).visibility =
                    View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.emptySearchList).visibility =
                    View.GONE
            }
            adapter.updateList(it)
        }
        // Configure the activity swipe refresh layout
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutHome)
            .setOnRefreshListener {
                setupAuthGuard(this) {}
                mViewModel.refresh()
                // The refresh indicator is cleared as soon as refresh is called, without waiting
                // for its result as search does.
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutHome).isRefreshing =
                    false
            }
        // load example list
        val exampleAdapter = SNPartsSearchExampleAdapter(this)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewSearchExample).adapter = exampleAdapter
        requireView().findViewById<RecyclerView>(R.id.recyclerViewSearchExample).layoutManager = LinearLayoutManager(context)
        // Example items come from the application-wide repository and are observed with the view's
        // lifecycle.
        app.commonDataRepository.getExampleSearchItems().observe(viewLifecycleOwner) {
            exampleAdapter.updateList(it)
        }
    }

    /**
     * Only fills the input; no search runs until the button is tapped.
     */
    override fun clickExampleItem(item: SearchResultItem, position: Int) {
        requireView().findViewById<EditText>(R.id.universalSearchText).setText(item.title)
    }

    override fun clickItem(item: SearchResultItem, position: Int) {
        // Uses the view model's searchText, which search updates, rather than this fragment's
        // searchText field.
        SNSearchResultsActivity.start(requireContext(), mViewModel.searchText, item.type)
    }

    override fun loadMore() {
        // Passes the fragment's searchText, which only the "searchText" argument sets; search
        // changes only the view model's copy.
        mViewModel.loadMore(searchText)
    }

    lateinit var currentProfile: ProfileData
    /**
     * Stays empty unless the arguments contain the "searchText" key.
     */
    var searchText: String = ""

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        requireView().findViewById<TextView>(R.id.toolbar_title).text =
            AvtoVseApplication.cx.resources.getString(R.string.a_poisk_zapchastey)

        // The back arrow is shown only when the host is SNSearchActivity, and tapping it finishes
        // that activity.
        if (activity is SNSearchActivity) {
            requireView().findViewById<ImageView>(R.id.toolbar_back_image).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.toolbar_back_image).setOnClickListener {
                activity?.finish()
            }
        } else {
            requireView().findViewById<ImageView>(R.id.toolbar_back_image).visibility = View.GONE
        }
        // check auth for current user
        setupAuthGuard(this) { loadProfile ->
            loadProfile.observe(viewLifecycleOwner) {
                // The me and canSubscribe flags are set on the object returned by copy(), not on
                // the emitted one.
                currentProfile = it.copy()
                currentProfile.me = true
                currentProfile.canSubscribe = false
                // Both checks are needed: arguments may be null, or present without the key, and
                // in either case the field keeps its current value.
                if (arguments != null && requireArguments().containsKey("searchText")) {
                    searchText = requireArguments().getString("searchText", "")
                }
                // load data
                load(currentProfile)
                // Passing false dismisses the HUD only if one was created earlier; otherwise
                // nothing happens.
                triggerHud(false, "")
            }
        }
    }

    companion object {
        /**
         * Sets no arguments, so searchText stays empty for instances made here.
         */
        fun newInstance() = SNPartsSearchFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.activity_sn_parts_search, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        configureViews()
    }

    fun search(search: String) {
        // Nothing happens for empty text, or before load has created the view model, that is,
        // while the profile has not arrived.
        if (search.isNotEmpty() && this::mViewModel.isInitialized) {
            requireView().findViewById<ProgressBar>(R.id.toolbar_progress_bar).visibility =
                View.VISIBLE
            mViewModel.searchText = search
            // The progress bar is hidden only through the success listener of the task that
            // refresh returns.
            mViewModel.refresh().addOnSuccessListener {
                requireView().findViewById<ProgressBar>(R.id.toolbar_progress_bar).visibility =
                    View.GONE
            }
        }
    }

    /**
     * The HUD is built once, on the first call with loading true, so its details text stays the
     * text from that call and later calls reuse it.
     */
    fun triggerHud(loading: Boolean, text: String?) {
        try {
            if (loading) {
                if (!this::hud.isInitialized) {
                    hud = KProgressHUD.create(this.context)
                        .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                        .setLabel(AvtoVseApplication.cx.resources.getString(R.string.a_pozhaluysta_podozhdite))
                        .setDetailsLabel(text)
                        .setCancellable(true)
                        .setAnimationSpeed(2)
                        .setDimAmount(0.5f)
                }
                hud.show()
            } else {
                if (this::hud.isInitialized) hud.dismiss()
            }
        } catch (e: Exception) {

        }
    }
}
