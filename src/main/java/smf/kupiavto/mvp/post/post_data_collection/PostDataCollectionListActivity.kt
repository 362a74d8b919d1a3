/*
 * Shows a paged, filterable list of posts for one car and data collection, which come from the
 * carCode and dataCollectionCode intent extras. The activity creates and attaches
 * PostDataCollectionListPresenter, calls getData for page 1 and receives results through the
 * PostListView callbacks. Those callbacks append to lists, which the PostListAdapter shares.
 * Scrolling, pull-to-refresh, the retry button, the spinner callback and filter results all call
 * getData again with the same car, sort and collection values. dataFilterParams is added only
 * while isFilter is set. Tapping a banner or a post opens another activity.
 */
package smf.kupiavto.mvp.post.post_data_collection

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import androidx.recyclerview.widget.LinearLayoutManager
import kotlinx.android.synthetic.main.activity_post_data_collection_list.*
import org.json.JSONObject
import smf.kupiavto.R
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.activity.CreatePerformActivity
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
import smf.kupiavto.mvp.post.filter.FilterFragment

class PostDataCollectionListActivity : BaseActivity(), AdapterView.OnItemSelectedListener, OnFilterChangedListener,
    PostDataCollectionListContract.PostListView {

    override fun getContentView(): Int {
        return R.layout.activity_post_data_collection_list
    }

    private lateinit var mPresenter : PostDataCollectionListPresenter
    /**
     * Spinner position or filter post type, sent as the first getData argument; it starts at 0 for
     * the first load.
     */
    private var postType = 0
    /**
     * When true, every reload and next-page request sends dataFilterParams; a filter result sets
     * it and a spinner selection clears it.
     */
    private var isFilter = false
    private var dataFilterParams : String? = null
    /**
     * Shared with the adapter by reference, so code changes it in place and calls
     * notifyDataSetChanged instead of replacing it.
     */
    private val lists = ArrayList<Post2>()
    private val listBanner = ArrayList<Notification>()
    private var scrollListener : EndlessRecyclerViewScrollListener? = null
    private lateinit var adapter: PostListAdapter
    private var carCode : String = ""

    /**
     * Total reported by the last onLoadData call, compared with lists.size in onLoadMore.
     */
    var totalPostCount = 0
    private var mFilterData : ArrayList<DataInfoModel> = ArrayList()

    /**
     * Sent as getData's search flag; it is false for the first load and becomes true once paging
     * or a filter result happens.
     */
    var searchOrder = false
    var selectedOrderBy = "date"
    var selectedOrderDir = "d"
    var dataCollectionCode = ""

    /**
     * Attaches the presenter and reads the extras before the first getData, so that request
     * already carries carCode and dataCollectionCode; a missing or null extra leaves the empty
     * string.
     */
    override fun onViewReady(savedInstanceState: Bundle?, intent: Intent?) {
        mPresenter = PostDataCollectionListPresenter()
        mPresenter.attachView(this)
        if (this.intent.hasExtra("carCode"))
            carCode = this.intent.getStringExtra("carCode") ?: ""
        if (this.intent.hasExtra("dataCollectionCode"))
            dataCollectionCode = this.intent.getStringExtra("dataCollectionCode") ?: ""


        val layManager = LinearLayoutManager(this)
        recyclerViewPostDataCollectionList.layoutManager = layManager
        adapter = PostListAdapter(this,lists, false,listBanner, null,symbolCurrency,titleCurrency)
        recyclerViewPostDataCollectionList.adapter = adapter

        adapter.setOnPostClickListener(object : PostListAdapter.OnPostClickListener{
            override fun onPostClick(i: Int, type: Int) {
                showLog("PostTypeClicked", type.toString())
                val intent = Intent(this@PostDataCollectionListActivity, PostViewActivity::class.java)
                intent.putExtra(POSITION, i)
                // Sends the Post wrapped at adapter position i, together with that position and
                // the type the adapter reports.
                intent.putExtra(POST_LIST, lists[i].post)
                intent.putExtra(POST_TYPE, type)
                startActivity(intent)
            }
        })

        // First load: page 1, no filter parameters, ordered by date with direction "d", search
        // flag false.
        mPresenter.getData(postType,1,null, carCode,selectedOrderBy,selectedOrderDir,searchOrder,dataCollectionCode)
        adapter.setOnBannerClickListener(object : PostListAdapter.OnBannerClickListener{
            override fun onBannerClicked(position: Int, object_: Any?) {
                // The cast throws if the adapter passes anything other than a Notification; a type
                // that matches none of the five constants below opens nothing.
                val item = object_ as Notification
                showLog("*******BannerType",item.type)
                if (item.type == N_TYPE_WEBVIEW) {
                    val intent = Intent(this@PostDataCollectionListActivity, WebViewActivity::class.java)
                    intent.putExtra("type", "url")
                    intent.putExtra("url", item.actionUrl)
                    startActivity(intent)
                }else if (item.type == N_TYPE_VIEW_POST){
                    val intent = Intent(this@PostDataCollectionListActivity, PostViewActivity::class.java)
                    intent.putExtra("type","notification")
                    intent.putExtra("notification",true)
                    intent.putExtra("code",item.post.code)
                    startActivity(intent)
                }else if (item.type == N_TYPE_VIEW_PENALTY){
                    val intent = Intent(this@PostDataCollectionListActivity,CheckPenaltyActivity::class.java)
                    intent.putExtra("from","notification")
                    intent.putExtra("fragment","garage")
                    intent.putExtra("grnz",item.grnz)
                    intent.putExtra("tp",item.tp)
                    startActivity(intent)
                }else if (item.type == N_TYPE_CREATE_PERFORMER_REQUEST){
                    val intent = Intent(this@PostDataCollectionListActivity, CreatePerformActivity::class.java)
                    intent.putExtra("typeService","strahovka")
                    intent.putExtra("type",item.requestType)
                    intent.putExtra("categoryId",item.categoryId)
                    intent.putExtra("serviceType","services")
                    intent.putExtra("title",getString(R.string.add_service))
                    startActivity(intent)
                }else if (item.type == N_TYPE_SERVICE_COMPANY){
                    val intent = Intent(this@PostDataCollectionListActivity, AvtoClubActivity::class.java)
                    intent.putExtra("object",item.clubCompany)
                    startActivity(intent)
                }
            }
        })

        // With more than 9 posts held, the listener's page n becomes a request for page n + 1, so
        // page 1 asks for page 2. With 9 or fewer posts and at least totalPostCount already held,
        // page 1 is requested again. Results are appended, not replaced.
        scrollListener = object : EndlessRecyclerViewScrollListener(layManager){
            override fun onLoadMore(page: Int) {
                searchOrder = true
                if (lists.size > 9) {
                    if (!isFilter) {
                        mPresenter.getData(postType, page + 1, null, carCode,selectedOrderBy,selectedOrderDir,searchOrder,dataCollectionCode)
                    } else
                        mPresenter.getData(postType, page + 1, dataFilterParams, carCode,selectedOrderBy,selectedOrderDir,searchOrder,dataCollectionCode);
                }else if (lists.size >= totalPostCount){
                    showLog("PageLoadMore","LOOOOP")
                    mPresenter.getData(postType, 1, if (isFilter) dataFilterParams else null, carCode,selectedOrderBy,selectedOrderDir,searchOrder,dataCollectionCode)
                }
            }
        }
        recyclerViewPostDataCollectionList.addOnScrollListener(scrollListener!!)

        // Clears the list before the request because onLoadData only appends.
        swipeRefreshLayoutPostDataCollectionList.setOnRefreshListener {
            showLog("--------SwipeIsRefreshed", "Aha")
            lists.clear()
            adapter.notifyDataSetChanged()
            if (!isFilter) {
                mPresenter.getData(postType, 1, null, carCode,selectedOrderBy,selectedOrderDir,searchOrder,dataCollectionCode);
            } else {
                mPresenter.getData(postType, 1, dataFilterParams, carCode,selectedOrderBy,selectedOrderDir,searchOrder,dataCollectionCode);
            }
        }

        fab_FilterPostDataCollection.setOnClickListener {
            showFilter()
        }

        imageButtonPostDataCollectionListBackToolbar.setOnClickListener {
            onBackPressed()
        }

    }


    /**
     * Closes on the toolbar home item; returns true for every item, so no item is passed on.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home)
            finish()
        return true
    }

    /**
     * Marks the list as filtered, adds the type and search keys to the JSON and stores it as a
     * string for later pages. It then empties the list and reloads page 1 under filterPostType.
     */
    private fun getResultFilter(filterPostType : Int, dataParams : JSONObject?){
        dataParams?.put("type",postType)
        dataParams?.put("search",true)
        this.isFilter = true
        this.postType = filterPostType
        this.dataFilterParams = dataParams.toString()
        showLog("-------Params",dataParams.toString())
        lists.clear()
        adapter.notifyDataSetChanged()
        mPresenter.getData(postType, 1, dataFilterParams, carCode,selectedOrderBy,selectedOrderDir,searchOrder,dataCollectionCode)
    }

    /**
     * Stops the refresh indicator for any error; the offline panel appears only when Config
     * reports no network.
     */
    override fun onError(message: String) {
        adapter.notifyDataSetChanged()
        if (!Config.newInstance(this).isNetworkAvailable(this))
            noInternetConnection()
        swipeRefreshLayoutPostDataCollectionList.isRefreshing = false
    }

    /**
     * A spinner choice drops the filter state and the saved filter selections, then reloads with
     * the position as the post type.
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        showLog("--------SpinnerItemSelected","Aha")
        this.isFilter = false
        mFilterData = ArrayList()
        postType = position
        checkInternet()
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {

    }

    /**
     * Either shows the offline panel, or restores the list view and reloads page 1 from an empty
     * list, with or without the filter string depending on isFilter.
     */
    private fun checkInternet(){
        if (!Config.newInstance(this).isNetworkAvailable(this))
            noInternetConnection()
        else {
            swipeRefreshLayoutPostDataCollectionList.isRefreshing = true
            recyclerViewPostDataCollectionList.visibility = View.VISIBLE
            linearLayoutNoInternetConnection.visibility = View.GONE
            lists.clear()
            adapter.notifyDataSetChanged()
            if (!isFilter) {
                mPresenter.getData(postType, 1, null, carCode,selectedOrderBy,selectedOrderDir,searchOrder,dataCollectionCode)
            } else {
                mPresenter.getData(postType, 1, dataFilterParams, carCode,selectedOrderBy,selectedOrderDir,searchOrder,dataCollectionCode)
            }
        }
    }

    /**
     * Keeps the selections for the next FilterFragment and turns on the search flag before
     * applying the filter.
     */
    override fun onFilterChanged(
        dataParams: JSONObject?,
        filterPostType: Int,
        listData: ArrayList<DataInfoModel>
    ) {
        this.mFilterData = listData
        this.searchOrder = true
        getResultFilter(filterPostType,dataParams)
    }

    /**
     * Binds the retry button to checkInternet, which brings the list back once the network is
     * available.
     */
    private fun noInternetConnection(){
        swipeRefreshLayoutPostDataCollectionList.isRefreshing = false
        recyclerViewPostDataCollectionList.visibility = View.GONE
        linearLayoutNoInternetConnection.visibility = View.VISIBLE
        refreshInternet.setOnClickListener{
            this.checkInternet()
        }
    }

    /**
     * Wraps each Post in a Post2 with its type and appends it; totalPostCount is updated after the
     * adapter is notified.
     */
    override fun onLoadData(posts: List<Post>, totalCountPost : Int) {
        Log.d("TAG","Posts count ${posts.size}")
        posts.forEach {
            lists.add(Post2(it.type,it,null,null,0))
        }
        adapter.notifyDataSetChanged()
        totalPostCount = totalCountPost
    }

    /**
     * Shows the refresh indicator while the presenter reports loading.
     */
    override fun onLoading(isDone: Boolean) {
        swipeRefreshLayoutPostDataCollectionList.isRefreshing = !isDone
    }


    /**
     * Passes the current post type and previous selections so the dialog can start from them; the
     * transaction is added to the back stack under "Filter".
     */
    private fun showFilter(){
        val fragTransaction = this.supportFragmentManager.beginTransaction().addToBackStack("Filter")
        val fragment = FilterFragment()
        val bundle = Bundle()
        bundle.putInt("type",postType)
        bundle.putSerializable("filterData", mFilterData)
        fragment.arguments = bundle
        fragment.show(fragTransaction,"filter_fragment")
    }

    private fun spinnerSelector(){

    }

    private fun spinnerSorterOrderBy(){

    }

    private fun spinnerSorterOrderDir(){

    }

    /**
     * Detaches before super.onDestroy so the presenter drops this view.
     */
    override fun onDestroy() {
        this.mPresenter.detach()
        super.onDestroy()
    }

    /**
     * Type 0 logs at debug level and type 1 at error level; any other type is dropped.
     */
    override fun onLog(type: Int, tag: String, message: String) {
        if (type == 0)
            Log.d(tag,message)
        if (type == 1)
            Log.e(tag,message)
    }

}
