/*
 * Shows either the user's own parts listings or their favourites in a paged, pull-to-refresh list,
 * chosen by a boolean argument fixed at creation. onViewCreated wires the adapter, the
 * endless-scroll listener and the retry buttons, then calls checkInternet for page 1.
 * checkInternet either shows the offline panel or calls getData, which posts a JSON command to the
 * API and appends the results to the shared lists. The same lists instance is handed to
 * PartsListAdapter, so every add, remove or clear is followed by notifyDataSetChanged. Rows go
 * away either through onActivityResult, by the position the detail screen returns, or through
 * deletePartsClicked, by code once the server confirms.
 */
package smf.kupiavto.fragment.adsTabs

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.tabs.TabLayout

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.json.JSONException
import org.json.JSONObject

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.adapter.PartsListAdapter
import smf.kupiavto.data_store.PreferenceHelper
import smf.kupiavto.helpers.Config
import smf.kupiavto.helpers.EndlessRecyclerViewScrollListener
import smf.kupiavto.model.Generation
import smf.kupiavto.model.Parts
import smf.kupiavto.model.PartsContainer
import smf.kupiavto.model.Rubric
import smf.kupiavto.model.ServiceCompany
import smf.kupiavto.mvp.parts.list.PartsViewActivity
import smf.kupiavto.mvp.sn.views.parts.create.SNCreatePartsActivity

/**
 * Implements PartsListAdapter.Listener so the adapter can send row actions such as create, edit
 * and delete back to this fragment.
 */
open class MyPartsFragment : Fragment(), PartsListAdapter.Listener {

    /**
     * Chooses favourites mode or own-listings mode. It is read from the arguments in onViewCreated
     * and is false until then. It decides the command sent, which empty panel is shown and which
     * request code is used.
     */
    private var isFavourite: Boolean = false
    /**
     * The onLoadMore override passes the page number it receives straight to checkInternet, so
     * paging takes the same online check as the first load.
     */
    private var scrollListener: EndlessRecyclerViewScrollListener? = null
    /**
     * Backing list shared by reference with the adapter. The positions in it are the positions
     * used by the row click handler and by the "position" extra read in onActivityResult.
     */
    private val lists: ArrayList<PartsContainer> = ArrayList()
    /**
     * Assigned only in onViewCreated, before the first checkInternet call. getData's success
     * handlers call notifyDataSetChanged on it, so it must be set before any load runs.
     */
    lateinit var adapter: PartsListAdapter
    /**
     * Passed to startActivityForResult by the row click handler and matched in onActivityResult to
     * tell the two modes apart.
     */
    val REQUEST_CODE_FAVOURITE = 1
    val REQUEST_CODE_POST = 2
    /**
     * Compared with resultCode in onActivityResult, so the detail screen must finish with exactly
     * this value for any removal to happen. It is this class's own field and is distinct from
     * Activity.RESULT_OK.
     */
    val RESULT_OK = 123

    companion object {

        private val ARG_PARAM1 = "postType"
        private val ARG_PARAM2 = "isFavourite"

        /**
         * Builds the fragment with its arguments Bundle. onViewCreated wires nothing if arguments
         * is null, so the fragment should be created through this factory.
         */
        fun newInstance(param1: Int,param2: Boolean) =
            MyPartsFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARG_PARAM1, param1)
                    putBoolean(ARG_PARAM2, param2)
                }
            }
    }

    /**
     * Decrements the integer badge on the first tab of the host activity's TabLayout, clamping it
     * at zero, and hides the badge when it reaches zero. Example: "3" becomes "2" and stays
     * visible, while "1" becomes "0" and is set GONE. Tab 0 must have a custom view whose badge
     * text parses as an integer, or the !! or parseInt throws.
     */
    private fun changeTabView() {
        val tabLayout = requireActivity().findViewById<TabLayout>(R.id.tabs)
        val tab = tabLayout.getTabAt(0)!!.customView!!
        val res = Math.max(0, Integer.parseInt(tab.findViewById<TextView>(R.id.badge).text.toString()) - 1).toString()
        tab.findViewById<TextView>(R.id.badge).text = res

        if (Integer.parseInt(res) > 0) {
            tab.findViewById<TextView>(R.id.badge).visibility = View.VISIBLE
        } else {
            tab.findViewById<TextView>(R.id.badge).visibility = View.GONE
        }
    }

    /**
     * Runs in front of every load. Offline, it shows the no-connection panel. Online, it hides all
     * three placeholder panels, shows the refresh layout and fetches the requested page.
     */
    private fun checkInternet(page: Int, isFavourite: Boolean) {
        val config = Config.newInstance(this.requireContext())
        if (!config.isNetworkAvailable(requireContext())) {
            // Internet is NOT available
            noInternetConnection()
        } else {
            view!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutMyPosts).visibility =
                View.VISIBLE
            view!!.findViewById<RelativeLayout>(R.id.linearLayoutNoAds).visibility = View.GONE
            view!!.findViewById<RelativeLayout>(R.id.linearLayoutNoFav).visibility = View.GONE
            view!!.findViewById<RelativeLayout>(R.id.linearLayoutNoInternetConnection).visibility =
                View.GONE
            getData(page, isFavourite)
        }
    }

    /**
     * Starts the refresh spinner and builds the request as {command, params:{page, ...}}. It sends
     * the request on a new thread and handles the response on the main thread.
     */
    private fun getData(page: Int, isFavourite: Boolean) {
        view!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutMyPosts).isRefreshing = true
        val obj = JSONObject()
        val param = JSONObject()

        // Favourites send only the page, while own listings also send the is_my and search flags
        // set to true.
        if (isFavourite) {
            try {
                obj.put("command", "myFavorites")
                param.put("page", page)
                obj.put("params", param)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        } else {
            try {
                obj.put("command", "parts_list")
                param.put("page", page)
                param.put("is_my", true)
                param.put("search", true)
                obj.put("params", param)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }

        val sendText = obj.toString()

        // Each mode calls a different API method, and each method returns its own result type.
        if (isFavourite) {
            AvtoVseApplication.api.getFavourData(sendText)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    Log.i("PostFavoriteSize is", result.favorite.size.toString())
                    for (item in result.favorite) {
                    }
                    adapter.notifyDataSetChanged()
                    // Checks view before clearing the spinner, because the response can arrive
                    // after the fragment's view is gone.
                    if (view != null) {
                        view!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutMyPosts).isRefreshing =
                            false
                    }

                    // With lists empty, the panel for the current mode is shown and the refresh
                    // layout is hidden. Otherwise both panels are hidden and the refresh layout is
                    // shown.
                    if (lists.size == 0) {
                        if (isFavourite) {
                            view!!.findViewById<RelativeLayout>(R.id.linearLayoutNoFav).visibility =
                                View.VISIBLE
                            view!!.findViewById<RelativeLayout>(R.id.linearLayoutNoAds).visibility =
                                View.GONE

                        } else {
                            view!!.findViewById<RelativeLayout>(R.id.linearLayoutNoFav).visibility =
                                View.GONE
                            view!!.findViewById<RelativeLayout>(R.id.linearLayoutNoAds).visibility =
                                View.VISIBLE
                        }

                        if (view != null) {
                            view!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutMyPosts).visibility =
                                View.GONE
                        }
                    } else {
                        view!!.findViewById<RelativeLayout>(R.id.linearLayoutNoFav).visibility =
                            View.GONE
                        view!!.findViewById<RelativeLayout>(R.id.linearLayoutNoAds).visibility =
                            View.GONE

                        if (view != null) {
                            view!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutMyPosts).visibility =
                                View.VISIBLE
                        }
                    }

                }, {
                    // On failure only the spinner is stopped, and lists and the panels keep their
                    // previous state.
                    if (view != null) {
                        view!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutMyPosts).isRefreshing =
                            false
                    }
                })
        } else {
            AvtoVseApplication.api.getLastPartsData(sendText)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    result?.let {
                        Log.i("PartsSize is", result.parts?.size.toString())
                        for (item in result.parts!!) {
                            lists.add(PartsContainer(0, item, null, null, 0, false, null))
                        }
                    }

                    adapter.notifyDataSetChanged()
                    view!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutMyPosts).isRefreshing =
                        false

                    // This branch runs only when isFavourite is false, so an empty list here ends
                    // with the no-ads panel visible.
                    if (lists.size == 0) {
                        if (isFavourite) {
                            view!!.findViewById<RelativeLayout>(R.id.linearLayoutNoFav).visibility =
                                View.VISIBLE
                            view!!.findViewById<RelativeLayout>(R.id.linearLayoutNoAds).visibility =
                                View.GONE

                        } else {
                            view!!.findViewById<RelativeLayout>(R.id.linearLayoutNoFav).visibility =
                                View.GONE
                            view!!.findViewById<RelativeLayout>(R.id.linearLayoutNoAds).visibility =
                                View.VISIBLE
                        }

                        if (view != null) {
                            view!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutMyPosts).visibility =
                                View.GONE
                        }
                    } else {
                        view!!.findViewById<RelativeLayout>(R.id.linearLayoutNoFav).visibility =
                            View.GONE
                        view!!.findViewById<RelativeLayout>(R.id.linearLayoutNoAds).visibility =
                            View.GONE

                        if (view != null) {
                            view!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutMyPosts).visibility =
                                View.VISIBLE
                        }
                    }

                }, {
                    if (view != null) {
                        view!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutMyPosts).isRefreshing =
                            false
                    }
                    Log.e("Error", "MyPOstFragment")
                })
        }

    }

    /**
     * Stops the spinner, hides the list and both empty panels, and shows the offline panel. Its
     * retry button reloads page 1 without clearing lists, so rows already loaded stay in place.
     */
    private fun noInternetConnection() {
        view!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutMyPosts).isRefreshing = false
        view!!.findViewById<RecyclerView>(R.id.recyclerViewMyPostList).visibility = View.GONE
        view!!.findViewById<RelativeLayout>(R.id.linearLayoutNoAds).visibility = View.GONE
        view!!.findViewById<RelativeLayout>(R.id.linearLayoutNoFav).visibility = View.GONE

        view!!.findViewById<RelativeLayout>(R.id.linearLayoutNoInternetConnection).visibility = View.VISIBLE
        view!!.findViewById<RelativeLayout>(R.id.linearLayoutNoInternetConnection)
            .findViewById<TextView>(R.id.refreshInternet).setOnClickListener {
                checkInternet(1, isFavourite)
            }
    }


    /**
     * Opens the create screen without asking for a result, so a new listing appears only after a
     * later reload.
     */
    override fun createPartsPostClicked() {
        val postIntent = Intent(activity, SNCreatePartsActivity::class.java)
        startActivity(postIntent)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_auction, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // All wiring sits inside this check. Without arguments there is no adapter, no listeners
        // and no first load.
        if (arguments != null) {
            isFavourite = requireArguments().getBoolean(ARG_PARAM2)

            val layManager = LinearLayoutManager(context)
            view.findViewById<RecyclerView>(R.id.recyclerViewMyPostList).layoutManager = layManager

            // The currency symbol and title come from default preferences, falling back to a
            // literal symbol and a string resource. Both are handed to the adapter.
            val currencySymbol = PreferenceHelper.defaultPrefs(requireActivity())
                .getString(AvtoVseApplication.USER_CURRENCY_SYMBOL, "\u20B8")!!

            val currencyTitle = PreferenceHelper.defaultPrefs(requireActivity())
                .getString(AvtoVseApplication.USER_CURRENCY_TITLE, AvtoVseApplication.cx.resources.getString(R.string.a_tenge))!!

            // The adapter receives lists itself, not a copy, and !isFavourite as a flag. The flag
            // is true for own listings and false for favourites.
            adapter = PartsListAdapter(
                requireActivity(),
                lists, this, !isFavourite, null, null, null, currencySymbol, currencyTitle
            )
            adapter.showStatus = true

            view.findViewById<RecyclerView>(R.id.recyclerViewMyPostList).adapter = adapter
            // A tap opens PartsViewActivity with the row's code, position and parts object.
            // onActivityResult later reads a "position" extra from the returned data to decide
            // which row to remove.
            adapter.setOnPostClickListener { position, _ ->
                val intent = Intent(context, PartsViewActivity::class.java)
                intent.putExtra("notification", true)
                intent.putExtra("code", lists[position].parts?.code)
                intent.putExtra("position", position)
                intent.putExtra("parts_list", lists[position].parts)
                if (isFavourite) {
                    startActivityForResult(intent, REQUEST_CODE_FAVOURITE)
                } else {
                    startActivityForResult(intent, REQUEST_CODE_POST)
                }
            }

            // Created with the same layout manager as the RecyclerView, and attached to that
            // RecyclerView just below.
            scrollListener = object : EndlessRecyclerViewScrollListener(layManager) {
                override fun onLoadMore(page: Int) {
                    checkInternet(page, isFavourite)
                }
            }

            view.findViewById<RecyclerView>(R.id.recyclerViewMyPostList)
                .addOnScrollListener(scrollListener as EndlessRecyclerViewScrollListener)

            // First load of page 1, once the adapter and listeners are in place.
            checkInternet(1, isFavourite)
            // The retry buttons in both empty panels reload page 1 without clearing lists.
            view.findViewById<RelativeLayout>(R.id.linearLayoutNoFav)
                .findViewById<TextView>(R.id.refreshInternet).setOnClickListener {
                    checkInternet(1, isFavourite)
                }

            view.findViewById<RelativeLayout>(R.id.linearLayoutNoAds)
                .findViewById<TextView>(R.id.refreshInternet).setOnClickListener {
                    checkInternet(1, isFavourite)
                }

            // Pull-to-refresh clears lists and notifies the adapter before reloading page 1. This
            // keeps page 1 from being appended after rows that are already shown.
            view.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutMyPosts)
                .setOnRefreshListener {
                    lists.clear()
                    view.findViewById<RecyclerView>(R.id.recyclerViewMyPostList).adapter?.notifyDataSetChanged()
                    checkInternet(1, isFavourite)
                }

            view.findViewById<TextView>(R.id.createPostBtn).setOnClickListener {
                createPartsPostClicked()
            }
        }
    }

    /**
     * Removes a row after the detail screen returns, but only when resultCode equals this class's
     * RESULT_OK. In favourites mode, "result" false removes the row at "position", decrements the
     * tab badge and shows the no-favourites panel if lists is now empty. A missing "result" counts
     * as true there, so nothing is removed. In own-listings mode, "result" true removes the row,
     * and a missing "result" counts as false.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_FAVOURITE) {
                if (data != null && !data.getBooleanExtra("result", true)) {
                    // A missing position defaults to 0. A position outside lists makes removeAt
                    // throw IndexOutOfBoundsException.
                    val position = data.getIntExtra("position", 0)
                    lists.removeAt(position)
                    view!!.findViewById<RecyclerView>(R.id.recyclerViewMyPostList).adapter?.notifyDataSetChanged()
                    changeTabView()
                    if (lists.size == 0) {
                        view!!.findViewById<RelativeLayout>(R.id.linearLayoutNoFav).visibility =
                            View.VISIBLE
                        view!!.findViewById<RelativeLayout>(R.id.linearLayoutNoAds).visibility =
                            View.GONE

                        if (view != null) {
                            view!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutMyPosts).visibility =
                                View.GONE
                        }
                    }
                }
            } else {
                // Any request code other than the favourites one takes this path. An empty list
                // here shows the no-ads panel instead of the no-favourites panel.
                if (data != null && data.getBooleanExtra("result", false)) {
                    val position = data.getIntExtra("position", 0)
                    lists.removeAt(position)
                    view!!.findViewById<RecyclerView>(R.id.recyclerViewMyPostList).adapter?.notifyDataSetChanged()
                    if (lists.size == 0) {
                        view!!.findViewById<RelativeLayout>(R.id.linearLayoutNoFav).visibility =
                            View.GONE
                        view!!.findViewById<RelativeLayout>(R.id.linearLayoutNoAds).visibility =
                            View.VISIBLE

                        if (view != null) {
                            view!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutMyPosts).visibility =
                                View.GONE
                        }
                    }
                }
            }
        }

    }

    override fun backClicked() {
        TODO("Not yet implemented")
    }

    override fun selectRubricClicked() {
        TODO("Not yet implemented")
    }

    override fun selectTagClicked() {
        TODO("Not yet implemented")
    }

    override fun searchTagChanged(text: String) {
        TODO("Not yet implemented")
    }

    override fun selectCityClicked() {
        TODO("Not yet implemented")
    }

    override fun selectGenerationClicked() {
        TODO("Not yet implemented")
    }

    override fun searchRubric(rubric: Rubric) {
        TODO("Not yet implemented")
    }

    override fun searchTextChanged(text: String) {
        TODO("Not yet implemented")
    }

    override fun serviceCompanyClicked(serviceCompany: ServiceCompany) {
        TODO("Not yet implemented")
    }

    override fun serviceCompanyCallClicked(serviceCompany: ServiceCompany) {
        TODO("Not yet implemented")
    }

    override fun serviceCompanyShowOnMapClicked(serviceCompany: ServiceCompany) {
        TODO("Not yet implemented")
    }

    override fun searchClicked() {
        TODO("Not yet implemented")
    }

    override fun searchNearClicked() {
        TODO("Not yet implemented")
    }

    override fun clearCityClicked() {
        TODO("Not yet implemented")
    }

    override fun createQuestionPostClicked() {
    }

    override fun showOnMapClicked() {
        TODO("Not yet implemented")
    }

    override fun clearGenerationClicked() {
        TODO("Not yet implemented")
    }

    override fun generationSelected(generation: Generation) {
        TODO("Not yet implemented")
    }

    /**
     * Sends delete_parts with the part's code. Only a server status of 200 removes the row locally
     * and shows the success toast. Any other status is shown as a toast of status and message, and
     * lists stays unchanged.
     */
    override fun deletePartsClicked(parts: Parts) {
        val obj = JSONObject()
        val param = JSONObject()

        try {
            obj.put("command", "delete_parts")
            // params is stored in obj before code is put into it. Because the JSONObject keeps the
            // same param instance, the code still appears in the text built below.
            obj.put("params", param)

            param.put("code", parts.code)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        val sendText = obj.toString()
        AvtoVseApplication.api.getServerResult(sendText)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                if (result.status == 200) {
                    // Collects every row whose code matches and removes only the first match.
                    // first() throws if no row matches, and it.parts!! throws on a row without
                    // parts.
                    run breaking@{
                        val adss= ArrayList<PartsContainer>()
                        lists.forEach {
                            if (it.parts!!.code == parts.code) {
                                adss.add(it)
                            }
                        }
                        lists.remove(adss.first())
                        view!!.findViewById<RecyclerView>(R.id.recyclerViewMyPostList).adapter?.notifyDataSetChanged()
                        BaseActivity.showToast(requireContext(), getString(R.string.success_deleted))
                    }

                } else {
                    BaseActivity.showToast(requireContext(), result.status.toString() + " " + result.message)
                }

            },
                { error ->
                    try {
                        // requireContext throws IllegalStateException once the fragment is
                        // detached, so the failure toast is wrapped and any exception is only
                        // logged.
                        BaseActivity.showToast(requireContext(), getString(R.string.try_again))
                    } catch (err: NullPointerException) {
                        Log.e("ErrorNull", err.toString())
                    } catch (err: Exception) {
                        Log.e("Error", err.toString())
                    }
                })
    }

    /**
     * Opens the create screen in edit mode with the parts object. As with creation, no result
     * comes back, so the edited row refreshes only on a later reload.
     */
    override fun editPartsClicked(parts: Parts) {
        val postIntent = Intent(activity, SNCreatePartsActivity::class.java)
        postIntent.putExtra("parts", parts)
        postIntent.putExtra("edit", true)
        startActivity(postIntent)
    }

}
