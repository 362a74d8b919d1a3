/*
 * Sends news-list requests for the fragment through the application API with RxJava and routes
 * each outcome back to the attached view. The view stays null until attachView runs and is cleared
 * by detach, and callbacks go through ?. so a late response is dropped. Requests run on the io
 * scheduler, and results arrive on the Android main thread.
 */
package smf.kupiavto.mvp.news.news_list

import android.content.Context
import android.util.Log
import android.widget.Toast
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.json.JSONException
import org.json.JSONObject
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.api.CacheProviders
import smf.kupiavto.model.New
import smf.kupiavto.model.NewsListModel
import smf.kupiavto.utils.CommonUtils

class NewsListPresenter(val activity: Context) :
    NewsListContract.NewsListMvpPresenter {
    private var view: NewsListContract.NewsListMvpView? = null
    private var cache: CacheProviders? = null

    override fun detach() {
        view = null
    }

    override fun getListNews(categoryCode: String?, update: Boolean, page: Int) {
        val jsnobject = JSONObject()
        val jsnbody = JSONObject()

        try {
            // Builds {"command":"news_list","params":{"category_code":…,"page":…}}; params can be
            // filled after insertion because JSONObject keeps a reference to it.
            jsnobject.put("command", "news_list")
            jsnobject.put("params", jsnbody)
            jsnbody.put("category_code", categoryCode)
            jsnbody.put("page", page)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        val data = jsnobject.toString()
        Log.i("GetNewsListData", data)
        // Any subscription error ends in noInternetConnection, not only a lost network.
        AvtoVseApplication.api.getListNews(data)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { response: NewsListModel ->
                    if (response.status == 200) {
                        // The requested page is passed back so the view can tell a first page,
                        // which replaces the list, from a later one, which is appended.
                        view?.showListNews(page, response.news as ArrayList<New>)
                    } else {
                        // A reply whose status is not 200 stops the spinner and shows a short
                        // error toast.
                        view?.showError()
                        Toast.makeText(activity, activity.getString(R.string.error), Toast.LENGTH_SHORT)
                            .show()
                    }
                },
                { e ->
                    view?.noInternetConnection()
                }
            )
    }

    override fun hideLoadingDialog() {
        CommonUtils.hideLoadingDialog()
    }

    override fun showLoadingDialog() {
        CommonUtils.showLoadingDialog(activity)
    }

    override fun attachView(view: NewsListContract.NewsListMvpView) {
        // The context must be a BaseActivity, or this cast throws.
        cache = (activity as BaseActivity).cacheProvider
        this.view = view
    }

    override fun openNews() {

    }
}
