/*
 * Shows a paged, pull-to-refresh list of club places loaded from the app API and opens a detail
 * screen when one is tapped. onViewCreated wires the RecyclerView, the adapter, an endless scroll
 * listener and a refresh listener, then requests page 1. getClubPlaces builds a JSON command
 * string, runs the request on the IO scheduler and handles the answer on the main thread. Page 1
 * replaces the contents of placesList and later pages append to it, each change followed by
 * notifyDataSetChanged on the adapter that was built over that list.
 */
package smf.kupiavto.fragment

import android.content.Intent
import android.os.Bundle
import android.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.json.JSONException
import org.json.JSONObject
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.activity.auto_club.AvtoClubActivity
import smf.kupiavto.adapter.PlacesListAdapter
import smf.kupiavto.helpers.EndlessRecyclerViewScrollListener
import smf.kupiavto.model.ClubPlacesModel
import smf.kupiavto.model.ServiceCompany

class AvtoClubFragment : Fragment() {

    /**
     * Backs the adapter and is also indexed by the tapped position in the click handler, so its
     * order must match the displayed rows.
     */
    private val placesList = ArrayList<ServiceCompany>()

    private lateinit var adapterPlaces: PlacesListAdapter

    /**
     * Stays null until onViewCreated assigns the anonymous listener.
     */
    private var scrollListener: EndlessRecyclerViewScrollListener? = null

    private lateinit var swiperRefreshLay: SwipeRefreshLayout

    companion object {
        fun newInstance() = AvtoClubFragment()
    }

    /**
     * Page 1 means a fresh load from refresh or start; higher pages come from the scroll listener.
     * The spinner is switched on here and off in both the success and the error callback.
     */
    private fun getClubPlaces(page: Int) {

        swiperRefreshLay.isRefreshing = true

        val jsonCommand = JSONObject()
        val jsonParams = JSONObject()

        // params is attached before "page" is put into it; this still works because the command is
        // serialized only afterwards, giving a string such as
        // {"command":"getClubPlaces","params":{"page":2}}.
        try {
            jsonCommand.put("command", "getClubPlaces")
            jsonCommand.put("params", jsonParams)
            jsonParams.put("page", page)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        val jsonCommandStr = jsonCommand.toString()

        AvtoVseApplication.api
                .getClubPlaces(jsonCommandStr)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { model: ClubPlacesModel ->
                            swiperRefreshLay.isRefreshing = false

                            if (model.status == 200) {
                                // Example: a refresh returning 10 places clears the list and adds
                                // those 10, and a later page 2 appends its places after them.
                                if (page == 1) {
                                    this.placesList.clear()
                                }
                                this.placesList.addAll(model.serviceCompanies)
                                adapterPlaces.notifyDataSetChanged()
                            }
                        }
                        , {
                    e ->
                    swiperRefreshLay.isRefreshing = false

                    // activity is null once the fragment is detached, in which case the error is
                    // dropped without a toast.
                    activity?.let { BaseActivity.showToast(it, e.message) }
                }
                )
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.fragment_avto_club, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // view!! is the view passed into this method and throws if it is null.
        this.swiperRefreshLay = this.view!!.findViewById(R.id.swipeRefreshLayoutClubPlaces)

        val linearLayoutManager = LinearLayoutManager(activity)
        this.view!!.findViewById<RecyclerView>(R.id.recyclerViewClubPlaces)
                .layoutManager = linearLayoutManager

        this.view!!.findViewById<RecyclerView>(R.id.recyclerViewClubPlaces)
                .hasFixedSize()

        this.adapterPlaces = PlacesListAdapter(activity, this.placesList)
        this.view!!.findViewById<RecyclerView>(R.id.recyclerViewClubPlaces)
                .adapter = this.adapterPlaces

        // The page number this listener supplies goes straight into getClubPlaces, so results
        // append.
        this.scrollListener = object : EndlessRecyclerViewScrollListener(linearLayoutManager) {
            override fun onLoadMore(page: Int) {
                // Triggered only when new data needs to be appended to the list
                getClubPlaces(page)
            }
        }

        // Adds the scroll listener to RecyclerView
        this.view!!.findViewById<RecyclerView>(R.id.recyclerViewClubPlaces)
                .addOnScrollListener(this.scrollListener as EndlessRecyclerViewScrollListener)

        this.adapterPlaces.setOnItemClickListener { pos, _ ->

            val intent = Intent(activity, AvtoClubActivity::class.java)
            // The whole ServiceCompany at the tapped position goes under the key "object" for
            // AvtoClubActivity to read.
            intent.putExtra("object", this.placesList[pos])
            activity.startActivity(intent)

        }

        // Pull-to-refresh requests page 1, which clears the list once the answer arrives.
        this.swiperRefreshLay.setOnRefreshListener {
            getClubPlaces(1)
        }

        // Initial load when the view is first created.
        getClubPlaces(1)

    }
}
