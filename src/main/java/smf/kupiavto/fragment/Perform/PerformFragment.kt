/*
 * Shows one kind of the user's performer requests (parts, services or sos, picked by an integer
 * argument) as a paged list loaded from the server by a JSON command. onViewCreated wires the
 * list, the adapter, an endless-scroll listener and retry buttons, and every load, whether first,
 * next-page, retry or pull-to-refresh, goes through checkInternet and then getData. getData
 * appends each page to the shared `lists`, which the adapter also reads, and then picks between
 * the list and the empty panel for the current type. Tapping an item opens PerformActivity for a
 * result, and onActivityResult removes that item when the result reports it deleted.
 */
package smf.kupiavto.fragment.Perform

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.json.JSONException
import org.json.JSONObject
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.activity.views.PerformActivity
import smf.kupiavto.adapter.MyPerfromAdapter
import smf.kupiavto.helpers.Config
import smf.kupiavto.helpers.EndlessRecyclerViewScrollListener
import smf.kupiavto.interfaces.PerfomerOnClickListener
import smf.kupiavto.model.MyPerfomerRequestModel
import smf.kupiavto.model.ObjectPerfomer
import java.util.ArrayList

class PerformFragment : Fragment() {
    /**
     * Request kind read from the arguments: 0 means parts, 1 means services, and any other value
     * is sent as sos and shows the sos empty panel.
     */
    private var postType = 0
    /**
     * Set to the most recent non-null response in getData; being lateinit, reading it before the
     * first successful load throws.
     */
    lateinit var cur:MyPerfomerRequestModel
    private var scrollListener: EndlessRecyclerViewScrollListener? = null
    /**
     * Page whose load was blocked by a missing network, so the no-internet retry asks for that
     * page again rather than page 1; for example, going offline while scrolling to page 3 stores
     * 3, and the retry appends page 3.
     */
    private var failedPage = 1
    /**
     * Accumulates every loaded page; the adapter is built with this same list, so each change here
     * must be followed by notifyDataSetChanged for the screen to match.
     */
    private val lists: ArrayList<ObjectPerfomer> = ArrayList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_perform, container, false)
    }

    /**
     * All setup and the first load happen only when arguments were supplied; without them the
     * fragment stays blank.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (arguments != null){
            postType = requireArguments().getInt(ARG_PARAM1)

            val layManager = LinearLayoutManager(context)
            view.findViewById<RecyclerView>(R.id.recyclerViewMyPerformList).layoutManager = layManager
            // The adapter shares `lists` and postType, so the rows show the same kind of request
            // that is being fetched.
            val adapter = MyPerfromAdapter(requireContext(), lists, postType)
            view.findViewById<RecyclerView>(R.id.recyclerViewMyPerformList).adapter = adapter
            adapter.setOnPerformClickListener(object : PerfomerOnClickListener {
                override fun onListClick(clickedPosition: Int) {
                    val toDetail = Intent(context, PerformActivity::class.java)
                    toDetail.putExtra("type", postType)
                    toDetail.putExtra("position", clickedPosition)
                    // The list can shrink under a stale click position, so an out-of-range
                    // position opens nothing.
                    if (clickedPosition < lists.size) {
                        toDetail.putExtra("object", lists.get(clickedPosition))
                        // The position travels with the intent so the result can say which row to
                        // remove; REQUEST_DELETE links this launch to onActivityResult.
                        startActivityForResult(toDetail, REQUEST_DELETE)
                    }
                }
            })
            // The listener supplies the next page number, and it goes through the same network
            // check as the first load, so an offline page is remembered in failedPage.
            scrollListener =
                object : EndlessRecyclerViewScrollListener(layManager) {
                    override fun onLoadMore(page: Int) {
                        checkInternet(postType, page)
                    }
                }

            view.findViewById<RecyclerView>(R.id.recyclerViewMyPerformList).addOnScrollListener(scrollListener!!)

            // First load; it starts at page 1 on an empty list.
            checkInternet(postType, 1)
            // Each empty panel has its own retry text. Those panels are shown only when `lists` is
            // empty, so reloading page 1 here without clearing adds no duplicates.
            view.findViewById<RelativeLayout>(R.id.linearLayoutNoParts).findViewById<TextView>(R.id.refreshInternet).setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View) {
                    checkInternet(postType, 1)
                }
            })
            view.findViewById<RelativeLayout>(R.id.linearLayoutNoServices).findViewById<TextView>(R.id.refreshInternet).setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View) {
                    checkInternet(postType, 1)
                }
            })
            view.findViewById<RelativeLayout>(R.id.linearLayoutNoSos).findViewById<TextView>(R.id.refreshInternet).setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View) {
                    checkInternet(postType, 1)
                }
            })
            view.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutMyPerform).setOnRefreshListener {
                // Clearing first matters, because getData only appends; without it a refresh would
                // add page 1 again after the rows already shown.
                lists.clear()
                // Drops cached row views so no holder bound to a removed item is reused.
                view.findViewById<RecyclerView>(R.id.recyclerViewMyPerformList).recycledViewPool.clear()
                view.findViewById<RecyclerView>(R.id.recyclerViewMyPerformList).adapter?.notifyDataSetChanged()
                checkInternet(postType, 1)
            }
        }
    }


    /**
     * Gate for every load: offline, it records the page and shows the no-internet panel; online,
     * it reveals the list, hides all panels and fetches.
     */
    private fun checkInternet(postType: Int, page:Int) {
        val s = Config.newInstance(requireContext())
        if (!s.isNetworkAvailable(requireContext())) {
            failedPage = page
            noInternetConnection()
        } else {
            // Panels from an earlier empty or offline state are hidden before fetching, and
            // getData then decides what to show.
            if (view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutMyPerform) != null) view?.findViewById<SwipeRefreshLayout>(
                R.id.swipeRefreshLayoutMyPerform
            )?.visibility =
                View.VISIBLE
            view?.findViewById<RelativeLayout>(R.id.linearLayoutNoParts)?.visibility =
                View.GONE
            view?.findViewById<RelativeLayout>(R.id.linearLayoutNoServices)?.visibility =
                View.GONE
            view?.findViewById<RelativeLayout>(R.id.linearLayoutNoSos)?.visibility =
                View.GONE
            view?.findViewById<RelativeLayout>(R.id.linearLayoutNoInternetConnection)?.visibility =
                View.GONE
            getData(postType, page)
        }
    }

    /**
     * Builds a body such as {"command":"myPerformerRequests","params":{"page":2,"type":"sos"}} for
     * postType 2 and page 2, and starts the refresh spinner for the wait.
     */
    private fun getData(postType: Int, page:Int) {
        view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutMyPerform)?.isRefreshing = true
        val postData = JSONObject()
        val params = JSONObject()
        try {
            postData.put("command", "myPerformerRequests")
            params.put("page", page)
            params.put("type", if (postType == 0) "parts" else if (postType == 1) "services" else "sos")
            postData.put("params", params)
        } catch (e1: JSONException) {
            e1.printStackTrace()
        }
        val postDataBody = postData.toString()
        // The request runs off the main thread and its result comes back on the main thread, since
        // the handlers touch views. On error, only the spinner stops: the list and the panels stay
        // as they were.
        AvtoVseApplication.api.getPerformData(postDataBody)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                if (response != null) {
                    cur = response
                    lists.addAll(response.objectX)
                }
                view?.findViewById<RecyclerView>(R.id.recyclerViewMyPerformList)?.adapter?.notifyDataSetChanged()

                if (view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutMyPerform) != null) view?.findViewById<SwipeRefreshLayout>(
                    R.id.swipeRefreshLayoutMyPerform
                )?.isRefreshing = false

                // With nothing loaded at all, only the panel matching postType is shown and the
                // list is hidden; for example, postType 1 shows the services panel.
                if (lists.size == 0) {
                    if (postType == 0) {
                        view?.findViewById<RelativeLayout>(R.id.linearLayoutNoParts)
                            ?.visibility = View.VISIBLE
                        view?.findViewById<RelativeLayout>(R.id.linearLayoutNoSos)?.visibility =
                            View.GONE
                        view?.findViewById<RelativeLayout>(R.id.linearLayoutNoServices)
                            ?.visibility = View.GONE
                    } else if (postType == 1) {
                        view?.findViewById<RelativeLayout>(R.id.linearLayoutNoParts)
                            ?.visibility = View.GONE
                        view?.findViewById<RelativeLayout>(R.id.linearLayoutNoSos)?.visibility =
                            View.GONE
                        view?.findViewById<RelativeLayout>(R.id.linearLayoutNoServices)
                            ?.visibility = View.VISIBLE
                    } else {
                        view?.findViewById<RelativeLayout>(R.id.linearLayoutNoParts)
                            ?.visibility = View.GONE
                        view?.findViewById<RelativeLayout>(R.id.linearLayoutNoSos)?.visibility =
                            View.VISIBLE
                        view?.findViewById<RelativeLayout>(R.id.linearLayoutNoServices)
                            ?.visibility = View.GONE
                    }
                    if (view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutMyPerform) != null) view?.findViewById<SwipeRefreshLayout>(
                        R.id.swipeRefreshLayoutMyPerform
                    )?.visibility =
                        View.GONE
                } else {
                    view?.findViewById<RelativeLayout>(R.id.linearLayoutNoParts)?.visibility =
                        View.GONE
                    view?.findViewById<RelativeLayout>(R.id.linearLayoutNoSos)?.visibility =
                        View.GONE
                    view?.findViewById<RelativeLayout>(R.id.linearLayoutNoServices)?.visibility =
                        View.GONE
                    if (view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutMyPerform) != null) view?.findViewById<SwipeRefreshLayout>(
                        R.id.swipeRefreshLayoutMyPerform
                    )?.visibility =
                        View.VISIBLE
                }
            },
                { error ->
                    if (view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutMyPerform) != null) view?.findViewById<SwipeRefreshLayout>(
                        R.id.swipeRefreshLayoutMyPerform
                    )?.isRefreshing = false
                })
    }

    /**
     * Replaces the list and the type panels with the no-internet panel and stops the spinner.
     */
    private fun noInternetConnection() {
        if (view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutMyPerform) != null) {
            view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutMyPerform)?.isRefreshing = false
        }
        view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutMyPerform)?.visibility = View.GONE
        view?.findViewById<RelativeLayout>(R.id.linearLayoutNoParts)?.visibility = View.GONE
        view?.findViewById<RelativeLayout>(R.id.linearLayoutNoServices)?.visibility = View.GONE
        view?.findViewById<RelativeLayout>(R.id.linearLayoutNoSos)?.visibility = View.GONE
        view?.findViewById<RelativeLayout>(R.id.linearLayoutNoInternetConnection)?.visibility = View.VISIBLE
        // If the view is already gone, there is nothing to bind.
        val t: TextView = view?.findViewById<RelativeLayout>(R.id.linearLayoutNoInternetConnection)
            ?.findViewById<TextView>(R.id.refreshInternet)
            ?: return
        // The retry reads failedPage when clicked, so it uses the page that failed most recently.
        t.setOnClickListener { checkInternet(postType, failedPage) }
    }

    /**
     * Acts only on this fragment's request code, on a result code equal to the private RESULT_OK
     * value of 123, and on a true "result" extra; the returned "position" names the row to drop.
     * For example, position 2 in five rows leaves four.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK && requestCode == REQUEST_DELETE) if (data != null) if (data.getBooleanExtra(
                "result",
                false
            )
        ) {
            val pos = data.getIntExtra("position", 0)
            // A position outside the list, including the default 0 on an empty list, is ignored.
            if (pos !in lists.indices) return
            lists.removeAt(pos)
            view?.findViewById<RecyclerView>(R.id.recyclerViewMyPerformList)?.adapter?.notifyDataSetChanged()
            // Removing the last row switches to the same per-type empty panel that getData shows
            // for an empty result.
            if (lists.size == 0) {
                if (postType == 0) {
                    view?.findViewById<RelativeLayout>(R.id.linearLayoutNoParts)?.visibility =
                        View.VISIBLE
                    view?.findViewById<RelativeLayout>(R.id.linearLayoutNoServices)?.visibility =
                        View.GONE
                    view?.findViewById<RelativeLayout>(R.id.linearLayoutNoSos)?.visibility =
                        View.GONE
                } else if (postType == 1) {
                    view?.findViewById<RelativeLayout>(R.id.linearLayoutNoParts)?.visibility =
                        View.GONE
                    view?.findViewById<RelativeLayout>(R.id.linearLayoutNoServices)?.visibility =
                        View.VISIBLE
                    view?.findViewById<RelativeLayout>(R.id.linearLayoutNoSos)?.visibility =
                        View.GONE
                } else {
                    view?.findViewById<RelativeLayout>(R.id.linearLayoutNoParts)?.visibility =
                        View.GONE
                    view?.findViewById<RelativeLayout>(R.id.linearLayoutNoServices)?.visibility =
                        View.GONE
                    view?.findViewById<RelativeLayout>(R.id.linearLayoutNoSos)?.visibility =
                        View.VISIBLE
                }
                if (view != null) view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutMyPerform)?.visibility =
                    View.GONE
            }
        }
    }


    /**
     * Request code for opening a detail screen, checked in onActivityResult.
     */
    private val REQUEST_DELETE = 100
    /**
     * Result code this fragment treats as success from PerformActivity; it is its own value, not
     * the Activity constant.
     */
    private val RESULT_OK = 123

    companion object {
        /**
         * Argument key from which onViewCreated reads postType.
         */
        private const val ARG_PARAM1 = "postType"
    }
}
