/*
 * Shows the signed-in user's chat conversations in a list with a toggleable search field,
 * pull-to-refresh and paging. Setup in onActivityCreated prepares the toolbar and waits for the
 * profile from setupAuthGuard. Each profile emission runs load, which builds the adapter, the list
 * and SNChatViewModel, then binds the view model's LiveData to the progress bar, the empty view
 * and the adapter. The adapter calls back into clickItem and loadMore. Because mViewModel is
 * lateinit, search and loadMore work only after load has run at least once.
 */
package smf.kupiavto.mvp.sn.views.chat

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.SearchView
import android.widget.TextView
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.transition.Fade
import androidx.transition.TransitionManager
import com.kaopiz.kprogresshud.KProgressHUD
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.mvp.sn.common.SNBaseFragment
import smf.kupiavto.mvp.sn.common.setupAuthGuard
import smf.kupiavto.mvp.sn.models.ChatConversation
import smf.kupiavto.mvp.sn.models.ProfileData
import smf.kupiavto.mvp.sn.views.chat.conversation.SNChatConversationActivity

/**
 * Acts as the adapter's listener, so taps and paging requests from the list arrive here.
 */
class SNChatFragment : SNBaseFragment(), SNChatAdapter.Listener {

    private lateinit var adapter: SNChatAdapter

    /**
     * Holds the query for paging requests. It can be seeded from the "searchText" argument once
     * the profile arrives.
     */
    var searchText: String = ""

    private lateinit var mViewModel: SNChatViewModel

    private lateinit var layManager: LinearLayoutManager

    lateinit var hud: KProgressHUD

    lateinit var currentProfile: ProfileData

    companion object {
        fun newInstance(): SNChatFragment {
            return SNChatFragment()
        }
    }

    /**
     * Opens the conversation screen for the tapped item. The position is not used.
     */
    override fun clickItem(item: ChatConversation, position: Int) {
        SNChatConversationActivity.start(context!!, item)
    }

    /**
     * Requests the next page through the view model, filtered by the current searchText.
     */
    override fun loadMore() {
        mViewModel.loadMore(searchText)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        view!!.findViewById<TextView>(R.id.toolbar_title).text =
            AvtoVseApplication.cx.resources.getString(R.string.a_soobscheniya)
        view!!.findViewById<TextView>(R.id.toolbar_title).setPadding(16,0,0,0)
        view!!.findViewById<ImageView>(R.id.toolbar_back_image).visibility = View.GONE
        view!!.findViewById<ProgressBar>(R.id.toolbar_progress_bar).visibility = View.VISIBLE
        view!!.findViewById<ProgressBar>(R.id.toolbar_progress_bar).isIndeterminate = true
        view!!.findViewById<ImageButton>(R.id.toolbar_edit_icon_2).visibility = View.GONE
        view!!.findViewById<ImageButton>(R.id.toolbar_edit_icon_2).setImageResource(R.drawable.ic_search_black_24dp)
        // Toggles the search field between VISIBLE and GONE with a 200 ms fade applied inside
        // chatView.
        view!!.findViewById<ImageButton>(R.id.toolbar_edit_icon_2).setOnClickListener {
            val mFade: Fade = Fade()
            mFade.setDuration(200)
            mFade.addTarget(view!!.findViewById<View>(R.id.searchViewChat))
            TransitionManager.beginDelayedTransition(
                view!!.findViewById<ViewGroup>(R.id.chatView),
                mFade
            )
            if (view!!.findViewById<SearchView>(R.id.searchViewChat).visibility == View.VISIBLE) {
                view!!.findViewById<SearchView>(R.id.searchViewChat).visibility =
                    View.GONE
            } else {
                view!!.findViewById<SearchView>(R.id.searchViewChat).visibility = View.VISIBLE
            }
        }

       // The profile arrives asynchronously, so the list is built only when this observer fires
       // and is rebuilt on every later emission.
       setupAuthGuard {
           it.observe(viewLifecycleOwner) { data ->
               currentProfile = data.copy().apply {
                   me = true
                   canSubscribe = false
               }
               // getString returns "" when the stored value is null, so searchText never becomes
               // null.
               if (arguments != null && requireArguments().containsKey("searchText"))
                   searchText = requireArguments().getString("searchText","")
               load(currentProfile)
               triggerHud(false, "")
           }
       }
    }

    override fun onCreateView(  inflater: LayoutInflater, parent: ViewGroup?,
                                savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.activity_sn_chat, parent, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        configureViews()
    }

    /**
     * Updates only the view model's query before refreshing. The fragment's own searchText, used
     * by loadMore, is left unchanged.
     */
    fun search(search: String) {
        mViewModel.searchText = search
        mViewModel.refresh()
    }

    fun configureViews() {
    }
    
    /**
     * Shows or hides the blocking progress dialog. Exceptions raised while doing so are swallowed.
     */
    fun triggerHud(loading: Boolean, text: String?) {
        try {
            if (loading) {
                // The dialog is built only once, so text sets the details label only on that first
                // creation and is ignored on later calls.
                if (!this::hud.isInitialized) {
                    hud = KProgressHUD.create(context)
                        .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                        .setLabel(AvtoVseApplication.cx.resources.getString(R.string.a_pozhaluysta_podozhdite))
                        .setDetailsLabel(text)
                        .setCancellable(true)
                        .setAnimationSpeed(2)
                        .setDimAmount(0.5f)
                }
                this.hud.show()
            } else {
                if (this::hud.isInitialized) {
                    this.hud.dismiss()
                }
            }
        } catch (e:Exception) {
        }
    }

    /**
     * Each call creates a fresh adapter and layout manager, so the list content comes only from
     * the next conversations emission.
     */
    fun load(it: ProfileData) {
        adapter = SNChatAdapter(this)
        view!!.findViewById<RecyclerView>(R.id.recyclerViewChat).adapter = adapter
        layManager = LinearLayoutManager(context)
        view!!.findViewById<RecyclerView>(R.id.recyclerViewChat).layoutManager = layManager
        val app = (activity?.application as AvtoVseApplication)
        // ViewModelProvider returns the instance already stored for this fragment, so the factory
        // runs only the first time and later calls re-run init and load(1) on that same view
        // model.
        mViewModel = ViewModelProvider(this,
            object : ViewModelProvider.Factory {
                override fun <T : ViewModel?> create(aClass: Class<T>): T {
                    return SNChatViewModel(
                        commonViewModel, app
                    ) as T
                }
            }).get(SNChatViewModel::class.java)
        mViewModel.init(it, searchText, this)
        mViewModel.load(1)
        // The progress bar was made visible during setup and stays visible until refreshing emits
        // false.
        mViewModel.refreshing.observe(viewLifecycleOwner) {
            view!!.findViewById<ProgressBar>(R.id.toolbar_progress_bar).visibility =
                if (it) View.VISIBLE else View.GONE
        }
        // When empty is true, the empty view replaces the list; otherwise the list is shown and
        // the empty view is hidden.
        mViewModel.empty.observe(viewLifecycleOwner) {
            view!!.findViewById<LinearLayout>(R.id.chatEmptyView).visibility =
                if (it!!) View.VISIBLE else View.GONE
            view!!.findViewById<RecyclerView>(R.id.recyclerViewChat).visibility =
                if (it) View.GONE else View.VISIBLE
        }
        // The whole list is replaced and redrawn on every emission.
        mViewModel.conversations.observe(viewLifecycleOwner) {
            adapter.updateList(it)
            adapter.notifyDataSetChanged()
        }

        // A pull reloads from page 1, and the swipe spinner is cleared only when that load
        // succeeds.
        view!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutHome).setOnRefreshListener {
            setupAuthGuard { }
            view!!.findViewById<ProgressBar>(R.id.toolbar_progress_bar).visibility =
                View.VISIBLE
            mViewModel.load(1).addOnSuccessListener {
                view!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutHome).isRefreshing =
                    false
                // The progress bar is hidden only if it is still visible, since the refreshing
                // observer may already have hidden it.
                if (view!!.findViewById<ProgressBar>(R.id.toolbar_progress_bar).visibility == View.VISIBLE)
                    view!!.findViewById<ProgressBar>(R.id.toolbar_progress_bar).visibility =
                        View.GONE
            }
        }

    }
}
