/*
 * Shows a paged list of parts from searchPhaetonParts in a RecyclerView whose row 0 is always a
 * filter header, with result rows appended after it. init applies any selected generation, adds
 * the parts filter data and then loads page 1. loadData either only ensures the header (empty VIN)
 * or requests a page: page 1 clears all rows but the header and shows the HUD, while the success
 * listener refreshes the header's counts, categories and cities and appends part rows or an empty
 * state. Category changes update filterParams and redraw the header before searching again, and a
 * buy click opens a dialog carrying the part and the current VIN.
 */
package smf.kupiavto.mvp.sn.views.parts

import android.os.Bundle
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
import smf.kupiavto.modelData.dao.PostFilterDataObject
import smf.kupiavto.mvp.base.CommonFilterActivity
import smf.kupiavto.mvp.base.CommonFilterAdapter
import smf.kupiavto.mvp.base.CommonListContainer
import smf.kupiavto.mvp.base.CommonListType
import smf.kupiavto.mvp.sn.models.PhaetonPart
import smf.kupiavto.mvp.sn.models.PhaetonPartsCategory

class SNPhaetonPartsListActivity : CommonFilterActivity() {

    /**
     * Filter setup must finish before loadData(1), because the request reads filterParams and the
     * header row depends on mFilterData.
     */
    override fun init() {
        initRVPosts()
        initDataFilter()
        loadData(1)
    }

    override fun fillEmptyView() {
        findViewById<ImageView>(R.id.emptyViewImage).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_parts_empty))
        findViewById<TextView>(R.id.emptyViewButton).setOnClickListener { createPartsPostClicked() }
    }

    private fun initDataFilter() {
        mFilterData.addAll(getDataInfoFilterParts())
    }

    /**
     * The only effect with outside consequences here is passing a non-null generation on to
     * generationSelected.
     */
    private fun initRVPosts() {

        Log.i("parts_fragment","starting CreatePartsActivity")

        var categoryNeeded = false

        val car = car

        if(PostFilterDataObject.getPartsFilterParams().city.id <= 0 && PostFilterDataObject.getPartsFilterParams().bmgInfos.isEmpty()){
            categoryNeeded = true
        }

        val searchText = PostFilterDataObject.getPartsFilterParams().searchText
        if(searchText == null || searchText.isBlank()){
            categoryNeeded = true
        }

        // Copying the property into a local lets Kotlin smart-cast it to non-null for the call
        // below.
        val generation = generation

        if (generation != null) {
            generationSelected(generation)
        }

    }

    override fun loadData(page: Int) {
        // With an empty VIN only the filter header is shown
        if(filterParams.vin!=null && filterParams.vin!!.length == 0) {
            // The header is inserted only once, and no request is made; a null VIN is not treated
            // as empty and goes on to the search.
            if(lists.isEmpty()) {
                lists.add(CommonListContainer(CommonListType.PHAETON_PARTS_FILTER))
                adapter.notifyItemRangeInserted(0, 1)
            }
            return
        }
        // Page 1 resets paging and drops every row except the filter header, so the new results
        // replace the old ones; the HUD stays up until a listener hides it.
        if(page == 1){
            setPage(1)
            adapter.cleanUpExceptFilter()
            triggerHud(true)
        }

        (application as AvtoVseApplication).postDataRepository.searchPhaetonParts(page,filterParams)
                .addOnSuccessListener {
                    // Only status 200 counts as success; a null or any other status falls through
                    // to the error toast.
                    if (it.status != null && it.status == 200) {

                        var changed = false

                        // Row 0 is redrawn once if either the echoed search text or the total
                        // differs, e.g. a stored count of 10 and a response total of 12 sets
                        // postsCount to 12 and triggers notifyItemChanged(0).
                        if (filterParams.ex_searchText != it.ex_searchText) {
                            filterParams.ex_searchText = it.ex_searchText
                            changed = true
                        }

                        // totalCount is dereferenced with !!, so a 200 response has to carry it.
                        if (filterParams.postsCount != it.totalCount!!) {
                            filterParams.postsCount = it.totalCount!!
                            changed = true
                        }

                        if (changed) {
                            adapter.notifyItemChanged(0)
                        }

                        totalPostCount = it.totalCount


                        if (it.totalCount != null && it.totalCount!! == 0) {

                            // MY_BUSINESS swaps the whole list for the full-screen empty view; any
                            // other referrer appends a PARTS_EMPTY row after the existing rows and
                            // scrolls to position 2.
                            if(referrer == CommonFilterAdapter.Referrer.MY_BUSINESS) {

                                findViewById<RecyclerView>(R.id.recyclerViewFragmentPostList).visibility = View.GONE
                                findViewById<LinearLayout>(R.id.emptyView).visibility = View.VISIBLE

                            } else {

                                val curSize = lists.size

                                lists.add(CommonListContainer(CommonListType.PARTS_EMPTY))

                                adapter.notifyItemRangeInserted(curSize, 1)
                                findViewById<RecyclerView>(R.id.recyclerViewFragmentPostList).smoothScrollToPosition(2)
                            }

                        } else {

                            findViewById<RecyclerView>(R.id.recyclerViewFragmentPostList).visibility = View.VISIBLE
                            findViewById<LinearLayout>(R.id.emptyView).visibility = View.GONE

                            // changed is reused here; only a non-empty list replaces the adapter's
                            // categories or cities, so an empty list keeps the previous ones.
                            changed = false

                            if (it.categories!!.isNotEmpty()) {
                                adapter.categories = it.categories
                                changed = true
                            }

                            if(it.cities!!.isNotEmpty()){
                                adapter.cities = it.cities
                                changed = true
                            }

                            if (changed) {
                                adapter.notifyItemChanged(0)
                            }

                            // Ensures the header exists before parts are appended, keeping it at
                            // index 0.
                            if(lists.isEmpty()) {
                                lists.add(CommonListContainer(CommonListType.PHAETON_PARTS_FILTER))
                                adapter.notifyItemRangeInserted(0, 1)
                            }

                            if (it.parts!!.isNotEmpty()) {

                                // New rows go after the current ones, e.g. a header plus 20 parts
                                // and 20 more arriving gives notifyItemRangeInserted(21, 20).
                                val curSize = lists.size

                                for(part in it.parts!!) {
                                    lists.add(CommonListContainer(CommonListType.PHAETON_PARTS,
                                            phaetonParts = part
                                    ))
                                }

                                adapter.notifyItemRangeInserted(curSize, it.parts!!.size)
                                // Loading is cleared only when this page returned parts.
                                setLoading(false)
                            }
                        }

                        if (page == 1) {
                            findViewById<RecyclerView>(R.id.recyclerViewFragmentPostList).smoothScrollToPosition(0)
                        }


                        Log.i("Result Success", it.toString())

                    } else {

                        // The message is formatted into a localized template; any exception from
                        // formatting or showing the toast is swallowed, and the HUD is hidden
                        // below in both branches.
                        try {
                            BaseActivity.showToast(this, MessageFormat.format(AvtoVseApplication.cx.resources.getString(R.string.a_oshibka_resultmessage), it.message))
                        } catch (ignored: Exception) {
                        }

                    }
                    triggerHud(false)
                }
                .addOnFailureListener {
                    // The failure listener hides the HUD first, then shows the exception's
                    // message.
                    triggerHud(false)
                    try {
                        BaseActivity.showToast(this, it.message)
                    } catch (ignored: Exception) {
                    }
                }
    }

    /**
     * Precedence: the default VIN title is replaced by the nickname title when the profile code is
     * non-empty, and MY_BUSINESS overrides both because it is checked last.
     */
    override fun getCustomTitle(): String {

        var title = AvtoVseApplication.cx.resources.getString(R.string.a_podbor_zapchastey_po_vin)

        if(profile.code.isNotEmpty()) {
            title = MessageFormat.format(AvtoVseApplication.cx.resources.getString(R.string.a_zapchasti_polizovatelya_profilenickname), profile.nickname)
        }

        if(referrer == CommonFilterAdapter.Referrer.MY_BUSINESS){
            title = AvtoVseApplication.cx.resources.getString(R.string.a_moi_zapchasti)
        }

        return title
    }

    /**
     * An empty VIN only adds a toast; loadData still runs, and in that case it just ensures the
     * header row.
     */
    override fun search() {

        if(filterParams.vin != null && filterParams.vin!!.length == 0) {
            BaseActivity.showToast(this, AvtoVseApplication.cx.resources.getString(R.string.a_vy_ne_vveli_vin_kod))
        }

        loadData(1)
        setFromSearchButton(true)
        setCanLoad(true)
    }

    override fun selectCity(city: City) {

    }

    /**
     * Header row 0 is redrawn so the chosen category shows before searchClicked runs;
     * clearPhaetonCategory does the same with null.
     */
    override fun selectPhaetonCategory(category: PhaetonPartsCategory) {
        filterParams.phaetonPartsCategory = category
        adapter.notifyItemChanged(0)
        searchClicked()
    }

    override fun clearPhaetonCategory() {
        filterParams.phaetonPartsCategory = null
        adapter.notifyItemChanged(0)
        searchClicked()
    }

    /**
     * The part is mutated to carry the current filter VIN before it is serialized into the
     * dialog's arguments.
     */
    fun showBuyDialog(part: PhaetonPart){
        val args = Bundle()
        part.vin = filterParams.vin
        args.putSerializable("part",part)
        val fragment = BuyPartsDialogFragment()
        fragment.arguments = args
        fragment.show(supportFragmentManager, "Buy phaeton part")
    }

    override fun buyPartClicked(part: PhaetonPart) {
        showBuyDialog(part)
    }

}
