/*
 * Searches post locations by title text, one page at a time, and completes the task with the
 * location list. No statistics event is sent before the request. The call runs on the IO
 * scheduler, and the result arrives on the main thread.
 */
package smf.kupiavto.mvp.sn.data

import com.google.android.gms.tasks.TaskCompletionSource

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.model.FeedPostLocationDataModel
import smf.kupiavto.mvp.sn.common.ApiCall
import smf.kupiavto.mvp.sn.common.RestException
import smf.kupiavto.mvp.sn.models.FeedPostLocation

internal class FeedPostDataRepositoryGetFeedPostLocationsClosure(private val text:String, private val page:Int) : (TaskCompletionSource<ArrayList<FeedPostLocation>>) -> Unit {
    override fun invoke(taskSource: TaskCompletionSource<ArrayList<FeedPostLocation>>) {
        val content = ApiCall("sn_search_location")
                .addParameter("title", text)
                .addParameter("page", page)
                .payload()
        AvtoVseApplication.api.getFeedPostLocations(content)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ locationDataModel: FeedPostLocationDataModel ->
                    val status = locationDataModel.status
                    // A null or non-200 status fails the task with a RestException holding the
                    // server's message.
                    if (status == null || status != 200) {
                        taskSource.setException(RestException(locationDataModel.message))
                    } else {
                        taskSource.setResult(locationDataModel.locations)
                    }
                }, {
                    // Stream errors fall back to RestException.DEFALT.
                    taskSource.setException(RestException.DEFALT)
                })
    }

}
