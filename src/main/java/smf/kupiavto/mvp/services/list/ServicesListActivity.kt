/*
 * Lists services through CommonFilterActivity. init applies the selected car and generation, adds
 * the filter rows, and then loads page 1. loadData asks the repository for a page matching
 * filterParams and appends rows to the inherited lists, with each adapter notification matching
 * the index where rows were inserted. Page 1 resets the list except the filter row and shows the
 * progress HUD; later pages only append. The title and the empty-state view depend on the
 * inherited carType, profile and referrer.
 */
package smf.kupiavto.mvp.services.list

import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import java.text.MessageFormat

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.model.City
import smf.kupiavto.model.Service
import smf.kupiavto.model.ServicesDataModel
import smf.kupiavto.modelData.dao.PostFilterDataObject
import smf.kupiavto.mvp.base.CommonFilterActivity
import smf.kupiavto.mvp.base.CommonFilterAdapter
import smf.kupiavto.mvp.base.CommonListContainer
import smf.kupiavto.mvp.base.CommonListType

class ServicesListActivity: CommonFilterActivity(){

    /**
     * Adds the rows from getDataInfoFilterParts to the inherited mFilterData.
     */
    private fun initDataFilter(){
        mFilterData.addAll(getDataInfoFilterParts())
    }

    /**
     * Calls getCar, and if a generation is set afterwards, applies it through generationSelected.
     */
    private fun initRVPosts() {
        Log.i("parts_fragment", "starting CreatePartsActivity")
        getCar()
        val city = PostFilterDataObject.partsFilterParams.city
        if (city.id > 0) {
        } else if (!PostFilterDataObject.partsFilterParams.bmgInfos.isEmpty()) {
        }
        val searchText = PostFilterDataObject.partsFilterParams.searchText
        if (searchText != null && !searchText.isBlank()) {
        }
        if (generation != null)
            generationSelected(generation!!)
    }

    /**
     * Shown when the user's own services list has zero results; its button starts service
     * creation.
     */
    override fun fillEmptyView() {
        findViewById<TextView>(R.id.emptyViewMessage).text =
                AvtoVseApplication.cx.resources.getString(R.string.a_u_vas_poka_net_uslugndobavite_vashi_uslugi_i_vashi_klienty_mogut_oznakomitisya_s_nimi_v_vashem_profile)
        findViewById<ImageView>(R.id.emptyViewImage).setImageDrawable(
                ContextCompat.getDrawable(
                         this, R.drawable.ic_empty_services)
        )
        findViewById<TextView>(R.id.emptyViewButton).text =
                AvtoVseApplication.cx.resources.getString(R.string.a_dobaviti_uslugu)
        findViewById<TextView>(R.id.emptyViewButton).setOnClickListener { createServicePostClicked() }
    }

    /**
     * Later checks override earlier ones: base title, then the car-type title, then the profile
     * title, then "my services". For example, carType "MOTORBIKE" with the MY_BUSINESS referrer
     * yields the a_moi_uslugi string.
     */
    override fun getCustomTitle(): String {
        var titleText: String = AvtoVseApplication.cx.resources.getString(R.string.title_service)
        when(carType){
            "AUTOMOBILE" -> { titleText = AvtoVseApplication.cx.resources.getString(R.string.a_uslugi_dlya_avto) }
            "MOTORBIKE" -> { titleText = AvtoVseApplication.cx.resources.getString(R.string.a_uslugi_dlya_moto_transporta) }
            "COMMERCIAL" -> { titleText = AvtoVseApplication.cx.resources.getString(R.string.a_uslugi_dlya_komm_transporta) }
        }

        if (profile.code.isNotEmpty()) {
            // A non-empty profile code selects the per-user title, with profile.nickname formatted
            // into the resource string.
            titleText = MessageFormat.format(AvtoVseApplication.cx.resources.getString(R.string.a_uslugi_polizovatelya_profilenickname), profile.nickname)
        }
        if (referrer == CommonFilterAdapter.Referrer.MY_BUSINESS) {
            titleText = AvtoVseApplication.cx.resources.getString(R.string.a_moi_uslugi)
        }

        return titleText
    }

    /**
     * Order matters: car and generation state first, then the filter rows, then the first page.
     */
    override fun init() {
        this.initRVPosts()
        this.initDataFilter()
        this.loadData(1)
    }

    override fun loadData(nextPage: Int) {
        // Only a first-page load resets the page counter, clears every row except the filter row,
        // and shows the HUD.
        if (nextPage == 1) {
            page = 1
            adapter.cleanUpExceptFilter()
            triggerHud(true)
        }


            (application as AvtoVseApplication).postDataRepository.searchServices(nextPage, filterParams)
                    .addOnSuccessListener { response: ServicesDataModel ->
                        triggerHud(false)
                        // A non-200 status shows the server message in a toast, and any exception
                        // from showing the toast is ignored.
                        if (response.status != 200) {
                            try {
                                BaseActivity.showToast(
                                    this,
                                    MessageFormat.format(
                                        AvtoVseApplication.cx.resources
                                            .getString(R.string.a_oshibka_resultmessage),
                                        response.message
                                    )
                                )
                            } catch (e: java.lang.Exception) {
                            }
                        } else {
                            // totalCount must be non-null here. The filter row at position 0 is
                            // redrawn only when the count changes, e.g. from 12 to 15.
                            val postCount: Int = response.totalCount!!.toInt()
                            if (filterParams.postsCount != postCount) {
                                filterParams.postsCount = postCount
                                adapter.notifyItemChanged(0)
                            }
                            totalPostCount = response.totalCount
                            // With zero results, MY_BUSINESS swaps the list for the empty view,
                            // and other referrers get a SERVICES_EMPTY row appended.
                            if (response.totalCount != null && response.totalCount == 0) {
                                if (referrer == CommonFilterAdapter.Referrer.MY_BUSINESS) {
                                    findViewById<RecyclerView>(R.id.recyclerViewFragmentPostList).visibility = View.GONE
                                    findViewById<LinearLayout>(R.id.emptyView).visibility = View.VISIBLE

                                } else {
                                    // The size is read before the add, so it is the inserted row's
                                    // index.
                                    val adapterPosition: Int = lists.size
                                    lists.add(
                                        CommonListContainer(
                                            CommonListType.SERVICES_EMPTY
                                        )
                                    )
                                    adapter.notifyItemRangeInserted(adapterPosition, 1)
                                    findViewById<RecyclerView>(R.id.recyclerViewFragmentPostList).smoothScrollToPosition(2)
                                }
                            } else {
                                findViewById<RecyclerView>(R.id.recyclerViewFragmentPostList).visibility = View.VISIBLE
                                findViewById<LinearLayout>(R.id.emptyView).visibility = View.GONE
                                // The first non-empty result on an empty list inserts the filter
                                // row at 0, so service rows start at position 1.
                                if (lists.isEmpty()) {
                                    lists.add(
                                        CommonListContainer(
                                            CommonListType.SERVICES_FILTER
                                        )
                                    )
                                    adapter.notifyItemRangeInserted(0, 1)
                                }
                                if (response.services?.isNotEmpty()!!) {
                                    // Start of the inserted range: with only the filter row
                                    // present and 20 services, this gives
                                    // notifyItemRangeInserted(1, 20).
                                    var i: Int = lists.size
                                    for (post: Service in response.services) {
                                        lists.add(
                                            CommonListContainer(
                                                CommonListType.SERVICES,
                                                service = post
                                            )
                                        )
                                    }
                                    adapter.notifyItemRangeInserted(i, response.services.size)
                                    // The loading flag is cleared only after a non-empty page has
                                    // been appended.
                                    loading = false
                                    if (nextPage == 1) findViewById<RecyclerView>(R.id.recyclerViewFragmentPostList).smoothScrollToPosition(
                                        0
                                    )
                                }
                            }
                            // Every first-page load ends scrolled to the top, whatever the result
                            // count.
                            if (nextPage == 1) findViewById<RecyclerView>(R.id.recyclerViewFragmentPostList).smoothScrollToPosition(0)

                            Log.i("Result Success", response.toString())
                        }

                    }
                    .addOnFailureListener { e ->
                        triggerHud(false)
                        try {
                            // A failed request shows the exception message, and any exception from
                            // the toast itself is ignored.
                            BaseActivity.showToast(this, e.message)
                        } catch (e1: Exception) {
                        }
                    }
    }

    override fun selectCity(city: City) {

    }

    /**
     * Restarts from page 1 with the current filterParams. The flags are set right after the
     * request is sent, before its results arrive.
     */
    override fun search()
    {
        loadData(1)
        fromSearchButton = true
        canLoad = true
    }
}
