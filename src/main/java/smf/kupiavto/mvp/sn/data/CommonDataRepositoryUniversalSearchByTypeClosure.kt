/*
 * Runs one page of the universal search for a single result type and completes the given
 * TaskCompletionSource with the outcome. invoke builds the sn_search payload, sends it on the io
 * scheduler and handles the reply on the main thread.
 */
package smf.kupiavto.mvp.sn.data

import com.google.android.gms.tasks.TaskCompletionSource

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.model.SearchResultDataModel
import smf.kupiavto.mvp.sn.common.ApiCall
import smf.kupiavto.mvp.sn.common.RestException
import smf.kupiavto.mvp.sn.models.SearchResultItemType

internal class CommonDataRepositoryUniversalSearchByTypeClosure(private val searchText: String,
                                           private val type: SearchResultItemType,
                                           private val page: Int) :
        (TaskCompletionSource<SearchResultDataModel>) -> Unit {
    override fun invoke(taskSource: TaskCompletionSource<SearchResultDataModel>) {
        // The type is sent by its enum constant name.
        val payload = ApiCall("sn_search")
                .addParameter("searchText", searchText)
                .addParameter("type", type.name)
                .addParameter("page", page)
                .payload()

        AvtoVseApplication.api
                .getUniversalSearch(payload)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ onSuccess(taskSource, it!!) },
                        { onError(taskSource, it) })
    }

    private fun onSuccess(taskSource: TaskCompletionSource<SearchResultDataModel>,
                          model: SearchResultDataModel) {
        // A missing or non-200 status fails the task with the localized nothing-found message, so
        // callers get an empty search as an error, not as an empty result.
        if (model.status == null || model.status != 200) {
            taskSource.setException(Exception(AvtoVseApplication.cx.resources.getString(R.string.a_nichego_ne_naydeno)))
        } else {
            taskSource.setResult(model)
        }
    }

    private fun onError(taskSource: TaskCompletionSource<SearchResultDataModel>,
                        throwable: Throwable) {
        // Every request failure becomes RestException.DEFALT; the throwable itself is not passed
        // on.
        taskSource.setException(RestException.DEFALT)
    }
}
