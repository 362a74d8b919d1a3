/*
 * Fetches a single coupon by code and submits purchases of several offers. Both requests go
 * through AvtoVseApplication.api as a JSON string shaped {"command": ..., "params": {...}}. Each
 * request runs on the io scheduler, and its result is delivered on the main thread. The view is
 * held only between attachView and detach, and every callback reaches it through safe calls, so a
 * result that arrives after detach is dropped. getCoupon checks the network first and toggles the
 * progress indicator, but buyCoupons does neither.
 */
package smf.kupiavto.mvp.stock.coupon

import android.app.Activity

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.helpers.Config

/**
 * Presenters show information on UI and
 * interact with the data sources based on user actions.
 */
class CouponPresenter(couponActivity: Activity) : CouponContract.CouponPresenter {

    /**
     * Stays null until attachView is called and becomes null again after detach.
     */
    private var view: CouponContract.CouponView? = null

    /**
     * Serves as the context for Config's network check in getCoupon.
     */
    var couponActivity = couponActivity

    /**
     * @param view AppView instance
     * */
    override fun attachView(view: CouponContract.CouponView) {
        this.view = view
    }

    /**
     * Removes reference to attached view from Presenter.
     * When detach is called no methods from Presenter should be
     * called in order to void NullPointerExceptions
     */
    override fun detach() {
        view = null
    }

    override fun hideLoadingDialog() {
    }

    override fun showLoadingDialog() {
    }

    /**
     * Should get company coupon from server
     * @param code coupon code
     */
    override fun getCoupon(code: String) {
        // Progress is shown before the network check, so the early return and both callbacks each
        // hide it again.
        view?.showProgress(true)

        val config = Config.newInstance(couponActivity)
        if (!config.isNetworkAvailable(couponActivity)) {
            view?.showProgress(false)
            view?.showNoInternet()
            return
        }

        val jsonParams = JSONObject()
        val params = JSONObject()
        try {
            // params is attached while still empty. JSONObject stores the object reference, so
            // keys added afterwards still appear when toString runs.
            jsonParams.put("params", params)
            params.put("code", code)
            jsonParams.put("command", "club_get")
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        val json = jsonParams.toString()

        AvtoVseApplication.api.getCoupon(json)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { coupon ->
                    view?.showProgress(false)
                    // Only status 200 counts as success. Any other status shows the "no data"
                    // toast and leaves the view's coupon unchanged.
                    if (coupon.status == 200) {
                        view?.loadCoupon(coupon.clubSale)
                    } else {
                        view?.showToast(AvtoVseApplication.cx.resources.getString(R.string.a_net_dannyh_poprobuyte_chuti_pozzhe))
                    }
                },
                { throwable ->
                    view?.showProgress(false)
                    // Errors show a fixed resource string rather than the throwable's own message.
                    view?.showToast(
                        AvtoVseApplication.cx.resources.getString(R.string.a_oshibka_soedineniya_s_serverom_poprobuyte_chuti_pozzhe))
                })
    }

    /**
     * Should buy the selected coupons on the server
     * @param offers coupons list
     */
    override fun buyCoupons(offers: JSONArray) {
        // There is no connectivity check here, so an offline attempt ends in the error callback
        // below.
        val jsonParams = JSONObject()
        val params = JSONObject()
        try {
            jsonParams.put("params", params)
            // The offers array is sent as given, and the caller decides the shape of its elements.
            params.put("offers", offers)
            jsonParams.put("command", "club_buy_multiple")
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        val json = jsonParams.toString()

        AvtoVseApplication.api.buyCoupons(json)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { response ->
                    if (response.status == 200) {
                        // A successful purchase only shows a toast. The view is given no other
                        // signal to refresh or close.
                        view?.showToast(AvtoVseApplication.cx.resources.getString(R.string.a_uspeshno_kupleno))
                    } else {
                        view?.showToast(AvtoVseApplication.cx.resources.getString(R.string.a_ne_poluchilosi_kupiti_poprobuyte_chuti_pozzhe))
                    }
                },
                { throwable ->
                    try {
                        // Unlike getCoupon, this shows the throwable's raw message. If that
                        // message is null, !! throws, the catch swallows the exception, and no
                        // toast appears.
                        view?.showToast(throwable.message!!)
                    } catch (e: Exception) {
                    }
                })
    }

}
