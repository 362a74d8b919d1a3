package smf.kupiavto.mvp.stock.coupon

import org.json.JSONArray

import smf.kupiavto.model.ClubSaleJson
import smf.kupiavto.mvp.base.BasePresenter

/**
 * MVP Contract
 */
interface CouponContract {

    /**
     * Basic app view
     */
    interface CouponView {
        /**
         * Shows no internet alert dialog
         */
        fun showNoInternet()

        /**
         * Should show progress dialog
         *
         * @param showProgress if true show | else hide
         */
        fun showProgress(showProgress: Boolean)

        /**
         * Should show toast with the text parameter
         *
         * @param message text for toast
         */
        fun showToast(message: String)

        /**
         * Should load stock
         *
         * @param clubSale company stock
         */
        fun loadCoupon(clubSale: ClubSaleJson)
    }

    /**
     * App presenter
     */
    interface CouponPresenter : BasePresenter<CouponView> {

        /**
         * Fetches one sale by its code. The result arrives through loadCoupon or a toast.
         */
        fun getCoupon(code: String)

        /**
         * offers is sent as given. The outcome is reported only through showToast.
         */
        fun buyCoupons(offers: JSONArray)
    }
}
