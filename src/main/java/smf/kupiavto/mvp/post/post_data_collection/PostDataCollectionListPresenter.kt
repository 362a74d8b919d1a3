/*
 * Requests one page of posts for a data collection and passes the result to an attached view. Call
 * attachView before getData so the callbacks have a view to reach. getData builds a JSON command
 * and sends it through the application API on a new thread, then delivers success or error on the
 * main thread. detach clears the view and disposes the subscription, so a late response is
 * dropped.
 */
package smf.kupiavto.mvp.post.post_data_collection

import android.util.Log
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.json.JSONException
import org.json.JSONObject
import smf.kupiavto.AvtoVseApplication

class PostDataCollectionListPresenter : PostDataCollectionListContract.PostListPresenter {


    private var view: PostDataCollectionListContract.PostListView? = null
    /**
     * Subscription from the latest getData call, disposed in detach.
     */
    private var disposable: Disposable? = null

    override fun attachView(view: PostDataCollectionListContract.PostListView) {
        this.view = view
    }

    override fun detach() {
        view = null
        if (disposable != null) disposable!!.dispose()
    }

    override fun showLoadingDialog() {
    }

    override fun hideLoadingDialog() {
    }

    override fun getData(
            postType: Int,
            page: Int,
            params: String?,
            carCode: String,
            orderBy: String,
            orderDir: String,
            search: Boolean,
            dataCollectionCode : String
    ) {

        // The view gets false when the request starts and true once it finishes, on both success
        // and error.
        view?.onLoading(false)

        // The body has the shape {"command":"post_list","params":{...}}; for example type 3 and
        // page 1 go into params beside the sort fields and the collection code.
        val mainObj = JSONObject()
        try {
            val params = JSONObject()
            mainObj.put("params", params)
            params.put("type", postType)
            params.put("page", page)
            params.put("search", "false")

            params.put("orderBy", orderBy)
            params.put("orderDir", orderDir)
            params.put("search", search)

            params.put("dataCollection_code", dataCollectionCode)

            mainObj.put("command", "post_list")
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val getJSONData = mainObj.toString()

        view?.onLog(0, "DataStr", getJSONData)

        disposable = AvtoVseApplication.api.getLastPostData(getJSONData)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ model ->
                    view?.onLoading(true)

                    // Only status 200 with a non-null post list reaches onLoadData; any other
                    // response just ends loading with no further callback.
                    if (model.status != null && model.status == 200 && model.posts != null) {
                        Log.i("PostDataCollection", "ok, success")
                        view?.onLoadData(model.posts!!, model.totalCount!!)
                    }
                }, { e ->
                    view?.onLoading(true)

                    // Exceptions thrown by the view while it reports the error are swallowed.
                    try {
                        view?.onError(e.message.toString())
                        view?.onLog(1, "Error", e.message.toString())
                    } catch (e: Exception) {

                    }
                })
    }
}
