/*
 * Shows a paged list of car parts with two search modes, by generation and by VIN, which map to
 * pages 0 and 1 of a two-tab pager. On startup it reads the mode from the intent, fills the filter
 * from the selected car or generation, builds the tabs and loads page 1. loadData sends each
 * request to searchParts or searchPhaetonParts depending on partsType, then appends the results to
 * the shared lists behind the adapter. The filter header is kept at index 0, so every filter
 * change refreshes that row and reloads from page 1. Switching the mode, by tab, swipe or search,
 * clears the whole list before reloading.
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
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import java.text.MessageFormat
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.fragment.tab.BMGInfo
import smf.kupiavto.fragment.tab.FilterParamValue
import smf.kupiavto.helpers.WrapContentHeightViewPager
import smf.kupiavto.model.City
import smf.kupiavto.modelData.dao.PostFilterDataObject
import smf.kupiavto.mvp.base.CommonFilterActivity
import smf.kupiavto.mvp.base.CommonFilterAdapter
import smf.kupiavto.mvp.base.CommonListContainer
import smf.kupiavto.mvp.base.CommonListType
import smf.kupiavto.mvp.sn.models.PhaetonPart
import smf.kupiavto.mvp.sn.models.PhaetonPartsCategory
import smf.kupiavto.mvp.sn.views.home.feedTab.TabLayoutHelper

class SNPartsListActivity : CommonFilterActivity() {

    /**
     * Current search mode, which selects the load path in loadData; init replaces it with the
     * "partsType" intent extra when one is present.
     */
    var partsType = PartsType.GENERATION

    /**
     * One-shot request used by search(): when set in generation mode, the next search switches to
     * VIN mode and clears the flag.
     */
    var forceUseVin = false

    override fun init() {
        // вид поиска, с которым экран открыт (Navigator.toParts: по VIN для авто с VIN)
        (intent.getSerializableExtra("partsType") as PartsType?)?.let { partsType = it }
        initRVPosts()

        initDataFilter()

        loadData(1)
    }

    /**
     * Later rules override earlier ones: carType sets the base title, a non-empty profile code
     * replaces it with the user's nickname title, and the MY_BUSINESS referrer overrides both. For
     * example, "MOTORBIKE" with a profile code and the MY_BUSINESS referrer ends up with the "my
     * parts" title.
     */
    override fun getCustomTitle(): String {
        var title = AvtoVseApplication.cx.resources.getString(R.string.a_prodazha_zapchastey)

        when (carType) {
            "AUTOMOBILE" -> title =
                AvtoVseApplication.cx.resources.getString(R.string.a_zapchasti_dlya_avto)

            "COMMERCIAL" -> title =
                AvtoVseApplication.cx.resources.getString(R.string.a_zapchasti_dlya_komm_transporta)

            "MOTORBIKE" -> title =
                AvtoVseApplication.cx.resources.getString(R.string.a_zapchasti_dlya_moto_transporta)
        }

        if (profile.code.isNotEmpty()) {
            title = MessageFormat.format(
                AvtoVseApplication.cx.resources.getString(R.string.a_zapchasti_polizovatelya_profilenickname),
                profile.nickname
            )
        }

        if (referrer == CommonFilterAdapter.Referrer.MY_BUSINESS) {
            title = AvtoVseApplication.cx.resources.getString(R.string.a_moi_zapchasti)
        }

        return title
    }

    private fun initDataFilter() {
        mFilterData.addAll(getDataInfoFilterParts())
    }

    private fun initRVPosts() {
        Log.i("parts_fragment", "starting CreatePartsActivity")

        // A car passed in seeds the generation and city filter before the tabs are built and the
        // first load runs.
        if (car != null) {
            generationSelected(car!!.generation)
            filterParams.city.id = car!!.city.identifier
            filterParams.city.title = car!!.city.title
        }

        if (PostFilterDataObject.partsFilterParams.city.id > 0 && !PostFilterDataObject.partsFilterParams.bmgInfos.isEmpty()) {
        }
        if (!PostFilterDataObject.partsFilterParams.searchText
                .isNullOrBlank()
        ) {
        }

        if (generation != null) {
            generationSelected(generation!!)
        }

        initTabs()
    }

    /**
     * The tab row and the pager stay in step: pager page 0 means generation search and page 1
     * means VIN search, and both the tab colors and partsType follow the selected page.
     */
    fun initTabs() {
        findViewById<LinearLayout>(R.id.partTabsLayout).visibility = View.VISIBLE
        val partsAdapter = PartsAdapter(this)
        findViewById<WrapContentHeightViewPager>(R.id.partsViewPager).adapter = partsAdapter
        partsAdapter.notifyDataSetChanged()
        findViewById<TabLayout>(R.id.partsTabs)
            .setupWithViewPager(findViewById<WrapContentHeightViewPager>(R.id.partsViewPager))

        findViewById<TabLayout>(R.id.partsTabs).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            // The selected tab is drawn in red and the tab being left in gray, so exactly one
            // highlighted tab follows the pager.
            override fun onTabSelected(tab: TabLayout.Tab) {
                TabLayoutHelper.setColor(
                    findViewById<TabLayout>(R.id.partsTabs).getTabAt(tab.position)!!,
                    resources,
                    R.color.av_red
                )
            }

            override fun onTabReselected(tab: TabLayout.Tab) {}

            override fun onTabUnselected(tab: TabLayout.Tab) {
                TabLayoutHelper.setColor(
                    findViewById<TabLayout>(R.id.partsTabs).getTabAt(tab.position)!!,
                    resources,
                    R.color.text_gray
                )
            }

        })

        // This jump happens before the page-change listener below is attached, so opening in VIN
        // mode does not trigger changePartsType and its clear-and-reload.
        if (partsType == PartsType.VIN) findViewById<WrapContentHeightViewPager>(R.id.partsViewPager).setCurrentItem(1, true)

        findViewById<WrapContentHeightViewPager>(R.id.partsViewPager)
            .addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                // Swiping or tapping a tab switches the mode, which clears the list and reloads
                // page 1 for the new mode.
                override fun onPageSelected(position: Int) {
                    if (position == 0)
                        changePartsType(PartsType.GENERATION)
                    else changePartsType(PartsType.VIN)
                }
            })
    }

    override fun fillEmptyView() {
        findViewById<ImageView>(R.id.emptyViewImage).setImageDrawable(
            ContextCompat.getDrawable(
                this,
                R.drawable.ic_parts_empty
            )
        )
        // The empty view's button leads to creating a parts post rather than retrying the search.
        findViewById<TextView>(R.id.emptyViewButton).setOnClickListener { createPartsPostClicked() }
    }

    override fun loadData(page: Int) {
        if (partsType == PartsType.GENERATION) loadGenerationData(page)
        else loadVinData(page)
    }

    /**
     * With no VIN entered, no request is sent; only the VIN filter row is inserted, and only if
     * the list is empty, so the user has a place to type one.
     */
    fun loadVinData(page: Int) {
        if (filterParams.vin.isNullOrEmpty()) {
            if (lists.isEmpty()) {
                lists.add(CommonListContainer(CommonListType.PHAETON_PARTS_FILTER))
                adapter.notifyItemRangeInserted(0, 1)
            }
        } else {
            // Page 1 resets the paging counter and clears existing results for the current mode,
            // and shows the progress indicator, before the request goes out. Later pages append to
            // what is already shown.
            if (page == 1) {
                this.page = 1
                adapter.cleanUpExceptFilter(partsType)
                triggerHud(true)
            }
            (application as AvtoVseApplication).postDataRepository.searchPhaetonParts(page, filterParams)
                .addOnSuccessListener { result ->
                    if (result.status == null || result.status != 200) {
                        // A non-200 or missing status counts as an error: the server message is
                        // shown in a toast, and any exception from showing it is ignored.
                        try {
                            showToast(
                                this, MessageFormat.format(
                                    AvtoVseApplication.cx.resources.getString(R.string.a_oshibka_resultmessage),
                                    result.message
                                )
                            )
                        } catch (e: Exception) {
                        }
                        triggerHud(false)
                        return@addOnSuccessListener
                    }

                    var needUpdateFilter = false

                    // needUpdateFilter gathers changes from the echoed search text, the total
                    // count and the city list, so the header row at index 0 is redrawn once at
                    // most.
                    if (filterParams.ex_searchText != result.ex_searchText) {
                        needUpdateFilter = true
                        filterParams.ex_searchText = result.ex_searchText
                    }

                    if (result.totalCount != null && filterParams.postsCount != result.totalCount) {
                        filterParams.postsCount = result.totalCount!!
                        needUpdateFilter = true
                    }

                    if (!result.cities.isEmpty()) {
                        needUpdateFilter = true
                        adapter.cities = result.cities
                    }

                    if (needUpdateFilter)
                        adapter.notifyItemChanged(0)

                    totalPostCount = result.totalCount
                    // A null totalCount is treated as "has results". Only an explicit 0 leads to
                    // the empty-state branch.
                    if (result.totalCount == null || result.totalCount != 0) {
                        findViewById<RecyclerView>(R.id.recyclerViewFragmentPostList).visibility = View.VISIBLE
                        findViewById<LinearLayout>(R.id.emptyView).visibility = View.GONE

                        if (!result.categories.isEmpty()) {
                            adapter.categories = result.categories
                            adapter.notifyItemChanged(0)
                        }

                        // The filter row is inserted only into an empty list, which keeps it at
                        // index 0 and avoids a duplicate on later pages.
                        if (lists.isEmpty()) {
                            lists.add(CommonListContainer(CommonListType.PHAETON_PARTS_FILTER))
                            adapter.notifyItemRangeInserted(0, 1)
                        }

                        // New parts are appended after the current rows. For example, with only
                        // the filter row (size 1) and 20 parts, rows 1 through 20 are added and
                        // notifyItemRangeInserted(1, 20) is sent. Clearing loading lets the next
                        // page be requested.
                        if (!result.parts.isEmpty()) {
                            val size = lists.size
                            for (part in result.parts) {
                                lists.add(CommonListContainer(CommonListType.PHAETON_PARTS, null, part))
                            }
                            adapter.notifyItemRangeInserted(size, result.parts.size)
                            loading = false
                        }
                    } else {
                        // Under MY_BUSINESS the whole list is hidden in favor of the empty view.
                        // In other cases an empty-result row is appended below the filter.
                        if (referrer == CommonFilterAdapter.Referrer.MY_BUSINESS) {
                            findViewById<RecyclerView>(R.id.recyclerViewFragmentPostList).visibility = View.GONE
                            findViewById<LinearLayout>(R.id.emptyView).visibility = View.VISIBLE
                        } else {
                            val size = lists.size
                            lists.add(CommonListContainer(CommonListType.PARTS_EMPTY))
                            adapter.notifyItemRangeInserted(size, 1)
                            findViewById<RecyclerView>(R.id.recyclerViewFragmentPostList).smoothScrollToPosition(2)
                        }
                    }

                    // On page 1 the list scrolls back to the top, after any scroll done for the
                    // empty-result row above.
                    if (page == 1) {
                        findViewById<RecyclerView>(R.id.recyclerViewFragmentPostList).smoothScrollToPosition(0)
                    }
                    Log.i("Result Success", result.toString())
                    // Here the progress indicator is hidden only after the results are processed.
                    // The generation path hides it as soon as the response arrives.
                    triggerHud(false)
                }.addOnFailureListener { e ->
                    triggerHud(false)
                    try {
                        showToast(this, e.message)
                    } catch (ee: Exception) {
                    }
                }
        }
    }

    /**
     * Generation mode has no precondition and always sends a request. Page 1 resets paging and
     * clears earlier results, as in the VIN path.
     */
    fun loadGenerationData(page: Int) {
        if (page == 1) {
            this.page = 1
            adapter.cleanUpExceptFilter(partsType)
            triggerHud(true)
        }

        val application = application as AvtoVseApplication
        application.postDataRepository
            .searchParts(page, filterParams)
            .addOnSuccessListener { result ->
                triggerHud(false)
                if (result.status == null || result.status != 200) {
                    try {
                        showToast(
                            this, MessageFormat.format(
                                AvtoVseApplication.cx.resources
                                    .getString(
                                        R.string.a_oshibka_resultmessage
                                    ),
                                result.message
                            )
                        )
                    } catch (e: Exception) {
                    }
                } else {
                    // On page 1 the server may send back the search it actually ran. When
                    // ex_searchText is present it replaces the search text, its generation
                    // replaces the generation filter, and its city replaces the city filter.
                    if (page == 1) {
                        if (result.ex_searchText != null) {
                            filterParams.searchText = result.ex_searchText
                            if (result.ex_generation != null) {
                                // An existing first BMGInfo is reused, or a new one is created.
                                // Any other BMGInfo entries are dropped, because the list is
                                // rebuilt with just this one.
                                var bmgInfo = filterParams.bmgInfos.firstOrNull()
                                if (bmgInfo == null) bmgInfo = BMGInfo()

                                bmgInfo.generations.ids =
                                    ArrayList(listOf(result.ex_generation!!.identifier))
                                bmgInfo.generations.title =
                                    result.ex_generation!!.displayTitle

                                filterParams.bmgInfos = ArrayList(listOf(bmgInfo))
                            }

                            if (result.ex_city != null) {
                                filterParams.city.id = result.ex_city!!.identifier
                                filterParams.city.title = result.ex_city!!.title
                            }
                        }
                        adapter.notifyItemChanged(0)
                    }

                    // The count shown in the header follows the server total, and only a change
                    // triggers a redraw.
                    if (result.totalCount != null && filterParams.postsCount != result.totalCount) {
                        filterParams.postsCount = result.totalCount!!
                        adapter.notifyItemChanged(0)
                    }

                    totalPostCount = result.totalCount
                    // Under this rule a null totalCount also counts as non-empty. In that case the
                    // tabs, list and filter row are shown and the page's parts are appended.
                    if (result.totalCount == null || result.totalCount != 0) {
                        findViewById<LinearLayout>(R.id.partTabsLayout).visibility = View.VISIBLE
                        findViewById<RecyclerView>(R.id.recyclerViewFragmentPostList).visibility = View.VISIBLE
                        findViewById<LinearLayout>(R.id.emptyView).visibility = View.GONE

                        if (lists.isEmpty()) {
                            lists.add(CommonListContainer(CommonListType.PARTS_FILTER))
                            adapter.notifyItemRangeInserted(0, 1)
                        }

                        // Parts are appended after the current rows, at the position size held
                        // before the loop, and the loading flag is cleared so scrolling can fetch
                        // more.
                        if (result.parts?.isNotEmpty()!!) {
                            val size = lists.size
                            for (part in result.parts) {
                                lists.add(CommonListContainer(CommonListType.PARTS, part))
                            }
                            adapter.notifyItemRangeInserted(size, result.parts.size)
                            loading = false
                        }
                    } else {
                        if (referrer == CommonFilterAdapter.Referrer.MY_BUSINESS) {
                            findViewById<LinearLayout>(R.id.partTabsLayout).visibility = View.GONE
                            findViewById<RecyclerView>(R.id.recyclerViewFragmentPostList).visibility = View.GONE
                            findViewById<LinearLayout>(R.id.emptyView).visibility = View.VISIBLE
                        } else {
                            // Outside MY_BUSINESS an empty result keeps the tabs visible and
                            // rebuilds the list as the filter row followed by one empty-result
                            // row.
                            findViewById<LinearLayout>(R.id.partTabsLayout).visibility = View.VISIBLE
                            lists.clear()

                            if (lists.isEmpty()) {
                                lists.add(CommonListContainer(CommonListType.PARTS_FILTER))
                                adapter.notifyItemRangeInserted(0, 1)
                            }

                            val size = lists.size
                            lists.add(CommonListContainer(CommonListType.PARTS_EMPTY))
                            adapter.notifyItemRangeInserted(size, 1)
                            findViewById<RecyclerView>(R.id.recyclerViewFragmentPostList).smoothScrollToPosition(2)
                        }
                    }
                    if (page == 1) {
                        findViewById<RecyclerView>(R.id.recyclerViewFragmentPostList).smoothScrollToPosition(0)
                    }
                    Log.i("Result Success", result.toString())
                }
            }.addOnFailureListener { e ->
                triggerHud(false)
                try {
                    showToast(this, e.message)
                } catch (ee: Exception) {
                }
            }
    }

    /**
     * Picking a category stores it in the filter, redraws the header row and starts a new search.
     */
    override fun selectPhaetonCategory(category: PhaetonPartsCategory) {
        filterParams.phaetonPartsCategory = category
        adapter.notifyItemChanged(0)
        searchClicked()
    }

    /**
     * Removing the category returns to an unfiltered search, with the same header redraw and
     * search.
     */
    override fun clearPhaetonCategory() {
        filterParams.phaetonPartsCategory = null
        adapter.notifyItemChanged(0)
        searchClicked()
    }

    /**
     * The pager is moved only when it is not already on the mode's page: VIN is page 1 and
     * GENERATION is page 0. The mode is then set, the count reset and every row removed before
     * page 1 loads.
     */
    fun changePartsType(type: PartsType) {
        if (type == PartsType.VIN && findViewById<WrapContentHeightViewPager>(R.id.partsViewPager).currentItem != 1) {
            findViewById<WrapContentHeightViewPager>(R.id.partsViewPager).setCurrentItem(1, true)
        } else if (type == PartsType.GENERATION && findViewById<WrapContentHeightViewPager>(R.id.partsViewPager).currentItem != 0) {
            findViewById<WrapContentHeightViewPager>(R.id.partsViewPager).setCurrentItem(0, true)
        }
        partsType = type

        // The count is zeroed so the next response always differs from it and refreshes the
        // header.
        filterParams.postsCount = 0

        // The size is read before clear() so the removal notice covers every row that was shown.
        val size = lists.size
        lists.clear()
        adapter.notifyItemRangeRemoved(0, size)

        loadData(1)
    }

    /**
     * Changing the city writes to the adapter's filter and reloads page 1 through the VIN path
     * directly, not through loadData.
     */
    override fun selectCity(city: City) {
        adapter.filterParams.city = FilterParamValue(city.identifier, city.title)
        adapter.notifyItemChanged(0)
        loadVinData(1)
    }

    /**
     * Clearing the city first runs the base class handling, then sets the city to id 0 with an
     * empty title and reloads the VIN results from page 1.
     */
    override fun clearCityClicked() {
        super.clearCityClicked()
        adapter.filterParams.city = FilterParamValue(0, "")
        adapter.notifyItemChanged(0)
        loadVinData(1)
    }

    override fun buyPartClicked(part: PhaetonPart) {
        showBuyDialog(part)
    }

    /**
     * The current filter VIN is copied onto the part before it is serialized into the dialog's
     * arguments, so the dialog receives the VIN that was searched.
     */
    fun showBuyDialog(part: PhaetonPart) {
        val bundl = Bundle()
        part.vin = filterParams.vin
        bundl.putSerializable("part", part)
        val newFragment = BuyPartsDialogFragment()
        newFragment.arguments = bundl
        newFragment.show(supportFragmentManager, "Buy phaeton part")

    }

    /**
     * In VIN mode an empty VIN string blocks the search with a toast. In generation mode a pending
     * forceUseVin switches to VIN mode first, and the flag is cleared so the switch happens once.
     */
    override fun search() {
        var canSearch = true

        if (partsType == PartsType.VIN) {
            if (filterParams.vin?.length == 0) {
                canSearch = false

                showToast(
                    this,
                    AvtoVseApplication.cx.resources.getString(R.string.a_vy_ne_vveli_vin_kod)
                )
            }
        }
        else {
            if(forceUseVin) {
                forceUseVin = false
                changePartsType(PartsType.VIN)
                partsType = PartsType.VIN
                findViewById<WrapContentHeightViewPager>(R.id.partsViewPager).setCurrentItem(1, true)
            }
        }

        // A search that is allowed reloads from page 1, and then marks it as started from the
        // search button and allows further page loads.
        if (canSearch) {
            loadData(1)
            fromSearchButton = true
            canLoad = true
        }
    }

    /**
     * The order matches the pager pages: GENERATION is page 0 and VIN is page 1.
     */
    enum class PartsType {
        GENERATION, VIN
    }
}
