package smf.kupiavto.mvp.parts.filter

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.model.DataInfoModel
import smf.kupiavto.model.SearchPostCountModel
import smf.kupiavto.mvp.post.filter.FilterContract
import smf.kupiavto.mvp.post.filter.FilterPresenter

// Фильтр запчастей: те же параметры из полей фильтра, что у объявлений, и число найденных запчастей (parts_list)
class PartsFilterPresenter : FilterContract.FilterPresenter {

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
        val jsonParams = FilterPresenter.filterParams(postType, listData)
        val jsonCommand = JSONObject().put("command", "parts_list").put("params", JSONObject(jsonParams.toString()).put("page", 1).put("perPage", 1))
        view?.onLog(0, "FilterParams", jsonCommand.toString())
        disposable?.dispose()
        disposable = AvtoVseApplication.api.getSearchCount(jsonCommand.toString())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result: SearchPostCountModel -> view?.onLoaded(jsonParams, result) },
                { throwable -> view?.onError(throwable.message.toString()) })
    }
}
