/*
 * Shows a paged, sortable and filterable list of posts with promotional banners mixed in, acting
 * as the view side of a PostListPresenter. Every reload follows one pattern: clear lists, clear
 * the recycled view pool, notify the adapter, then call mPresenter.getData with postType, a page
 * number, optional filter JSON, carCode and the chosen sort. The presenter answers through
 * onLoadData, onLoadBanner, onLoading and onError. State shared by every request path (postType,
 * isFilter, dataFilterParams, the sort fields and searchOrder) lives in fields, so paging,
 * swipe-refresh and sort changes repeat whatever filter was last applied.
 */
package smf.kupiavto.mvp.post.list

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner

import androidx.recyclerview.widget.LinearLayoutManager

import kotlinx.android.synthetic.main.activity_post_list.*

import org.json.JSONObject

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.activity.CreatePerformActivity
import smf.kupiavto.activity.IWantActivity
import smf.kupiavto.activity.auto_club.AvtoClubActivity
import smf.kupiavto.activity.penalty.CheckPenaltyActivity
import smf.kupiavto.activity.views.PostViewActivity
import smf.kupiavto.activity.views.WebViewActivity
import smf.kupiavto.adapter.PostListAdapter
import smf.kupiavto.helpers.Config
import smf.kupiavto.helpers.EndlessRecyclerViewScrollListener
import smf.kupiavto.interfaces.OnFilterChangedListener
import smf.kupiavto.model.DataInfoModel
import smf.kupiavto.model.Notification
import smf.kupiavto.model.N_TYPE_CREATE_PERFORMER_REQUEST
import smf.kupiavto.model.N_TYPE_SERVICE_COMPANY
import smf.kupiavto.model.N_TYPE_VIEW_PENALTY
import smf.kupiavto.model.N_TYPE_VIEW_POST
import smf.kupiavto.model.N_TYPE_WEBVIEW
import smf.kupiavto.model.Post
import smf.kupiavto.model.Post2
import smf.kupiavto.model.PostSortModel
import smf.kupiavto.mvp.post.filter.FilterFragment

@Suppress("DEPRECATED")
class PostListActivityOld : BaseActivity(), AdapterView.OnItemSelectedListener, OnFilterChangedListener,
    PostListContract.PostListView {
    /**
     * Built in onViewReady around the same lists instance, so changes to lists reach it only
     * through notifyDataSetChanged.
     */
    private lateinit var adapter: PostListAdapter
    /**
     * While false, each onLoadData asks the presenter for banners again; once true, the cached
     * loadedBannerList is reused instead.
     */
    var bannersIsLoaded = false
    private lateinit var mPresenter: PostListPresenter
    /**
     * Index into listPostTypes; the post-type spinner position is stored here directly, so the
     * array order defines the type numbers sent to the presenter.
     */
    private var postType = 0
    private var scrollListener: EndlessRecyclerViewScrollListener? = null
    /**
     * Passed through to getData; every sort change, filter result and load-more sets it to true.
     */
    var searchOrder = false
    private var spinner: Spinner? = null
    /**
     * Total reported by the last onLoadData; onLoadMore derives the page count from it.
     */
    var totalPostCount = 0
    /**
     * Mixed list of posts and banner rows; positions in it, banners included, are what the click
     * listener receives.
     */
    private var lists = ArrayList<Post2>()
    private val listBanner = ArrayList<Notification>()
    /**
     * Optional car code from the launching intent, sent with every request; empty when absent or
     * null.
     */
    private var carCode: String = ""
    /**
     * Filter selections returned by FilterFragment, handed back to it on reopen so previous
     * choices are restored.
     */
    private var mFilterData = ArrayList<DataInfoModel>()
    /**
     * Read through the application context at construction, so the labels resolve before the
     * activity itself is created.
     */
    private var listPostTypes = arrayOf(
        AvtoVseApplication.cx.resources.getString(R.string.onboarding_auction),
        AvtoVseApplication.cx.resources.getString(R.string.onboarding_buy),
        AvtoVseApplication.cx.resources.getString(R.string.onboarding_obmen),
        AvtoVseApplication.cx.resources.getString(R.string.onboarding_prodam),
        AvtoVseApplication.cx.resources.getString(R.string.a_novoe_avto)
    )
    /**
     * Wire value from arrayOrderBy: "date", "price" or "year".
     */
    var selectedOrderBy = "date"
    /**
     * Wire value from arrayOrderDir: "d" or "a".
     */
    var selectedOrderDir = "d"
    /**
     * When true, every reload path sends dataFilterParams instead of null.
     */
    private var isFilter = false
    /**
     * Serialized filter JSON kept for reuse by paging, sorting and refresh.
     */
    private var dataFilterParams: String? = null
    /**
     * Size of lists before the latest page was appended; onLoadBanner only places banners from
     * this index onward.
     */
    var lastListPostSize = 0
    var loadedBannerList: List<Notification>? = null

    /**
     * Restarts the list from page 1 if the network is up, keeping any active filter; otherwise
     * switches to the no-connection panel.
     */
    private fun checkInternet() {
        if (!Config.newInstance(this).isNetworkAvailable(this)) {
            noInternetConnection()
        } else {
            swipeRefreshLayoutPostList.isRefreshing = true
            recyclerViewPostList.visibility = View.VISIBLE
            linearLayoutNoInternetConnection.visibility = View.GONE

            lists.clear()
            recyclerViewPostList.recycledViewPool.clear()
            adapter.notifyDataSetChanged()
            if (!isFilter) mPresenter.getData(
                postType,
                1,
                null,
                carCode,
                selectedOrderBy,
                selectedOrderDir,
                searchOrder
            ) else mPresenter.getData(
                postType,
                1,
                dataFilterParams,
                carCode,
                selectedOrderBy,
                selectedOrderDir,
                searchOrder
            )
        }
    }

    /**
     * Marks filtering as active and reloads page 1 with the filter. The JSON gains "type" and
     * "search" keys before being turned into a string, and that string is cached for later pages.
     */
    private fun getResultFilter(filterPostType: Int, dataParams: JSONObject?) {
        if (dataParams != null) dataParams.put("type", filterPostType)
        if (dataParams != null) dataParams.put("search", true)
        isFilter = true
        postType = filterPostType
        dataFilterParams = dataParams.toString()
        showLog("-------Params", dataParams.toString())
        lists.clear()
        recyclerViewPostList.recycledViewPool.clear()
        adapter.notifyDataSetChanged()
        mPresenter.getData(
            postType,
            1,
            dataFilterParams,
            carCode,
            selectedOrderBy,
            selectedOrderDir,
            searchOrder
        )
    }

    /**
     * The retry button calls checkInternet again, so a reload happens only once the network is
     * back.
     */
    private fun noInternetConnection() {
        swipeRefreshLayoutPostList.isRefreshing = false
        recyclerViewPostList.visibility = View.GONE
        linearLayoutNoInternetConnection.visibility = View.VISIBLE
        refreshInternet.setOnClickListener { checkInternet() }
    }

    /**
     * Opens FilterFragment as a dialog on the back stack, passing the current post type and the
     * previous filter data; results come back through onFilterChanged.
     */
    private fun showFilter() {
        val filterFragment = supportFragmentManager.beginTransaction()
            .addToBackStack("Filter")
        val dialogFilter = FilterFragment()
        val bundle = Bundle()
        bundle.putInt("type", postType)
        bundle.putSerializable("filterData", mFilterData)
        dialogFilter.arguments = bundle
        dialogFilter.show(filterFragment, "filter_fragment")
    }

    /**
     * Fills the post-type spinner and selects postType from the intent. onItemSelected is already
     * attached and reacts to that selection, which is what triggers the first data load.
     */
    private fun spinnerSelector() {
        val adapter = ArrayAdapter(this, R.layout.spinner_item, listPostTypes)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinner?.adapter = adapter
        spinner?.setSelection(postType)
    }

    /**
     * Sets up the sort-field spinner, whose labels match arrayOrderBy by index. Any selection
     * resets the list and reloads page 1 with the new field.
     */
    private fun spinnerSorterOrderBy() {

        val listForSort = arrayOf(
            AvtoVseApplication.cx.resources.getString(R.string.a_sortirovka_po_date),
            AvtoVseApplication.cx.resources.getString(R.string.a_sortirovka_po_tsene),
            AvtoVseApplication.cx.resources.getString(R.string.a_sortirovka_po_godu)
        )
        val arrayOrderBy = ArrayList<PostSortModel>()
        arrayOrderBy.add(PostSortModel("Date", "orderBy", "date"))
        arrayOrderBy.add(PostSortModel("Price", "orderBy", "price"))
        arrayOrderBy.add(PostSortModel("Year", "orderBy", "year"))
        // Creating adapter for spinner
        val dataAdapter = ArrayAdapter(this@PostListActivityOld, R.layout.sort_spinner_item, listForSort)
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinnerSortPostOrderBy?.adapter = dataAdapter
        // Passing false only skips the animation; a spinner can still report its initial selection
        // once laid out.
        spinnerSortPostOrderBy?.setSelection(0, false)
        spinnerSortPostOrderBy?.onItemSelectedListener = object: AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // Position maps by index, e.g. position 1 gives "price".
                selectedOrderBy = arrayOrderBy[position].value as String
                searchOrder = true
                lists.clear()
                recyclerViewPostList.recycledViewPool.clear()
                adapter.notifyDataSetChanged()
                if (!isFilter) mPresenter.getData(
                    postType,
                    1,
                    null,
                    carCode,
                    selectedOrderBy,
                    selectedOrderDir,
                    searchOrder
                ) else mPresenter.getData(
                    postType,
                    1,
                    dataFilterParams,
                    carCode,
                    selectedOrderBy,
                    selectedOrderDir,
                    searchOrder
                )
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }

    }

    /**
     * Same pattern as the sort-field spinner but for direction: position 0 sends "d", position 1
     * sends "a".
     */
    private fun spinnerSorterOrderDir() {

        val listForSort = arrayOf(
            AvtoVseApplication.cx.resources.getString(R.string.a_po_ubyvaniyu),
            AvtoVseApplication.cx.resources.getString(R.string.a_po_vozrastaniyu)
        )
        val arrayOrderDir = ArrayList<PostSortModel>()
        arrayOrderDir.add(PostSortModel("Descending", "orderDir", "d"))
        arrayOrderDir.add(PostSortModel("Ascending", "orderDir", "a"))

        // Creating adapter for spinner
        val dataAdapter = ArrayAdapter(this, R.layout.sort_spinner_item, listForSort)
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinnerSortPostOrderDir?.adapter = dataAdapter
        spinnerSortPostOrderDir?.setSelection(0, false)
        spinnerSortPostOrderDir?.onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    selectedOrderDir = arrayOrderDir[position].value as String
                    searchOrder = true
                    lists.clear()
                    recyclerViewPostList.recycledViewPool.clear()
                    adapter.notifyDataSetChanged()
                    Log.d("TAG", "spinnerDir")
                    if (!isFilter) mPresenter.getData(
                        postType,
                        1,
                        null,
                        carCode,
                        selectedOrderBy,
                        selectedOrderDir,
                        searchOrder
                    ) else mPresenter.getData(
                        postType,
                        1,
                        dataFilterParams,
                        carCode,
                        selectedOrderBy,
                        selectedOrderDir,
                        searchOrder
                    )
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                }
            }
    }

    override fun getContentView(): Int {
        return R.layout.activity_post_list
    }

    /**
     * The presenter is detached before the activity is torn down.
     */
    override fun onDestroy() {
        mPresenter.detach()
        super.onDestroy()
    }

    /**
     * Keeps whatever rows are already loaded; it only swaps to the no-connection panel when the
     * network is down, and stops the refresh spinner in every case.
     */
    override fun onError(message: String) {
        recyclerViewPostList.recycledViewPool.clear()
        adapter.notifyDataSetChanged()
        if (!Config.newInstance(this).isNetworkAvailable(this)) {
            noInternetConnection()
        }
        swipeRefreshLayoutPostList.isRefreshing = false
    }

    /**
     * Callback from FilterFragment: stores its selections for the next showFilter, then applies
     * the filter.
     */
    override fun onFilterChanged(dataParams: JSONObject?, filterPostType: Int, listData: ArrayList<DataInfoModel>) {
        mFilterData = listData
        searchOrder = true
        getResultFilter(filterPostType, dataParams)
    }

    /**
     * Changing the post type drops any active filter and its saved selections, then reloads page 1
     * for the new type.
     */
    override fun onItemSelected(
        parent: AdapterView<*>?,
        view: View?,
        position: Int,
        id: Long
    ) {
        showLog("--------SpinnerItemSelected", "Aha")
        isFilter = false
        mFilterData = ArrayList()
        postType = position
        checkInternet()
    }

    /**
     * Inserts a banner at every index divisible by 6 within the newly appended range, cycling
     * through bannerList from its start on each call. The loop bound is fixed when the loop
     * starts, so inserts do not extend it. Example: first page, lastListPostSize 0, 10 posts:
     * banners go in at index 0 and at index 6, giving 12 rows.
     */
    override fun onLoadBanner(bannerList: List<Notification>) {
        loadedBannerList = bannerList
        val bannerSize = bannerList.size
        Log.i("BANNER LOADER", "i starts $lastListPostSize")
        // Nothing is inserted when no new rows arrived or the banner list is empty.
        if (lastListPostSize < lists.size && bannerSize > 0) {
            var j = 0
            for (i in lastListPostSize until lists.size) {
                if (i % 6 == 0) {
                    Log.i("BANNER LOADER", "Every 3 position $i")
                    if (j >= bannerSize) j = 0
                    Log.i("BANNER LOADER", "Banner position is $j")
                    lists.add(i, Post2(AvtoVseApplication.BANNER, null, bannerList[j], null, 0))
                    recyclerViewPostList.recycledViewPool.clear()
                    adapter.notifyDataSetChanged()
                    j += 1
                }
            }
        }
    }

    /**
     * Appends a page of posts, then places banners over just the new range. lastListPostSize is
     * captured before the append so onLoadBanner knows where that range starts.
     */
    override fun onLoadData(posts: List<Post>, totalCount: Int) {
        Log.i("BANNER LOADER", "OnLoadData")
        lastListPostSize = lists.size
        val newList = ArrayList<Post2>()
        for (post2 in lists) newList.add(post2)
        for (i in posts.indices) newList.add(Post2(posts[i].type, posts[i], null, null, 0))
        lists.clear()
        lists.addAll(newList)
        recyclerViewPostList.recycledViewPool.clear()
        adapter.notifyDataSetChanged()
        // Either fetches banners, whose reply arrives in onLoadBanner, or reapplies the cached
        // ones right away.
        if (!bannersIsLoaded) mPresenter.getBanners()
        else if (loadedBannerList != null && loadedBannerList!!.isNotEmpty()) onLoadBanner(loadedBannerList!!)
        // Stored after the banner step; onLoadMore reads it on the next scroll.
        totalPostCount = totalCount
    }

    override fun onLoading(isDone: Boolean) {
        swipeRefreshLayoutPostList.isRefreshing = !isDone
    }

    /**
     * Type 0 logs at debug level and type 1 at error level; any other type is ignored.
     */
    override fun onLog(type: Int, tag: String, message: String) {
        if (type == 0) Log.d(tag, message)
        if (type == 1) Log.e(tag, message)
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }

    /**
     * Returns true for every item; only the home button has an effect.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) finish()
        return true
    }

    /**
     * Wires the presenter, spinners, adapter, click handlers, endless scrolling and swipe-refresh.
     * No data is requested directly here; the first load comes from the post-type spinner's
     * selection callback.
     */
    override fun onViewReady(savedInstanceState: Bundle?, intent: Intent?) {
        mPresenter = PostListPresenter()
        mPresenter.attachView(this)
        postType = getIntent().getIntExtra("postType", 0)
        // An extra that is present but null leaves carCode as an empty string.
        if (getIntent().hasExtra("carCode")) carCode =
            if (getIntent().getStringExtra("carCode") != null) getIntent().getStringExtra("carCode")!! else ""
        spinner = findViewById(R.id.spinnerPostType)
        spinner!!.onItemSelectedListener = this
        spinnerSelector()
        spinnerSorterOrderBy()
        spinnerSorterOrderDir()
        val mlayoutManager = LinearLayoutManager(this)
        recyclerViewPostList.layoutManager = mlayoutManager
        adapter = PostListAdapter(this, lists, false, listBanner, null, symbolCurrency, titleCurrency)
        recyclerViewPostList.adapter = adapter
        // Opens the post at the tapped position; the position indexes lists, banners included.
        adapter.setOnPostClickListener(PostListAdapter.OnPostClickListener { position, newPostType ->
            showLog("PostTypeClicked", newPostType.toString())
            val intent = Intent(this, PostViewActivity::class.java)
            intent.putExtra(POSITION, position)
            intent.putExtra(POST_LIST, lists[position].post)
            intent.putExtra(POST_TYPE, newPostType)
            startActivity(intent)
        })
        // Sends the user to a screen chosen by the banner's notification type; types not listed in
        // the when do nothing.
        adapter.setOnBannerClickListener { position, item ->
            val notification = item as Notification
            showLog("*******BannerType", notification.type)
            when (notification.type) {
                N_TYPE_WEBVIEW -> {
                    val webIntent = Intent(this, WebViewActivity::class.java)
                    webIntent.putExtra("type", "url")
                    webIntent.putExtra("url", notification.actionUrl)
                    startActivity(webIntent)
                }
                N_TYPE_VIEW_POST -> {
                    val postIntent = Intent(
                        this,
                        PostViewActivity::class.java
                    )
                    postIntent.putExtra("type", "notification")
                    postIntent.putExtra("notification", true)
                    postIntent.putExtra("code", notification.post.code)
                    startActivity(postIntent)
                }
                N_TYPE_VIEW_PENALTY -> {
                    val penaltyIntent = Intent(
                        this,
                        CheckPenaltyActivity::class.java
                    )
                    penaltyIntent.putExtra("from", "notification")
                    penaltyIntent.putExtra("fragment", "garage")
                    penaltyIntent.putExtra("grnz", notification.grnz)
                    penaltyIntent.putExtra("tp", notification.tp)
                    startActivity(penaltyIntent)
                }
                N_TYPE_CREATE_PERFORMER_REQUEST -> {
                    val addServiceActivityIntent = Intent(this, CreatePerformActivity::class.java)
                    addServiceActivityIntent.putExtra("typeService", "strahovka")
                    addServiceActivityIntent.putExtra("type", notification.requestType)
                    addServiceActivityIntent.putExtra("categoryId", notification.categoryId)
                    addServiceActivityIntent.putExtra("serviceType", "services")
                    addServiceActivityIntent.putExtra("title", getString(R.string.add_service))
                    startActivity(addServiceActivityIntent)
                }
                N_TYPE_SERVICE_COMPANY -> {
                    val intent = Intent(this, AvtoClubActivity::class.java)
                    intent.putExtra("object", notification.clubCompany)
                    startActivity(intent)
                }
            }
        }
        // Maps the listener's page to a server page. correctPage is totalPostCount/10 rounded up,
        // and the next page wraps modulo that count. Example: 25 posts gives 3 pages; page 1
        // requests 2, page 2 gives 0 which becomes 3, and page 3 wraps to 1.
        scrollListener = object : EndlessRecyclerViewScrollListener(mlayoutManager) {
            override fun onLoadMore(page: Int) {
                var correctPage = totalPostCount / 10
                if (totalPostCount % 10 != 0) correctPage += 1
                // With no posts there are no pages, so nothing is requested and the modulo never
                // divides by zero.
                if (correctPage == 0) return
                var page = page
                page = (page + 1) % correctPage
                if (page == 0) page = correctPage
                searchOrder = true
                // Pages are only requested once at least 10 rows are present.
                if (lists.size > 9) {
                    if (!isFilter) mPresenter.getData(
                        postType,
                        page,
                        null,
                        carCode,
                        selectedOrderBy,
                        selectedOrderDir,
                        searchOrder
                    ) else mPresenter.getData(
                        postType,
                        page,
                        dataFilterParams,
                        carCode,
                        selectedOrderBy,
                        selectedOrderDir,
                        searchOrder
                    )
                }
            }
        }
        recyclerViewPostList.addOnScrollListener(scrollListener!!)
        // Pull-to-refresh reloads page 1 with the current filter and sort, without the network
        // check that checkInternet performs.
        swipeRefreshLayoutPostList.setOnRefreshListener {
            lists.clear()
            recyclerViewPostList.recycledViewPool.clear()
            adapter.notifyDataSetChanged()
            if (!isFilter) mPresenter.getData(
                postType,
                1,
                null,
                carCode,
                selectedOrderBy,
                selectedOrderDir,
                searchOrder
            ) else mPresenter.getData(
                postType,
                1,
                dataFilterParams,
                carCode,
                selectedOrderBy,
                selectedOrderDir,
                searchOrder
            )
        }
        // Filter results come back through onFilterChanged, not through this listener.
        fab_FilterPost.setOnClickListener { showFilter() }
        imageButtonPostListBackToolbar.setOnClickListener { onBackPressed() }
        postListIwant.setOnClickListener { startActivity(Intent(this@PostListActivityOld, IWantActivity::class.java)) }
    }
}
