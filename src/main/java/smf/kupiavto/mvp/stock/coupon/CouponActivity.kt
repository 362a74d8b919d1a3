/*
 * Shows a company offer and lets the user pick how many of each coupon to buy. onViewReady creates
 * and attaches the presenter, then wires adapter callbacks that edit the shared offers list in
 * place. It fills the screen at once from a "coupon" extra and asks the presenter for the offer by
 * its code. The presenter answers through the CouponView methods, and loadCoupon replaces the
 * offers. The buy button sends every ticked offer that has a positive count as a JSON array of
 * code and count.
 */
package smf.kupiavto.mvp.stock.coupon

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.json.JSONArray
import org.json.JSONObject
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.model.ClubSaleJson
import smf.kupiavto.model.Offer

// Акция компании ("coupon" или "code" в extras): описание, купоны с количеством, покупка отмеченных (club_buy_multiple)
class CouponActivity : BaseActivity(), CouponContract.CouponView {

    private lateinit var presenter: CouponContract.CouponPresenter
    val offers = ArrayList<Offer>()
    private lateinit var adapter: CouponBuyAdapter

    override fun getContentView(): Int = R.layout.activity_coupon

    override fun onViewReady(savedInstanceState: Bundle?, intent: Intent?) {
        presenter = CouponPresenter(this)
        presenter.attachView(this)
        findViewById<WebView>(R.id.webViewCouponDescription).webChromeClient = CouponActivityInitViewsClosure()
        findViewById<View>(R.id.toolbar_back_image).setOnClickListener { finish() }

        adapter = CouponBuyAdapter(this, offers)
        // Minus never takes a count below zero, and reaching zero unticks the offer; for example,
        // count 1 becomes 0 and good becomes false.
        adapter.setMinusOnClickListener { position, _ ->
            if (offers[position].count > 0) offers[position].count--
            offers[position].good = offers[position].count > 0
            adapter.notifyItemChanged(position)
        }
        adapter.setPlusOnClickListener { position, _ ->
            val offer = offers[position]
            // A maxAmount of 0 means no upper limit here; otherwise plus stops at maxAmount, and
            // any positive count ticks the offer.
            if (offer.maxAmount == 0 || offer.count < offer.maxAmount) offer.count++
            offer.good = offer.count > 0
            adapter.notifyItemChanged(position)
        }
        adapter.setStatusOnClickListener { position, _ ->
            offers[position].good = !offers[position].good
            // Ticking an offer whose count is 0 sets the count to 1, so a ticked offer is included
            // in the purchase; unticking keeps the count.
            if (offers[position].good && offers[position].count == 0) offers[position].count = 1
            adapter.notifyItemChanged(position)
        }
        val recycler = findViewById<RecyclerView>(R.id.recyclerViewCouponOffers)
        recycler.layoutManager = LinearLayoutManager(this)
        recycler.adapter = adapter

        findViewById<Button>(R.id.buttonCouponBuy).setOnClickListener {
            val selected = JSONArray()
            offers.filter { it.good && it.count > 0 }
                .forEach { selected.put(JSONObject().put("code", it.code).put("count", it.count)) }
            presenter.buyCoupons(selected)
        }

        val coupon = intent?.getSerializableExtra("coupon") as ClubSaleJson?
        if (coupon != null) loadCoupon(coupon)
        // Falls back to the "code" extra, then to an empty code, when no coupon extra is present.
        presenter.getCoupon(coupon?.code ?: intent?.getStringExtra("code") ?: "")
    }

    override fun onDestroy() {
        presenter.detach()
        super.onDestroy()
    }

    override fun showNoInternet() {
        showToast(this, AvtoVseApplication.cx.resources.getString(R.string.a_oshibka_soedineniya_s_serverom_poprobuyte_chuti_pozzhe))
    }

    override fun showProgress(showProgress: Boolean) {
        triggerHud(showProgress)
    }

    override fun showToast(message: String) {
        // Any progress HUD that is showing is hidden before the message is toasted.
        triggerHud(false)
        showToast(this, message)
    }

    override fun loadCoupon(clubSale: ClubSaleJson) {
        findViewById<TextView>(R.id.toolbar_title).text = clubSale.serviceCompany.title
        findViewById<TextView>(R.id.textViewCouponTitle).text = clubSale.title
        findViewById<WebView>(R.id.webViewCouponDescription)
            .loadDataWithBaseURL(null, clubSale.description, "text/html", "utf-8", null)
        offers.clear()
        offers.addAll(clubSale.offers)
        adapter.notifyDataSetChanged()
    }
}
