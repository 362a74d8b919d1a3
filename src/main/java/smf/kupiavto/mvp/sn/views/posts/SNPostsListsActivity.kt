/*
 * Lists posts that match the current filter in one RecyclerView whose first row is the filter
 * header. Each loaded page of posts is appended, with a banner placed among the new posts. init()
 * copies the car type into filterParams, applies a selected generation, builds the filter data and
 * loads page 1; search() reloads from page 1. loadData fetches through postDataRepository and, on
 * success, keeps the header's post count in sync, shows an empty state when nothing matches, and
 * otherwise adds rows typed by post kind. The screen title depends on car type, viewed profile and
 * referrer.
 */
package smf.kupiavto.mvp.sn.views.posts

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
import smf.kupiavto.model.Notification
import smf.kupiavto.model.City
import smf.kupiavto.modelData.dao.PostFilterDataObject
import smf.kupiavto.mvp.base.CommonFilterActivity
import smf.kupiavto.mvp.base.CommonFilterAdapter
import smf.kupiavto.mvp.base.CommonListContainer
import smf.kupiavto.mvp.base.CommonListType

class SNPostsListsActivity : CommonFilterActivity() {
    private fun initDataFilter() {
        mFilterData.addAll(getDataInfoFilterParts())
    }

    /**
     * Runs before initDataFilter and the first loadData, so filterParams already carries the car
     * type when page 1 is requested. An empty carType leaves filterParams.carType unchanged.
     */
    private fun initRVPosts() {
        Log.i("parts_fragment", "starting CreatePartsActivity")
        getCar()

        if (carType.length > 0) {
            filterParams.carType = carType
        }

        if (PostFilterDataObject.partsFilterParams.city.id <= 0) {
            if (PostFilterDataObject.partsFilterParams.bmgInfos.isEmpty()) { }
        }

        PostFilterDataObject.partsFilterParams.searchText?.let {
            if (it.isBlank()) {}
        }

        generation?.let { generationSelected(it) }
    }

    /**
     * Fills the full-screen empty view, which loadData shows only for the MY_BUSINESS referrer
     * when the search returns zero posts; its button starts post creation.
     */
    override fun fillEmptyView() {
        val resources = AvtoVseApplication.cx.resources

        findViewById<TextView>(R.id.emptyViewMessage).text = resources.getString(R.string.a_u_vas_poka_net_obiyavleniy_o_prodazhe_transportandobavite_vashi_obiyavleniya_i_vashi_klienty_mogut_oznakomitisya_s_nimi_v_vashem_profile)
        findViewById<ImageView>(R.id.emptyViewImage).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_empty_posts))
        findViewById<TextView>(R.id.emptyViewButton).text = resources.getString(R.string.add_post)

        findViewById<TextView>(R.id.emptyViewButton).setOnClickListener {
            createPostClicked()
        }
    }

    /**
     * Each later check overrides the earlier ones: the default title, then the car-type title,
     * then the nickname title when profile.code is non-empty, then "my posts" for MY_BUSINESS.
     * Example: carType "MOTORBIKE" with a profile code set yields the nickname title, not the
     * motorbike one. Unknown car types keep the default title.
     */
    override fun getCustomTitle(): String {
        val resources = AvtoVseApplication.cx.resources
        var title = resources.getString(R.string.posts)

        when(carType) {
            "AUTOMOBILE" -> title = resources.getString(R.string.a_obiyavleniya_avto)
            "MOTORBIKE" -> title = resources.getString(R.string.a_obiyavleniya_moto_transporta)
            "COMMERCIAL" -> title = resources.getString(R.string.a_obiyavleniya_komm_transporta)
            "OTHERS" -> title = resources.getString(R.string.a_obiyavleniya_prochey_tehniki)
        }

        if (profile.code.length > 0) {
            title = MessageFormat.format(
                resources.getString(R.string.a_obiyavleniya_polizovatelya_profilenickname),
                profile.nickname
            )
        }

        if (referrer == CommonFilterAdapter.Referrer.MY_BUSINESS) {
            title = resources.getString(R.string.my_posts)
        }

        return title
    }

    /**
     * Restarts paging from page 1. Both flags are set after loadData has started the request,
     * which completes asynchronously.
     */
    override fun search() {
        loadData(1)
        setFromSearchButton(true)
        setCanLoad(true)
    }

    override fun selectCity(city: City) {}
    override fun init() {
        initRVPosts()
        initDataFilter()
        loadData(1)
    }

    override fun loadData(page: Int) {
        // The filter header must sit at index 0, because notifyItemChanged(0) below refreshes its
        // post count.
        if (lists.isEmpty()) {
            lists.add(CommonListContainer(CommonListType.POSTS_FILTER))
            adapter.notifyItemRangeInserted(0, 1)
        }

        if (page == 1) {
            setPage(1)
            // Clearing is posted to the list's message queue rather than run immediately, and it
            // removes every row except the filter header.
            findViewById<RecyclerView>(R.id.recyclerViewFragmentPostList).post { adapter.cleanUpExceptFilter() }
            triggerHud(true)
        }

        val app = application as AvtoVseApplication
        app.postDataRepository.searchPosts(page, filterParams)
            .addOnSuccessListener { model ->
                triggerHud(false)

                // Only status 200 counts as success. Any other status, including null, shows the
                // server message in a toast.
                if (model.status != null && model.status == 200) {
                    val totalCount = model.totalCount
                    // totalCount must be non-null on success, or this line throws.
                    val intValue = totalCount!!
                    // Rebinds the header only when the count has changed.
                    if (!(filterParams.postsCount == intValue)) {
                        filterParams.postsCount = intValue
                        adapter.notifyItemChanged(0)
                    }

                    totalPostCount = model.totalCount
                    // With zero results, MY_BUSINESS swaps the list for the empty view filled by
                    // fillEmptyView; other referrers append a POSTS_EMPTY row after the header and
                    // scroll toward it.
                    if (model.totalCount != null && model.totalCount == 0) {
                        if (referrer == CommonFilterAdapter.Referrer.MY_BUSINESS) {
                            findViewById<RecyclerView>(R.id.recyclerViewFragmentPostList).visibility = View.GONE
                            findViewById<LinearLayout>(R.id.emptyView).visibility = View.VISIBLE
                        } else {
                            val start = lists.size
                            lists.add(CommonListContainer(CommonListType.POSTS_EMPTY))
                            adapter.notifyItemRangeInserted(start, 1)
                            findViewById<RecyclerView>(R.id.recyclerViewFragmentPostList).smoothScrollToPosition(2)
                        }
                    } else {
                        findViewById<RecyclerView>(R.id.recyclerViewFragmentPostList).visibility = View.VISIBLE
                        findViewById<LinearLayout>(R.id.emptyView).visibility = View.GONE
                        val start = lists.size

                        // posts must be non-null here, and setLoading(false) runs only when the
                        // page returned at least one post. A post becomes POSTS_AUCTION or
                        // POSTS_NEW_GENERATION according to post.type; any other post, including a
                        // null one, becomes POSTS_SELL.
                        if (model.posts?.isNotEmpty()!!) {
                            for (post in model.posts!!) {
                                if (post != null && post.type == AvtoVseApplication.AUCTION) {
                                    lists.add(CommonListContainer(CommonListType.POSTS_AUCTION, post = post))
                                } else if (post != null && post.type == AvtoVseApplication.NEW_CAR_GENERATION) {
                                    lists.add(CommonListContainer(CommonListType.POSTS_NEW_GENERATION, post = post))
                                } else {
                                    lists.add(CommonListContainer(CommonListType.POSTS_SELL, post = post))
                                }
                            }
                            adapter.notifyItemRangeInserted(start, model.posts!!.size)
                            setLoading(false)
                        }

                        if (model.banners != null && !model.banners!!.isEmpty()) {
                            // Rotate banners by page and put one in the middle of the new posts
                            val index = page % model.banners!!.size
                            val advertPosition = start + model.posts!!.size / 2

                            lists.add(
                                advertPosition,
                                CommonListContainer(
                                    CommonListType.BANNER,
                                    notification = model.banners!![index]
                                )
                            )
                            adapter.notifyItemInserted(advertPosition)
                        }
                    }

                    // After a fresh first page, the list scrolls back to the top.
                    if (page == 1) findViewById<RecyclerView>(R.id.recyclerViewFragmentPostList).smoothScrollToPosition(0)
                    Log.i("Result Success", model.toString())
                } else {
                    // Exceptions from formatting or showing the toast are swallowed, so they
                    // cannot escape the callback.
                    try {
                        val resources = AvtoVseApplication.cx.resources
                        BaseActivity.showToast(this, MessageFormat.format(resources.getString(R.string.a_oshibka_resultmessage), model.message))
                    } catch (e2: Exception) {
                    }
                }

            }.addOnFailureListener {
                // On failure, triggerHud(false) is called and the exception message is shown in a
                // toast; no rows change.
                triggerHud(false)
                try {
                    BaseActivity.showToast(this, it.message)
                } catch (e2: Exception) {
                }
            }
    }
}
