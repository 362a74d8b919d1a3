/*
 * Shows a paged, filterable list of vehicle posts in a RecyclerView. Row 0 holds the miniFilter
 * header, and the later rows are posts, banners or an empty-list marker kept in `lists`. Search
 * criteria live in the shared PostFilterDataObject.postFilterParams: adapter callbacks change them
 * and call makeSearch, which reloads page 1, while the scroll listener asks for further pages.
 * getPostData turns the filter into a "post_search" JSON command through fillFilterParams and
 * fetches it off the main thread. Back on the main thread it rebuilds or extends `lists` and
 * notifies the adapter with exact ranges. applyFilter rebuilds the shared filter from a saved
 * search-history entry.
 */
package smf.kupiavto.fragment.tab

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.RecyclerView

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.text.MessageFormat
import java.text.NumberFormat

import kotlinx.android.synthetic.main.fragment_post.*

import org.jetbrains.anko.selector
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.activity.views.PostViewActivity
import smf.kupiavto.adapter.PostListAdapter
import smf.kupiavto.adapter.PostsSearchHistoryBtn
import smf.kupiavto.data_store.PreferenceHelper
import smf.kupiavto.fragment.BaseNavigationFragment
import smf.kupiavto.fragment.PostViewFragment
import smf.kupiavto.helpers.EndlessRecyclerViewScrollListener
import smf.kupiavto.helpers.LinearLayoutManagerWithSmoothScroller
import smf.kupiavto.model.CarSubType
import smf.kupiavto.model.DataInfoModel
import smf.kupiavto.model.Lists
import smf.kupiavto.model.Notification
import smf.kupiavto.model.Post
import smf.kupiavto.model.Post2
import smf.kupiavto.model.PostDataModel
import smf.kupiavto.model.ServerResponse
import smf.kupiavto.modelData.dao.PostFilterDataObject
import smf.kupiavto.mvp.post.filter.FilterFragment2
import smf.kupiavto.mvp.post.list.PostListActivity
import smf.kupiavto.mvp.post.searchHistory.SearchHistoryFragment
import smf.kupiavto.mvp.sn.views.posts.create.SNCreatePostActivity

class PostsFragment : BaseNavigationFragment(), View.OnClickListener {
    var removeCounter = false
    /**
     * Number of the last page whose response was accepted. getPostData sets it only after a
     * successful status check, and getCountPost sends it unchanged.
     */
    var page = 1
    private var scrollListener: EndlessRecyclerViewScrollListener? = null
    var isLoading = false
    var canLoad = false
    var lastListPostSize = 0
    /**
     * Copied from the server's totalCount on every non-empty page; on page 1, updatePostCounts
     * pushes it into the header row.
     */
    var totalPostCount = 0
    /**
     * Handed to the adapter; onViewCreated seeds it with zero counts before initRVPosts builds the
     * adapter.
     */
    private var postsCountsHashMap = HashMap<String, Int>()
    lateinit var adapter: PostListAdapter
    /**
     * The single header row. Page-1 reloads clear `lists` and re-add this same instance, so counts
     * stored on it survive a new search.
     */
    lateinit var miniFilter: Post2
    /**
     * Set to true just before a page-1 reload and back to false once its response is accepted.
     */
    var firstTime = true
    /**
     * Each assignment is mirrored into the shared filter, so the next request and the filter
     * screens see the same vehicle category.
     */
    var carType: String = "AUTOMOBILE"
        set(value) {
            field = value
            PostFilterDataObject.postFilterParams.carType = value
        }
    var fromSearchButton: Boolean = false
    /**
     * The list handed to FilterFragment2 in the "filterData" bundle. It is filled by
     * initDataFilter or replaced through the filterData setter.
     */
    private var mFilterData: ArrayList<DataInfoModel> = arrayListOf()
    /**
     * A non-null assignment replaces the contents of mFilterData. Assigning null leaves the
     * current contents in place.
     */
    var filterData: ArrayList<DataInfoModel>? = null
        set(value) {
            field = value
            if (value != null) {
                mFilterData.clear()
                mFilterData.addAll(filterData!!)
            }
        }
    /**
     * Rows shown by the adapter, in display order. Every change here is followed by a notify call
     * with the matching positions, so the two stay in step.
     */
    private val lists = ArrayList<Post2>()
    lateinit var carSubType: CarSubType

    /**
     * appendBanner reads from this list and inserts nothing while it is empty.
     */
    private val banners = ArrayList<Notification>()

    /**
     * Holds the post-search subscriptions made in getPostData; onDestroyView clears them so no
     * response reaches a destroyed view.
     */
    private val disposables = CompositeDisposable()

    /**
     * Sends "addToFavorite" when isFavorite is true and "removeFromFavorite" otherwise, with the
     * post code as the only parameter. A toast appears only for status 200 and only while a
     * context exists; errors are swallowed by the empty handler.
     */
    private fun addToFavourite(isFavorite: Boolean, code: String) {
        val main = JSONObject()
        val params = JSONObject()
        try {
            if (isFavorite) {
                main.put("command", "addToFavorite")
            } else {
                main.put("command", "removeFromFavorite")
            }
            // params is attached before "code" is put into it. org.json keeps the nested object by
            // reference, so the code still ends up in the serialized string.
            main.put("params", params)
            params.put("code", code)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        val call: Observable<ServerResponse>
        call = AvtoVseApplication.getApi().getServerResult(main.toString())
        call.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ data ->
                if (data != null) {
                    // Any status other than 200 ends silently, with no toast or log.
                    if (data.status == 200) {
                        BaseActivity.showLog("-------Success", data.toString())
                        context?.let {
                            Toast.makeText(
                                it,
                                AvtoVseApplication.cx.getResources()
                                    .getString(R.string.a_uspeshno),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                }
            }, {})
    }

    /**
     * Adds one banner row at the end of `lists`. With 10 rows or fewer the first banner is used.
     * Otherwise the index is (size / 10) % banners.size: with 25 rows and 3 banners, 25/10 = 2 and
     * 2 % 3 = 2, so banners[2] is used.
     */
    private fun appendBanner() {
        var size = lists.size
        /**
         * BANNER
         */
        if (banners.isNotEmpty()) {
            //appending banner
            var real_object = banners[0]
            if (size > 10) {
                val div = (size / 10) % banners.size
                real_object = banners[div]
            }
            // The banner row carries the notification in the third slot and no post.
            val post = Post2(AvtoVseApplication.BANNER, null, real_object, null, 0)
            lists.add(post)
            adapter.notifyItemRangeInserted(size, 1)
        }
        /**
         * END BANNER
         */
    }

    /**
     * Picks the toolbar title from carType, falling back to the generic posts string for any other
     * value. A non-empty profileCode in the shared filter overrides every carType title.
     */
    fun getTitleByCarType() : String{
        var title:String = AvtoVseApplication.cx.getResources()
            .getString(R.string.posts)
        when (carType) {
            "AUTOMOBILE" -> {
                title = AvtoVseApplication.cx.getResources()
                    .getString(R.string.a_obiyavleniya_avto)
            }
            "MOTORBIKE" -> {
                title = AvtoVseApplication.cx.getResources()
                    .getString(R.string.a_obiyavleniya_moto_transporta)
            }
            "COMMERCIAL" -> {
                title = AvtoVseApplication.cx.getResources()
                    .getString(R.string.a_obiyavleniya_komm_transporta)
            }
            "OTHERS" -> {
                title = AvtoVseApplication.cx.getResources()
                    .getString(R.string.a_obiyavleniya_prochey_tehniki)

            }
        }
        if (PostFilterDataObject.postFilterParams.profileCode.isNotEmpty()) {
            title = AvtoVseApplication.cx.resources
                .getString(R.string.a_obiyavleniya_polizovatelya)
        }
        return title
    }



    /**
     * Pops the back stack immediately and then finishes the host activity, returning true in every
     * case.
     */
    override fun onBackPressed(): Boolean {
        fragmentManager?.popBackStackImmediate()
        activity?.finish()
        return true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_post, container, false)
    }

    /**
     * clear() rather than dispose() lets the same composite accept new subscriptions if the view
     * is created again.
     */
    override fun onDestroyView() {
        disposables.clear()
        super.onDestroyView()
    }

    /**
     * Order matters here. initRVPosts must run before getPostData, because getPostData uses the
     * adapter and miniFilter that it creates, and the counts map is seeded first because the
     * adapter receives it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        /**
         * TOOLBAR
         */
        //toolbar
        toolbar_title.text = getTitleByCarType()

        //back btn
        toolbar_back_image.visibility = View.VISIBLE
        toolbar_back_image.setOnClickListener { onBackPressed() }
        /**
         * END TOOLBAR
         */

        postsCountsHashMap["0"] = 0
        // Keys are seeded as given with zero values; no other shown code in this fragment writes
        // to them.
        postsCountsHashMap["3"] = 0
        postsCountsHashMap["2"] = 0
        postsCountsHashMap["4"] = 0
        // Builds the adapter and miniFilter, which the request below depends on.
        initRVPosts()
        /**
         * FILTER
         */

        initDataFilter()
        /**
         * END FILTER
         */
        // Post Load
        getPostData(page)
    }

    /**
     * Appends to mFilterData rather than replacing it. An explicit filterData wins. Otherwise
     * MOTORBIKE, AUTOMOBILE and COMMERCIAL take the host activity's list, and any other carType
     * (OTHERS included) adds nothing. The cast throws if the host is not a BaseActivity.
     */
    private fun initDataFilter() {
        if (filterData != null) {
            mFilterData.addAll(filterData!!)
        } else {
            when (carType) {
                "MOTORBIKE" ->
                    mFilterData.addAll((activity as BaseActivity).getDataInfoFilterPost())
                "AUTOMOBILE" ->
                    mFilterData.addAll((activity as BaseActivity).getDataInfoFilterPost())
                "COMMERCIAL" -> mFilterData.addAll((activity as BaseActivity).getDataInfoFilterPost())
            }
        }
    }


    /**
     * Creates the layout manager, header row and adapter, wires every adapter callback to filter,
     * navigation or request code, and attaches the endless-scroll listener.
     */
    private fun initRVPosts() {
        val layoutManager =
            LinearLayoutManagerWithSmoothScroller(activity, RecyclerView.VERTICAL, false)

        recyclerViewFragmentPostList.layoutManager = layoutManager

        ////// First Item in the List ///////
        miniFilter = Post2(AvtoVseApplication.MINI_FILTER, null, null, null, 0)

        // The currency symbol and title come from preferences with built-in defaults; the !! only
        // holds because both defaults are non-null.
        val prefs = PreferenceHelper.defaultPrefs(requireActivity())
        val currencySymbol = prefs.getString(
            AvtoVseApplication.USER_CURRENCY_SYMBOL,
            "\u20b8"
        )!!
        val title = prefs.getString(
            AvtoVseApplication.USER_CURRENCY_TITLE,
            AvtoVseApplication.cx.getResources().getString(R.string.a_tenge)
        )!!

        adapter = PostListAdapter(
            requireActivity(), lists, false,
            null, postsCountsHashMap, currencySymbol, title
        )

        recyclerViewFragmentPostList.adapter = adapter

        // The size check skips clicks on positions already removed by a reload; the post, its
        // position and its type are passed to PostViewActivity.
        adapter.setOnPostClickListener { position, post_type ->
            if (lists.size > position) {
                BaseActivity.showLog("PostTypeClicked", post_type.toString())
                val intent = Intent(activity, PostViewActivity::class.java)
                intent.putExtra(BaseActivity.POSITION, position)
                intent.putExtra(BaseActivity.POST_LIST, lists[position].post)
                intent.putExtra(BaseActivity.POST_TYPE, post_type)
                startActivity(intent)
            }
        }

        // The order of sortData is the order of the choices shown. The closure receives the same
        // list, so it can map the picked index back to a Sort.
        adapter.setOnSortClickListener { position, post_type ->
            val sortData = listOf<Sort>(
                Sort.DATE_DESC, Sort.PRICE_ASC, Sort.PRICE_DESC,
                Sort.YEAR_DESC, Sort.YEAR_ASC, Sort.MILEAGE, Sort.PRICE_YEAR
            )

            val convertedSortData = sortData.map { sortTitle(it) }

            context?.selector(
                AvtoVseApplication.cx.resources.getString(R.string.a_sortirovati_po),
                convertedSortData,
                PostsFragmentInitRVPostsSortClosure(sortData, this)
            )
        }
        // Offers report and share for the tapped post; the closure handles the choice.
        adapter.setOnPostMoreClickListener { position, any ->
            val post = any as Post
            val actions = arrayListOf(
                getString(R.string.report),
                getString(R.string.share)
            )
            activity?.selector("", actions, PostsFragmentInitRVPostsActionsClosure(post, this))
        }
        // Opens post creation with type 1 and no carType extra.
        adapter.setOnAddBuyPostClickListener { _, _ ->
            val originItem = SNCreatePostActivity::class.java
            val intent = Intent(activity, originItem)
            intent.putExtra("type", 1)
            startActivity(intent)
        }

        // Replaces the shared filter from the history entry, redraws the header so it shows the
        // new criteria, then reloads page 1 and scrolls.
        adapter.setOnHistoryClickListener { _, any ->
            applyFilter(any as PostsSearchHistoryBtn)
            adapter.notifyItemChanged(0)
            makeSearch()
        }

        // Shows the history list as a dialog on the parent fragment manager and redraws the header
        // on dismiss. The !! throws if the fragment has no manager at that moment.
        adapter.setOnShowAllHistoryClickListener { position, _ ->
            val ft: FragmentTransaction? = fragmentManager?.beginTransaction()
                ?.addToBackStack("Filter")
            val searchHistoryFragment = SearchHistoryFragment()
            searchHistoryFragment.setOnDissmissListener { _, _ ->
                adapter.notifyItemChanged(0)
            }
            searchHistoryFragment.show(ft!!, "filter_fragment")
        }

        // Both branches open creation with type 3; the carType extra is added only when carType is
        // not AUTOMOBILE.
        adapter.setOnAddPostClickListener { position, post_type ->

            if (carType == "AUTOMOBILE") {
                val originItem = SNCreatePostActivity::class.java
                val intent = Intent(activity, originItem)
                intent.putExtra("type", 3)
                startActivity(intent)
            } else {
                val originItem = SNCreatePostActivity::class.java
                val intent = Intent(activity, originItem)
                intent.putExtra("type", 3)
                intent.putExtra("carType", carType)
                startActivity(intent)
            }
        }

        adapter.setOnAuctionOfferClickListener { position, any ->
            val post = any as Post

            PostViewFragment.leaveResponse(requireActivity(), post) {}
        }

        // post.canLike is passed as isFavorite, so a post that can still be liked is added and any
        // other post is removed.
        adapter.setOnAddFavouritePostClickListener { position, any ->
            val post = any as Post
            addToFavourite(post.canLike, post.code)
        }


        /////////////////////
        /// GETTING DATA ////
        /////////////////////
        adapter.setOnGetDataListener { position, any ->
            PostFilterDataObject.postFilterParams.postTypes=(any as PostFilterParams).postTypes
            // Same flag sequence as makeSearch, but with getPostData(1), which passes scroll =
            // false.
            firstTime = true
            getPostData(1)
            fromSearchButton = true
            canLoad = true
        }

        // Unlike the handler above, the whole shared filter is replaced by the adapter's object.
        adapter.setOnSearchClickListener { position, any ->
            PostFilterDataObject.postFilterParams = (any as PostFilterParams)
            makeSearch()
        }

        /////////////////////////
        /// CLICK ALL FILTER. ///
        /////////////////////////
        adapter.setOnClickAllFilterListener { position, any ->
            val ft: FragmentTransaction = childFragmentManager
                .beginTransaction()
                .addToBackStack("Filter")
            val filterFragment = FilterFragment2()
            val bundle = Bundle()
            bundle.putInt("type", 0)
            bundle.putString("carType", carType)
            bundle.putSerializable("filterData", mFilterData)
            filterFragment.arguments = bundle
            filterFragment.show(ft, "filter_fragment")
        }

        // Resets the field at the tapped chip position and searches again. Positions that
        // clearField does not know still trigger a search.
        adapter.setOnGetDataClearSelectedListener{ position, any ->
            clearField(position)
            makeSearch()

        }

        adapter.setOnGetDataSelectedListener{ position, any ->
            makeSearch()

        }

        /**
         * Infinite Scrolling
         */
        recyclerViewFragmentPostList.addOnScrollListener(
            PostsFragmentInitRVPostsScrollClosure(layoutManager, this)
        )
        /**
         * END Infinite Scrolling
         */
    }

    /**
     * Maps a chip position to one filter field and resets it to its "any" value, with id 0 or a
     * 0..0 range. Position 0 resets both brand and model, so a model never outlives its brand.
     * Positions outside 0..9 change nothing.
     */
    private fun clearField(position: Int){
        when(position){
            0-> {PostFilterDataObject.postFilterParams.brand = FilterParamValue(id = 0,
                title = AvtoVseApplication.cx.resources
                    .getString(R.string.a_vse_marki)
            )
                PostFilterDataObject.postFilterParams.model = FilterParamValue(id = 0,
                    title = AvtoVseApplication.cx.resources
                        .getString(R.string.a_vse_modeli)
                )}
            1-> PostFilterDataObject.postFilterParams.model = FilterParamValue(id = 0,
                title = AvtoVseApplication.cx.resources
                    .getString(R.string.a_vse_modeli)
            )
            2-> PostFilterDataObject.postFilterParams.year = FilterParamRangeValue(start = 0, end = 0, title =
            AvtoVseApplication.cx.resources
            .getString(R.string.a_ne_vazhno))
            3-> PostFilterDataObject.postFilterParams.city = FilterParamValue(id = 0,
                title = AvtoVseApplication.cx.resources
                    .getString(R.string.a_vse_goroda)
            )
            4-> PostFilterDataObject.postFilterParams.price = FilterParamRangeValue(start = 0, end = 0, title =
            AvtoVseApplication.cx.resources
            .getString(R.string.a_ne_vazhno))
            5-> PostFilterDataObject.postFilterParams.carState= FilterParamValue(id = 0,
                title = AvtoVseApplication.cx.resources
                    .getString(R.string.a_ne_vazhno)
            )
            6->  PostFilterDataObject.postFilterParams.gasolineType= FilterParamValue(id = 0,
                title = AvtoVseApplication.cx.resources
                    .getString(R.string.a_ne_vazhno)
            )
            7->  PostFilterDataObject.postFilterParams.transmissionType= FilterParamValue(id = 0,
                title = AvtoVseApplication.cx.resources
                    .getString(R.string.a_ne_vazhno)
            )
            8->  PostFilterDataObject.postFilterParams.wheelType =
                FilterParamValue(id = 0,
                title = AvtoVseApplication.cx.resources
                    .getString(R.string.a_ne_vazhno)
            )
            9->  PostFilterDataObject.postFilterParams.carBody =
                FilterParamValue(id = 0,
                title = AvtoVseApplication.cx.resources
                    .getString(R.string.a_ne_vazhno)
            )


            else ->{}
        }
    }


    /**
     * Starts a page-1 search that scrolls to the first result. The flags set after the call are
     * already in place when the response arrives, because the result is delivered later through
     * the main-thread scheduler.
     */
    private fun makeSearch() {
        firstTime = true
        getPostData(1, true)
        fromSearchButton = true
        canLoad = true
    }

    /**
     * Public entry used for the first load and later pages; it never scrolls.
     */
    fun getPostData(page: Int) {
        getPostData(page, false)
    }

    /**
     * Builds the request from the shared filter plus carType, page, perPage 10 and search true. On
     * success, page 1 replaces everything below the header, and later pages append after an
     * optional banner.
     */
    private fun getPostData(page: Int, scroll: Boolean) {

        val main = JSONObject()
        val params = JSONObject()
        main.put("command", "post_search")
        main.put("params", params)
        //filter
        fillFilterParams(params, PostFilterDataObject.postFilterParams)
        params.put("carType", carType)
        params.put("page", page)
        params.put("perPage", 10)
        params.put("search", true)
        ////// First Item in the List ///////
        if (page == 1 && lists.isEmpty()) {
            lists.add(miniFilter)
            adapter.notifyItemRangeInserted(0, 1)
        }
        val call: Observable<PostDataModel>
        call = AvtoVseApplication.getApi().getLastPostData(main.toString())
        // Runs on a new thread and is delivered on the main thread. The subscription is kept in
        // disposables so it is dropped with the view.
        disposables.add(call.subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ data ->
                if (data.status == null || data.status != 200) {
                    // A missing or non-200 status only shows a toast and returns, so `lists` and
                    // this.page stay as they were. The try covers requireActivity, which throws
                    // when the fragment is detached.
                    try {
                        BaseActivity.showToast(
                            requireActivity(),
                            MessageFormat.format(
                                AvtoVseApplication.cx.getResources()
                                    .getString(R.string.a_oshibka_resultmessage),
                                data.message
                            )
                        )
                    } catch (ignored: Exception) {
                    }
                    return@subscribe
                }
                //Обяз.
                this.page = page
                /////////////////////
                // Removing Old List
                /////////////////////
                if (page == 1) {
                    // Keeps only the header. With 21 rows, 20 rows starting at position 1 are
                    // reported removed.
                    val size = lists.size
                    if (size > 1) {
                        //mini-filter stays
                        lists.clear()
                        lists.add(miniFilter)
                        adapter.notifyItemRangeRemoved(1, size - 1)
                    }
                }
                firstTime = false
                var size: Int
                // An empty result adds one EMPTY_POST_LIST marker row at the end and scrolls to
                // it. On page 1 that row sits right after the header.
                if (data.posts!!.isEmpty()) {
                    size = lists.size
                    lists.add(
                        Post2(
                            AvtoVseApplication.EMPTY_POST_LIST, null, null,
                            null, 0
                        )
                    )
                    adapter.notifyItemRangeInserted(size, 1)
                    recyclerViewFragmentPostList.smoothScrollToPosition(size)
                } else {
                    // Later pages get a banner before their posts, and size is read after it, so
                    // the insert range covers only the new posts. Example: with 11 rows on page 2,
                    // the banner goes to 11 and 10 posts fill 12..21.
                    if (page > 1)
                        //appending banner
                        appendBanner()

                    size = lists.size
                    //append new posts
                    for (post in data.posts!!) {
                        // post?.type!! throws on a null entry or a null type, which sends the
                        // exception to the error handler.
                        val post2 = Post2(
                            post?.type!!, post, null, null, 0
                        )
                        lists.add(post2)
                    }
                    // totalCount must be present whenever posts are non-empty, or the !! throws.
                    totalPostCount = data.totalCount!!

                    adapter.notifyItemRangeInserted(size, data.posts!!.size)
                    // isLoading is cleared only on this non-empty path.
                    isLoading = false

                    if (page == 1)
                        updatePostCounts(data)


                    // Only a page-1 request from makeSearch scrolls to position 1, the first row
                    // under the header. Failures, such as a detached view, are ignored.
                    if(page==1&&scroll)
                    try {
                        recyclerViewFragmentPostList.smoothScrollToPosition(1)
                    }catch (e:Exception){}
                }
                Log.i("Result Success", data.toString())
            }) { error ->
                try {
                    error.message?.let {
                        BaseActivity.showToast(
                            requireActivity(),
                            MessageFormat.format(
                                AvtoVseApplication.cx.getResources()
                                    .getString(R.string.a_oshibka_errormessage),
                                error.message
                            )
                        )
                    }
                } catch (ignored: Exception) {
                }
            })
    }

    /**
     * Copies totalPostCount into the header and redraws row 0 only when the value changed, which
     * avoids redundant rebinds.
     */
    private fun updatePostCounts(result: PostDataModel) {
        if (miniFilter.totalCount != totalPostCount) {
            miniFilter.totalCount = totalPostCount
            adapter.notifyItemChanged(0)
        }
    }

    /**
     * Asks for one post per page with the current filter and page, just to read totalCount into
     * miniFilter.postCount and redraw the header. A null body or null count throws inside the
     * success handler.
     */
    private fun getCountPost() {
        val main = JSONObject()
        val params = JSONObject()
        main.put("command", "post_search")
        main.put("params", params)
        //filter
        fillFilterParams(params, PostFilterDataObject.postFilterParams)
        params.put("carType", carType)
        params.put("page", page)
        params.put("perPage", 1)
        params.put("search", true)
        val call: Observable<PostDataModel>
        call = AvtoVseApplication.getApi().getLastPostData(main.toString())
        call.subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { data: PostDataModel? ->
                    miniFilter.postCount = data!!.totalCount!!
                    adapter.notifyItemChanged(0)
                }
            ) { error: Throwable? -> }
    }

    /**
     * Opens PostListActivity for the given post type with "recommended" as carCode.
     */
    private fun showPostList(typePost: Int) {
        val intent = Intent(activity, PostListActivity::class.java)
        intent.putExtra("postType", typePost)
        intent.putExtra("carCode", "recommended")
        startActivity(intent)
    }

    /**
     * Groups digits by the default locale and appends the count suffix string. In an English
     * locale, 12345 becomes "12,345" followed by the suffix.
     */
    private fun formatCountText(count: Int): String {
        val formatter = NumberFormat.getInstance()
        return formatter.format(count) + AvtoVseApplication.cx
            .getResources().getString(R.string.a__obiyavleniy)
    }

    override fun onClick(view: View?) {}

    companion object {
        /**
         * Maps each Sort to its display string. DATE_ASC has a title even though the sort dialog
         * does not offer it, and any other value gives an empty string.
         */
        fun sortTitle(sort: Sort): String {
            return when (sort) {
                Sort.DATE_ASC -> AvtoVseApplication.cx.resources.getString(R.string.a_data_podachi_snachala_starye)
                Sort.DATE_DESC -> AvtoVseApplication.cx.resources.getString(R.string.a_data_podachi_snachala_novye)
                Sort.PRICE_ASC -> AvtoVseApplication.cx.resources.getString(R.string.a_tsena_snachala_deshevle)
                Sort.PRICE_DESC -> AvtoVseApplication.cx.resources.getString(R.string.a_tsena_snachala_dorozhe)
                Sort.YEAR_ASC -> AvtoVseApplication.cx.resources.getString(R.string.a_god_avto_snachala_starye)
                Sort.YEAR_DESC -> AvtoVseApplication.cx.resources.getString(R.string.a_god_avto_snachala_svezhie)
                Sort.MILEAGE -> AvtoVseApplication.cx.resources.getString(R.string.a_probeg_pokazyvati_namenishiy)
                Sort.PRICE_YEAR -> AvtoVseApplication.cx.resources.getString(R.string.a_god_svezhee_tsena_deshevle)
                else -> ""
            }
        }

        /**
         * Resets the shared filter to a fresh PostFilterParams, then copies the set fields from
         * the history entry. When historyData is null the filter stays at those defaults. A null
         * data field throws on the !!.
         */
        fun applyFilter(_list: PostsSearchHistoryBtn) {
            PostFilterDataObject.postFilterParams = PostFilterParams()
            if (_list.data!!.historyData != null) {
                //=filter
                val historyData = _list.data!!.historyData!!
                //carBody
                if (historyData.carBodyObject.identifier > 0) {
                    PostFilterDataObject.postFilterParams.carBody.id =
                        historyData.carBodyObject.identifier
                    PostFilterDataObject.postFilterParams.carBody.title =
                        historyData.carBodyObject.title
                }
                //wheelType
                if (historyData.wheelTypeObject.identifier > 0) {
                    PostFilterDataObject.postFilterParams.wheelType.id =
                        historyData.wheelTypeObject.identifier
                    PostFilterDataObject.postFilterParams.wheelType.title =
                        historyData.wheelTypeObject.title
                }
                //transmissionType
                if (historyData.transmissionTypeObject.identifier > 0) {
                    PostFilterDataObject.postFilterParams.transmissionType.id =
                        historyData.transmissionTypeObject.identifier
                    PostFilterDataObject.postFilterParams.transmissionType.title =
                        historyData.transmissionTypeObject.title
                }
                //gasolineType
                if (historyData.gasolineTypeObject.identifier > 0) {
                    PostFilterDataObject.postFilterParams.gasolineType.id =
                        historyData.gasolineTypeObject.identifier
                    PostFilterDataObject.postFilterParams.gasolineType.title =
                        historyData.gasolineTypeObject.title
                }
                //carState
                if (historyData.carStateObject.identifier > 0) {
                    PostFilterDataObject.postFilterParams.carState.id =
                        historyData.carStateObject.identifier
                    PostFilterDataObject.postFilterParams.carState.title =
                        historyData.carStateObject.title
                }
                //price
                if (historyData.price_start > 0 || historyData.price_end > 0) {
                    val start = historyData.price_start
                    val end = historyData.price_end
                    var title = ""
                    if (start > 0) {
                        PostFilterDataObject.postFilterParams.price.start = start
                        title = "$start-"
                    }
                    if (end > 0) {
                        PostFilterDataObject.postFilterParams.price.end = end
                        title += end.toString()
                    }
                    PostFilterDataObject.postFilterParams.price.title = title
                }
                //year
                if (historyData.year_start > 0 || historyData.year_end > 0) {
                    val start = historyData.year_start
                    val end = historyData.year_end
                    var title = ""
                    if (start > 0) {
                        PostFilterDataObject.postFilterParams.year.start = start
                        title = "$start-"
                    }
                    if (end > 0) {
                        PostFilterDataObject.postFilterParams.year.end = end
                        title += end.toString()
                    }
                    PostFilterDataObject.postFilterParams.year.title = title
                }
                //volume
                if (historyData.volume_start > 0.0f || historyData.volume_end > 0.0f) {
                    val start = historyData.volume_start
                    val end = historyData.volume_end
                    var title = ""
                    if (start > 0) {
                        PostFilterDataObject.postFilterParams.volume.start = start
                        title = "$start-"
                    }
                    if (end > 0) {
                        PostFilterDataObject.postFilterParams.volume.end = end
                        title += end.toString()
                    }
                    PostFilterDataObject.postFilterParams.volume.title = title
                }

                // One BMGInfo per brand, holding its chosen models and generations;
                // fillFilterParams later sends the most specific level of each.
                val filterParams: MutableList<BMGInfo> = mutableListOf<BMGInfo>()
                //brands
                if (historyData.brandObjects != null && historyData.brandObjects!!.isNotEmpty()) {
                    for (brand in historyData.brandObjects!!) {
                        val item = BMGInfo()
                        item.brand.id = brand.identifier
                        item.brand.title = brand.title
                        filterParams.add(item)
                    }
                }

                //models
                if (historyData.modelObjects != null && historyData.modelObjects!!.isNotEmpty()) {
                    // Groups models under their brand id. Models A1 and A2 of brand 5 and B1 of
                    // brand 7 give two entries: brand 5 with ids [A1, A2] and title "A1, A2", and
                    // brand 7 with "B1".
                    val models = mutableListOf<BMGInfo>()
                    for (model in historyData.modelObjects!!) {
                        var item = models.filter { i -> i.brand.id == model.brand.identifier }
                            .toList()
                        var brand: BMGInfo
                        var newBrand = false
                        if (item.isEmpty()) {
                            brand = BMGInfo()
                            brand.brand.id = model.brand.identifier
                            brand.brand.title = model.brand.title
                            newBrand = true
                        } else {
                            brand = item.first()
                        }
                        var separator =
                            if (brand.models.ids.isEmpty()) "" else ", "
                        // The first model wipes the title so it is replaced rather than appended
                        // to; later models are joined with ", ".
                        if (brand.models.ids.isEmpty())
                            brand.models.title = ""
                        brand.models.ids.add(model.identifier)
                        brand.models.values.add(model)
                        brand.models.title += (separator + model.title)
                        // Only a freshly created entry is added; an existing one was changed in
                        // place through the reference returned by filter.
                        if (newBrand)
                            models.add(brand)
                    }
                    filterParams.addAll(models)
                }


                //generations
                if (historyData.carGenerationObjects != null && historyData.carGenerationObjects!!.isNotEmpty()) {
                    // Groups generations under their brand id in the same way as models, also
                    // recording the generation's model on the brand entry.
                    val generationsParams = mutableListOf<BMGInfo>()
                    for (generation in historyData.carGenerationObjects!!) {
                        var item = generationsParams.filter { i ->
                            i.brand.id == generation.model.brand.identifier
                        }.toList()
                        var brand: BMGInfo
                        var newBrand = false
                        if (item.isEmpty()) {
                            brand = BMGInfo()
                            brand.brand.id = generation.model.brand.identifier
                            brand.brand.title = generation.model.brand.title
                            newBrand = true
                        } else {
                            brand = item.first()
                        }
                        val values = brand.models.values
                        val modelItem = values.filter { it.id == generation.model.identifier }
                            .toList()
                        if (item.isEmpty()) {
                            val separator =
                                if (brand.models.ids.isEmpty()) "" else ", "
                            if (brand.models.ids.isEmpty())
                                brand.models.title = ""
                            brand.models.ids.add(generation.model.identifier)
                            brand.models.values.add(
                                Lists(
                                    generation.model.identifier,
                                    generation.model.title
                                )
                            )
                            brand.models.title += (separator + generation.model.title)
                        }
                        val separator =
                            if (brand.generations.ids.isEmpty()) "" else ", "
                        // Generation titles are built like model titles: the first one replaces
                        // the title and later ones are joined with ", ".
                        if (brand.generations.ids.isEmpty())
                            brand.generations.title = ""
                        brand.generations.ids.add(generation.identifier)
                        brand.generations.values.add(generation)
                        brand.generations.title += (separator + generation.title)

                        if (newBrand)
                            generationsParams.add(brand)
                    }
                    filterParams.addAll(generationsParams)
                }
                // Guarantees bmgInfos is never empty. The placeholder's brand id is not positive,
                // so fillFilterParams sends nothing for it.
                if (filterParams.isEmpty()) filterParams.add(BMGInfo())
                PostFilterDataObject.postFilterParams.bmgInfos = ArrayList(filterParams)
            }
        }

        /**
         * Writes only the criteria that are set into the request params, treating 0 as "not set".
         * "types" is always written, possibly as an empty array.
         */
        fun fillFilterParams(jsonParams: JSONObject, filterParams: PostFilterParams) {
            //brand model generation
            if (filterParams.bmgInfos != null && filterParams.bmgInfos!!.isNotEmpty()) {
                val brandsIds = mutableListOf<Int>()
                val modelsIds = mutableListOf<Int>()
                val generationsIds = mutableListOf<Int>()
                // Each BMGInfo with a positive brand id adds ids at one level only: the brand when
                // it has no models, its models when it has no generations, and its generations
                // otherwise. Brand 5 with models [11, 12] and no generations adds 11 and 12 to
                // "models" only.
                for (bmgInfo in filterParams.bmgInfos!!) {
                    if (bmgInfo.brand.id > 0) {
                        if (bmgInfo.models.ids == null || bmgInfo.models.ids.isEmpty()) {
                            brandsIds.add(bmgInfo.brand.id)
                        } else {
                            if (bmgInfo.generations.ids == null || bmgInfo.generations.ids.isEmpty()) {
                                modelsIds.addAll(bmgInfo.models.ids)
                            } else {
                                generationsIds.addAll(bmgInfo.generations.ids)
                            }
                        }
                    }

                }
                // Arrays are added only when non-empty, so an unfiltered search carries no brands,
                // models or carGenerations keys.
                if (brandsIds.isNotEmpty())
                    jsonParams.putOpt("brands", JSONArray(brandsIds))
                if (modelsIds.isNotEmpty())
                    jsonParams.putOpt("models", JSONArray(modelsIds))
                if (generationsIds.isNotEmpty())
                    jsonParams.putOpt("carGenerations", JSONArray(generationsIds))
            }


            //year
            if (filterParams.year.start != 0)
                jsonParams.put("year_start", filterParams.year.start)
            if (filterParams.year.end != 0)
                jsonParams.put("year_end", filterParams.year.end)
            //city
            if (filterParams.city.id != 0)
                jsonParams.put("city_id", filterParams.city.id)
            //price
            if (filterParams.price.start != 0)
                jsonParams.put("price_start", filterParams.price.start)
            if (filterParams.price.end != 0)
                jsonParams.put("price_end", filterParams.price.end)

            //volume
            if (filterParams.volume.start != 0.0f)
                jsonParams.put("volume_start", filterParams.volume.start)
            if (filterParams.volume.end != 0.0f)
                jsonParams.put("volume_end", filterParams.volume.end)

            //carState
            if (filterParams.carState.id != 0)
                jsonParams.put("carState_id", filterParams.carState.id)

            //gasolineType
            if (filterParams.gasolineType.id != 0)
                jsonParams.put("gasolineType_id", filterParams.gasolineType.id)

            //transmissionType
            if (filterParams.transmissionType.id != 0)
                jsonParams.put("transmissionType_id", filterParams.transmissionType.id)

            //wheelType
            if (filterParams.wheelType.id != 0)
                jsonParams.put("wheelType_id", filterParams.wheelType.id)

            //carBody
            if (filterParams.carBody.id != 0)
                jsonParams.put("carBody_id", filterParams.carBody.id)

            // An empty profileCode sends no key. getTitleByCarType reads the same field for the
            // toolbar title.
            if (filterParams.profileCode.isNotEmpty())
            jsonParams.put("profileCode", filterParams.profileCode)

            //type
            val sale_array = JSONArray()
            filterParams.postTypes.forEach { sale_array.put(it) }
            jsonParams.put("types", sale_array)

            // sortBy is taken from the shared PostFilterDataObject filter, as the string form of
            // its sort value.
            val convertedSortTitle = PostFilterDataObject.postFilterParams.sort.toString()
            jsonParams.put("sortBy", convertedSortTitle)
        }
    }

    /**
     * Adds the type when checked and removes it when unchecked. The contains checks keep the list
     * free of duplicates, and the calls do nothing when the type is already in the wanted state.
     */
    fun triggerPostTypes(isChecked: Boolean, post_type: Int) {
        if(isChecked){
            if(!PostFilterDataObject.postFilterParams.postTypes.contains(post_type))
            PostFilterDataObject.postFilterParams.postTypes.add(post_type)
        }
        else{
            if(PostFilterDataObject.postFilterParams.postTypes.contains(post_type))
                PostFilterDataObject.postFilterParams.postTypes.remove(post_type)
        }
    }
}
