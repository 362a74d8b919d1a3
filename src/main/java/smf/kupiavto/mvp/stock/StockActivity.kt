/*
 * Shows sale tags in a horizontal row and, below them, the club's sales and companies for the
 * chosen tag. onViewReady creates StockPresenter, attaches itself as its view, sets up one
 * StockAdapter each for tags, sales and companies, and asks for the first page of tags and of both
 * lists. The presenter answers through the StockView callbacks, and onDestroy detaches it.
 */
package smf.kupiavto.mvp.stock

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.model.ClubSaleJson
import smf.kupiavto.model.ClubSaleTag
import smf.kupiavto.model.ServiceCompany

// Акции и купоны: теги сверху, акции и компании клуба по выбранному тегу ("tag" в extras — сразу выбранный)
class StockActivity : BaseActivity(), StockContract.StockView {

    private lateinit var presenter: StockContract.StockPresenter
    private lateinit var tagsAdapter: StockAdapter
    lateinit var stockAdapter: StockAdapter
    lateinit var companyAdapter: StockAdapter
    /**
     * Code of the chosen tag. Empty means no tag is chosen, and the value is sent as it is to
     * getStocks and getCompanies.
     */
    private var code = ""

    override fun getContentView(): Int = R.layout.activity_stock

    override fun onViewReady(savedInstanceState: Bundle?, intent: Intent?) {
        supportActionBar?.hide()
        findViewById<TextView>(R.id.toolbar_title).text = AvtoVseApplication.cx.resources.getString(R.string.a_aktsii)
        findViewById<ImageView>(R.id.toolbar_back_image).setOnClickListener { finish() }
        presenter = StockPresenter(this)
        presenter.attachView(this)

        code = (intent?.getSerializableExtra("tag") as ClubSaleTag?)?.code ?: ""
        // The last argument is 1 only when a tag came in the extras.
        tagsAdapter = StockAdapter(this, 0, code, if (code.isEmpty()) 0 else 1)
        stockAdapter = StockAdapter(this, 1, code, 0)
        companyAdapter = StockAdapter(this, 2, code, 0)
        list(R.id.recyclerViewStockTags, tagsAdapter, LinearLayoutManager.HORIZONTAL)
        list(R.id.recyclerViewStocks, stockAdapter, LinearLayoutManager.VERTICAL)
        list(R.id.recyclerViewStockCompanies, companyAdapter, LinearLayoutManager.VERTICAL)

        tagsAdapter.setOnClickListener { _, tag ->
            code = if ((tag as ClubSaleTag).code == code) "" else tag.code
            tagsAdapter.changeCode(code)
            load()
        }
        // Tags load once; each later choice reloads only sales and companies.
        presenter.getTags(1)
        load()
    }

    private fun list(id: Int, adapter: StockAdapter, orientation: Int) {
        val recycler = findViewById<RecyclerView>(id)
        recycler.layoutManager = LinearLayoutManager(this, orientation, false)
        recycler.adapter = adapter
    }

    private fun load() {
        presenter.getStocks(1, code)
        presenter.getCompanies(1, code)
    }

    override fun onDestroy() {
        presenter.detach()
        super.onDestroy()
    }

    override fun showNoInternet() {
        showToast(this, AvtoVseApplication.cx.resources.getString(R.string.a_proverite_soedinenie_s_internet))
    }

    override fun onSuccess(success: Int) {}

    override fun loadStocks(models: List<ClubSaleJson>, page: Int) {
        // Page 1 replaces what the list held; later pages append.
        if (page == 1) stockAdapter.removeStocks()
        stockAdapter.addStocks(ArrayList(models))
    }

    override fun loadCompanies(models: List<ServiceCompany>, page: Int) {
        if (page == 1) companyAdapter.removeCompanies()
        companyAdapter.addCompanies(models)
    }

    override fun loadTags(models: List<ClubSaleTag>, page: Int) {
        if (page == 1) tagsAdapter.removeTags()
        tagsAdapter.addTags(models)
    }

    override fun onLoading(isDone: Boolean) {
        // The HUD stays up while loading is not done.
        triggerHud(!isDone)
    }

    override fun onError(message: String) {
        showToast(this, message)
    }
}
