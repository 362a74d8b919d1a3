package smf.kupiavto.mvp.stock

import android.app.Activity

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.json.JSONException
import org.json.JSONObject

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.helpers.Config

/**
 * Presenters show information on UI and
 * interact with the data sources based on user actions.
 */
class StockPresenter(stockActivity: Activity) : StockContract.StockPresenter {

    /**
     * Every view call goes through ?. so responses that arrive after detach() are dropped instead
     * of reaching a destroyed screen.
     */
    private var view: StockContract.StockView? = null

    /**
     * Held only to build Config and run the network check before each request.
     */
    var stockActivity = stockActivity

    /**
     * @param view AppView instance
     * */
    override fun attachView(view: StockContract.StockView) {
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
        // TODO: provide implementation
    }

    override fun showLoadingDialog() {
        // TODO: provide implementation
    }

    /**
     * Should receive companies from server and give them to adapter
     * @param page page number in a list
     * @param code search input string
     */
    override fun getCompanies(page: Int, code: String) {
        // onLoading(false) is sent before the request and onLoading(true) on every exit path:
        // offline, success, non-200 and error.
        view?.onLoading(false)

        val config = Config.newInstance(stockActivity)
        // Offline means no request is sent. The loading state is reset before the alert so the
        // screen is not left mid-load.
        if (!config.isNetworkAvailable(stockActivity)) {
            view?.onLoading(true)
            view?.showNoInternet()
            return
        }

        val jsonParams = JSONObject()
        val params = JSONObject()
        try {
            // params is attached before it is filled. JSONObject keeps the reference, so the keys
            // added next still appear when it is serialised below.
            jsonParams.put("params", params)
            params.put("page", page)
            // An empty search string leaves the "code" key out rather than sending it empty.
            if (code != "") {
                params.put("code", code)
            }
            // Resulting body, e.g. page 2 with code "ab":
            // {"params":{"page":2,"code":"ab"},"command":"club_list_companies"}.
            jsonParams.put("command", "club_list_companies")
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        val json = jsonParams.toString()

        // The request runs on the io scheduler. Results come back on the main thread so the view
        // can be touched directly.
        AvtoVseApplication.api.getCompanies(json)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { companies ->
                    view?.onLoading(true)
                    // Any other status leaves the list as it was and shows no message.
                    if (companies.status == 200) {
                        view?.loadCompanies(companies.serviceCompanies, page)
                    }
                },
                { throwable ->
                    view?.onLoading(true)
                    try {
                        // A throwable with a null message makes !! throw. The empty catch swallows
                        // it, so onError is skipped in that case.
                        view?.onError(throwable.message!!)
                    } catch (e: Exception) {
                    }
                })
    }

    /**
     * Should receive company coupons from server and give them to adapter
     * @param page page number in a list
     * @param code search input string
     */
    override fun getStocks(page: Int, code: String) {
        view?.onLoading(false)

        val config = Config.newInstance(stockActivity)
        if (!config.isNetworkAvailable(stockActivity)) {
            view?.onLoading(true)
            view?.showNoInternet()
            return
        }

        val jsonParams = JSONObject()
        val params = JSONObject()
        try {
            jsonParams.put("params", params)
            params.put("page", page)
            if (code != "") {
                params.put("code", code)
            }
            // Same body shape as getCompanies; only the command differs.
            jsonParams.put("command", "club_list")
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        val json = jsonParams.toString()

        AvtoVseApplication.api.getStocks(json)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { coupons ->
                    view?.onLoading(true)
                    if (coupons.status == 200) {
                        view?.loadStocks(coupons.clubSaleJsons, page)
                    }
                },
                { throwable ->
                    view?.onLoading(true)
                    try {
                        view?.onError(throwable.message!!)
                    } catch (e: Exception) {
                    }
                })
    }

    /**
     * Should receive coupon tags from server and give them to adapter
     * @param page page number in a list
     */
    override fun getTags(page: Int) {
        view?.onLoading(false)

        val config = Config.newInstance(stockActivity)
        if (!config.isNetworkAvailable(stockActivity)) {
            view?.onLoading(true)
            view?.showNoInternet()
            return
        }

        val jsonParams = JSONObject()
        val params = JSONObject()
        try {
            jsonParams.put("params", params)
            params.put("page", page)
            // Tags take no search code, only the page.
            jsonParams.put("command", "club_list_tags")
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        val json = jsonParams.toString()

        AvtoVseApplication.api.getTags(json)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { tags ->
                    view?.onLoading(true)
                    if (tags.status == 200) {
                        view?.loadTags(tags.clubSaleTags, page)
                    }
                },
                { throwable ->
                    view?.onLoading(true)
                    try {
                        view?.onError(throwable.message!!)
                    } catch (e: Exception) {
                    }
                })
    }

}
