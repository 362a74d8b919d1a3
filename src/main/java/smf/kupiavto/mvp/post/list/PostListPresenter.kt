/*
 * Builds JSON command strings for the post list and the feed banners, sends them through the
 * application API on a new thread, and delivers the results to the attached view on the main
 * thread. attachView must be called first, or results reach no one. detach clears the view and
 * disposes the stored subscription. Both requests write to the same disposable field, so it holds
 * whichever request was started last.
 */
package smf.kupiavto.mvp.post.list

import android.util.Log
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.json.JSONException
import org.json.JSONObject
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.model.NotificationItemModel
import smf.kupiavto.model.Post
import smf.kupiavto.model.PostDataModel

class PostListPresenter: PostListContract.PostListPresenter {

    /**
     * Every callback uses a safe call on this field, so results that arrive after detach are
     * dropped.
     */
    private var view: PostListContract.PostListView? = null
    private var disposable: Disposable? = null

    override fun attachView(view: PostListContract.PostListView) {
        this.view = view
    }

    override fun showLoadingDialog() {
    }

    override fun hideLoadingDialog() {
    }

    override fun detach() {
        view = null
        disposable?.dispose()
    }

    override fun getBanners() {
        val jsonCommand = JSONObject()
        val jsonParams = JSONObject()
        try {
            jsonCommand.put("command", "banner_list")
            // params is added before it is filled, and that still works because the command keeps
            // a reference to the same JSONObject and is only serialised later by toString.
            jsonCommand.put("params", jsonParams)
            jsonParams.put("type", "feed")
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val params = jsonCommand.toString()
        BaseActivity.showLog("DataRequestLenta", params)
        disposable = AvtoVseApplication.api.getNotificationItem(params)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { result: NotificationItemModel ->
                    Log.i("*******BannerFeed", result.toString())
                    Log.i("++++++++BANNER_Size", result.banners!!.size.toString())
                    val list = result.banners
                    // A missing or empty banner list is never passed on, so the view keeps
                    // whatever banners it already shows.
                    if (list != null && list.isNotEmpty()) {
                        view?.onLoadBanner(list)
                    }
                }
            ) { _: Throwable ->
                // Banner loading errors are ignored
            }
    }

    override fun getData(
        postType: Int,
        page: Int,
        params: String?,
        carCode: String,
        orderBy: String,
        orderDir: String,
        search: Boolean
    ) {
        // Every outcome of the subscription below calls onLoading(true), which pairs with this
        // call.
        view?.onLoading(false)
        val jsonCommand = JSONObject()
        try {
            // A caller-supplied params string is parsed as the base object, and postType and
            // carCode are ignored. For example, {"a":1} with page 2 becomes
            // {"command":"post_list","params":{"a":1,"page":2,"perPage":20,...}}. If the string is
            // not valid JSON, the catch below leaves only {"command":"post_list"} to be sent.
            if (params != null) {
                jsonCommand.put("command", "post_list")
                val jsonParams = JSONObject(params)
                jsonCommand.put("params", jsonParams)
                jsonParams.put("page", page)
                // The page size is fixed at 20 on both paths.
                jsonParams.put("perPage", 20)
                jsonParams.put("orderBy", orderBy)
                jsonParams.put("orderDir", orderDir)
                jsonParams.put("search", search)
            } else {
                val jsonParams = JSONObject()
                jsonCommand.put("params", jsonParams)
                jsonParams.put("type", postType)
                jsonParams.put("page", page)
                jsonParams.put("perPage", 20)
                jsonParams.put("orderBy", orderBy)
                jsonParams.put("orderDir", orderDir)
                jsonParams.put("search", search)
                // Only the exact code "recommended" gives a plain post_list filtered by type. Any
                // other code asks car_suggestPosts for that car code.
                if (carCode != "recommended") {
                    jsonCommand.put("command", "car_suggestPosts")
                    jsonParams.put("code", carCode)
                } else {
                    jsonCommand.put("command", "post_list")
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val paramsResult = jsonCommand.toString()
        view?.onLog(0, "DataStr", paramsResult)
        disposable = AvtoVseApplication.api.getLastPostData(paramsResult)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result: PostDataModel ->
                view?.onLoading(true)
                // Posts reach the view only when the status is 200 and the list is present. Any
                // other status ends the loading state without data or an error message.
                if (result.status != null && result.status == 200) {
                    if (result.posts != null) {
                        view?.onLoadData(result.posts, result.totalCount!!)
                    }
                }
            },
                { throwable: Throwable ->
                    view?.onLoading(true)
                    // The error text is passed both to the view and to its log callback, with type
                    // 1 to mark an error.
                    try {
                        view?.onError(throwable.message.toString())
                        view?.onLog(1, "Error", throwable.message.toString())
                    } catch (e: Exception) {
                    }
                })
    }
}
