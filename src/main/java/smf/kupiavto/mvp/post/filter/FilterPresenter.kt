/*
 * Turns filter entries into search parameters with filterParams and asks the API how many posts
 * match, requesting page 1 with one item per page. The view gets back the params the request was
 * built from, together with the result. Each new request disposes the previous one, so only the
 * latest filter reaches the view, and detach clears the view and cancels any pending request.
 */
package smf.kupiavto.mvp.post.filter

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.model.DataInfoModel
import smf.kupiavto.model.SearchPostCountModel

/**
 * Фильтр объявлений: параметры поиска из полей фильтра (диапазон "от-до" уходит как key_start/key_end,
 * остальное — как есть) и число найденных объявлений (command) для кнопки.
 */
open class FilterPresenter(private val command: String = "post_search") : FilterContract.FilterPresenter {

    private var view: FilterContract.FilterView? = null
    private var disposable: Disposable? = null

    override fun attachView(view: FilterContract.FilterView) {
        this.view = view
    }

    override fun detach() {
        view = null
        disposable?.dispose()
    }

    override fun showLoadingDialog() {
    }

    override fun hideLoadingDialog() {
    }

    override fun updateButtonCount(postType: Int, listData: ArrayList<DataInfoModel>) {
        val jsonParams = filterParams(postType, listData)
        // The params are copied through a string round trip before page and perPage are added, so
        // the jsonParams passed to onLoaded stay free of paging keys.
        val jsonCommand = JSONObject().put("command", command).put("params", JSONObject(jsonParams.toString()).put("page", 1).put("perPage", 1))
        view?.onLog(0, "FilterParams", jsonCommand.toString())
        disposable?.dispose()
        disposable = AvtoVseApplication.api.getSearchCount(jsonCommand.toString())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result: SearchPostCountModel -> view?.onLoaded(jsonParams, result) },
                { throwable -> view?.onError(throwable.message.toString()) })
    }

    companion object {
        fun filterParams(postType: Int, listData: List<DataInfoModel>): JSONObject {
            val jsonParams = JSONObject().put("type", postType).put("search", true)
            for (model in listData) {
                // Entries with a null key or a null value are skipped.
                val key = model.key ?: continue
                val value = model.value ?: continue
                // A string containing a dash is read as a range, and each side is sent only when
                // it parses to a number above 0. For key "price", "1000-" gives only price_start
                // "1000", and "0-500" gives only price_end "500".
                if (value is String && value.contains("-")) {
                    val range = value.split("-")
                    if ((range[0].toFloatOrNull() ?: 0f) > 0f) jsonParams.put(key + "_start", range[0])
                    if ((range.getOrNull(1)?.toFloatOrNull() ?: 0f) > 0f) jsonParams.put(key + "_end", range[1])
                } else if (value.toString().isNotEmpty()) {
                    jsonParams.put(key, value)
                }
            }
            return jsonParams
        }
    }
}
