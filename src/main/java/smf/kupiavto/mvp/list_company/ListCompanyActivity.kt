/*
 * Shows a paged list of companies supplied by a presenter. onViewReady reads the collection code,
 * region id and title from the intent, wires up the adapter and a scroll listener, attaches a
 * ListCompanyPresenter and asks for the first page. The presenter answers through onLoading,
 * onSuccess, loadData and onError. The loading flag, set by load and cleared by onLoading, keeps
 * the scroll listener from stacking up requests.
 */
package smf.kupiavto.mvp.list_company

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import smf.kupiavto.R
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.adapter.ListCompanyAdapter
import smf.kupiavto.model.ServiceCompany

// Компании подборки ("dataCollection_code" или "dataCollectionCode") в городе "regionId", постранично (listing_companies)
class ListCompanyActivity : BaseActivity(), ListCompanyContract.ListCompanyContractMvpView {

    private lateinit var presenter: ListCompanyContract.ListCompanyContractMvpPresenter
    val adapter = ListCompanyAdapter()
    private var dataCollection = ""
    private var regionId: Int? = null
    private var loading = false

    override fun getContentView(): Int = R.layout.activity_list_company

    override fun onViewReady(savedInstanceState: Bundle?, intent: Intent?) {
        // If both keys are present, the first one wins; if neither is, the code is empty.
        dataCollection = intent?.getStringExtra("dataCollection_code") ?: intent?.getStringExtra("dataCollectionCode") ?: ""
        // regionId stays null unless the extra exists, so a missing region is passed on as null
        // rather than 0.
        if (intent?.hasExtra("regionId") == true) regionId = intent.getIntExtra("regionId", 0)
        findViewById<TextView>(R.id.toolbar_title).text = intent?.getStringExtra("region") ?: ""
        findViewById<View>(R.id.toolbar_back_image).setOnClickListener { finish() }

        val layoutManager = LinearLayoutManager(this)
        val recycler = findViewById<RecyclerView>(R.id.recyclerViewListCompany)
        recycler.layoutManager = layoutManager
        recycler.adapter = adapter
        recycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(view: RecyclerView, dx: Int, dy: Int) {
                // A scroll that brings the last row into view while nothing is loading asks for
                // the next page.
                if (!loading && layoutManager.findLastVisibleItemPosition() + 1 >= adapter.itemCount) load(true)
            }
        })

        presenter = ListCompanyPresenter(this)
        presenter.attachView(this)
        load(false)
    }

    private fun load(pagination: Boolean) {
        loading = true
        // The first load and paging use the same call, and only the pagination flag differs;
        // loadData hands that flag on to adapter.addItems.
        presenter.getListCompany("", regionId, pagination, false, false, null, dataCollection)
    }

    override fun onDestroy() {
        // The presenter is detached before the activity is torn down.
        presenter.detach()
        super.onDestroy()
    }

    override fun onLoading(isDone: Boolean) {
        // Only a report that the load is done clears the flag and hides the progress display.
        loading = !isDone
        triggerHud(!isDone)
    }

    override fun onSuccess(isEmpty: Boolean) {
        findViewById<View>(R.id.emptyViewListCompany).visibility = if (isEmpty) View.VISIBLE else View.GONE
    }

    override fun loadData(models: List<ServiceCompany>, pagination: Boolean) {
        adapter.addItems(models, pagination)
    }

    override fun onError(message: String) {
        showToast(this, message)
    }
}
