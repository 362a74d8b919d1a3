/*
 * Loads the news category list through an RxCache provider and reports the outcome to the attached
 * view. attachView must run before getListTabs, because it fetches the cache provider from the
 * host activity, and that activity must be a BaseActivity.
 */
package smf.kupiavto.mvp.news

import android.app.Activity
import android.util.Log
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.rx_cache2.DynamicKey
import io.rx_cache2.EvictDynamicKey
import org.json.JSONException
import org.json.JSONObject
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.api.CacheProviders

class MainNewsFragmentPresenter(var mainNewsFragment: Activity) : MainNewsFragmentContract.MainNewsFragmentMvpPresenter {

    private lateinit var cache: CacheProviders

    private var view: MainNewsFragmentContract.MainNewsFragmentMvpView? = null

    override fun detach() {
        view = null
    }

    override fun getListTabs(update: Boolean) {
        Log.i("UpdateNewsTabs", update.toString())
        val jsonCommand = JSONObject()
        val jsonParams = JSONObject()
        try {
            jsonCommand.put("command", "news_categories")
            jsonCommand.put("params", jsonParams)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        val dataStrListingCompany = jsonCommand.toString()

        // The cache entry is keyed by the request JSON. EvictDynamicKey(update) drops that entry
        // when update is true, so the API is called again; otherwise the cached list can be
        // returned.
        cache.getNewsTab(AvtoVseApplication.api.getTabListNews(dataStrListingCompany), DynamicKey(dataStrListingCompany), EvictDynamicKey(update))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                           if (it.status == 200) {
                               // A 200 status is expected to carry newsCategories; the non-null
                               // assertion throws if it does not.
                               view?.showListTabs(it.newsCategories!!)
                           } else {
                               // A non-200 status shows the no-connection panel and an error
                               // toast, while a failed call only shows the panel.
                               view?.noInternetConnection()
                               BaseActivity.showToast(mainNewsFragment, mainNewsFragment.getString(R.string.error))
                           }
                       }, {
                           view?.noInternetConnection()
                       })
    }

    override fun hideLoadingDialog() {

    }

    override fun showLoadingDialog() {

    }

    override fun attachView(view: MainNewsFragmentContract.MainNewsFragmentMvpView) {
        // The cache provider is fetched here, so this call also initialises the lateinit cache
        // used by getListTabs.
        cache = (mainNewsFragment as BaseActivity).getCacheProvider()
        this.view = view
    }

}
