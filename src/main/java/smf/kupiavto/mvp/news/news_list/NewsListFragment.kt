/*
 * Shows one category's news in a paged, pull-to-refresh list and opens a tapped item in
 * NewsViewActivity. On view creation it builds and attaches a NewsListPresenter, then requests
 * page 1, and both refresh and the retry button repeat that request. Scrolling to the end requests
 * the next page, and isLoading blocks repeat requests until the presenter calls back. The
 * presenter answers through showListNews, showError or noInternetConnection, which stop the
 * refresh spinner and update the adapter or the offline panel.
 */
package smf.kupiavto.mvp.news.news_list

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.synthetic.main.fragment_news_list.*
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.data_store.PreferenceHelper
import smf.kupiavto.helpers.Config
import smf.kupiavto.model.New
import smf.kupiavto.mvp.news.NewsViewActivity
import smf.kupiavto.mvp.news.news_list.adapter.NewsListAdapter

class NewsListFragment : Fragment(), NewsListContract.NewsListMvpView {
    private var newsAdapter: NewsListAdapter? = null
    lateinit var presenter: NewsListContract.NewsListMvpPresenter
    /**
     * Category code read from the fragment arguments and sent with every page request.
     */
    var requestType: String = ""
    /**
     * Last page requested; scrolling raises it, and it goes back to 1 only when a page-1 response
     * arrives.
     */
    var page: Int = 1
    /**
     * True from the moment a next-page request is sent until showListNews runs, so further
     * scrolling sends nothing in between.
     */
    var isLoading: Boolean = false
    override fun onCreateView(
        inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_news_list, parent, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The !! makes a missing or null "requestType" argument throw here, so the fragment
        // depends on newInstance having stored a non-null value.
        requestType = arguments?.getString("requestType")!!
        Log.i("RequestType", requestType)
        // The presenter is created and attached before initView and checkInternet, since both call
        // into it.
        presenter = NewsListPresenter(requireContext())
        presenter.attachView(this)
        initView()
        checkInternet(requestType)
        swipeRefreshLayoutNews.isRefreshing = true
        swipeRefreshLayoutNews.setOnRefreshListener {
            checkInternet(requestType)
        }
        refreshInternet.setOnClickListener {
            checkInternet(requestType)
        }
    }
    private fun checkInternet(requestType : String){
        // This only hides the offline panel; it is shown again by noInternetConnection when a
        // request fails.
        if (context != null) {
            val config = Config.newInstance(requireContext())
            if (config.isNetworkAvailable(requireContext())) {
                linearLayoutNoInternetConnection.visibility = View.GONE
            }
        }
        swipeRefreshLayoutNews.isRefreshing = true
        val config = Config.newInstance(requireContext())
        // Always asks for page 1, passing current network availability as the update flag; the
        // page field itself is reset only when the response is handled in showListNews.
        presenter.getListNews(requestType, config.isNetworkAvailable(requireContext()), 1)
    }
    private fun initView() {
        val manager = LinearLayoutManager(activity)
        recyclerViewNewsList.layoutManager = manager
        newsAdapter = NewsListAdapter(requireContext())
        recyclerViewNewsList.adapter = newsAdapter
        newsAdapter?.setOnClickListener { _, obj ->
            val n: New = obj as New
            // The saved token is appended to the news URL as a query parameter before it is handed
            // to NewsViewActivity.
            val token = PreferenceHelper.defaultPrefs(
                AvtoVseApplication.cx
            )
                .getString("token", "")
            val intnet = Intent(activity, NewsViewActivity::class.java)
            intnet.putExtra("url", "https://portal.example/" + n.url + "?token=" + token)
            startActivity(intnet)
        }
        recyclerViewNewsList.addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                Log.d("PageLoadMore", javaClass.simpleName + ": onScrolled ")
                val visibleItemCount: Int = manager.childCount
                val totalItemCount: Int = manager.itemCount
                val firstVisibleItemPosition: Int = manager.findFirstVisibleItemPosition()
                // Request the next page once the end of the list is reached
                if (!isLoading) {
                    // Example: with 10 items loaded, 4 visible and the first visible at position
                    // 6, 4 + 6 >= 10 holds, so page 2 is requested; lists shorter than 10 items
                    // never page.
                    if (visibleItemCount + firstVisibleItemPosition >= totalItemCount && firstVisibleItemPosition >= 0 && totalItemCount >= 10) {
                        isLoading = true
                        page += 1
                        val requestTypebundle = requestType
                        val config = Config.newInstance(requireActivity())
                        presenter.getListNews(
                            requestTypebundle,
                            config.isNetworkAvailable(requireActivity()),
                            page
                        )
                    } else {
                        isLoading = false
                    }
                }
            }
        })
    }

    companion object {
        /**
         * Stores requestType in the arguments bundle, where onViewCreated reads it back.
         */
        fun newInstance(requestType: String?): NewsListFragment {
            val fragment = NewsListFragment()
            val bundle = Bundle()
            bundle.putString("requestType", requestType)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * The null checks cover a response that arrives when the layout's views are gone. A page-1
     * result replaces the list and resets the counter, and any later page is appended.
     */
    override fun showListNews(page: Int, listNews: ArrayList<New>) {
        if (swipeRefreshLayoutNews != null) {
            swipeRefreshLayoutNews.isRefreshing = false
        }
        isLoading = false
        if (context != null) {
            if (page == 1) {
                this.page = 1
                newsAdapter?.clearList()
            }
            newsAdapter?.addDataNews(listNews)
        }
    }

    override fun showError() {
        if (swipeRefreshLayoutNews != null) {
            swipeRefreshLayoutNews.isRefreshing = false
        }
    }

    /**
     * Stops the spinner and reveals the retry panel, whose button calls checkInternet again.
     */
    override fun noInternetConnection() {
        if (swipeRefreshLayoutNews != null) {
            swipeRefreshLayoutNews.isRefreshing = false
        }
        if (linearLayoutNoInternetConnection != null) {
            linearLayoutNoInternetConnection.visibility = View.VISIBLE
        }
    }
}
