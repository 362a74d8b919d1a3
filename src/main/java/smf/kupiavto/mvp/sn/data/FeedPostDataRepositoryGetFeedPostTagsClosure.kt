/*
 * Searches post tags by text with paging and completes the task with the matching tag list. It
 * sends the sn_search_tag call with the text and page number. The request runs on the IO
 * scheduler, the task is completed on the main thread, and no statistics event is sent.
 */
package smf.kupiavto.mvp.sn.data

import com.google.android.gms.tasks.TaskCompletionSource

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.model.FeedPostTagDataModel
import smf.kupiavto.mvp.sn.common.ApiCall
import smf.kupiavto.mvp.sn.common.RestException
import smf.kupiavto.mvp.sn.models.FeedPostTag

internal class FeedPostDataRepositoryGetFeedPostTagsClosure(private val text:String, private val page:Int) : (TaskCompletionSource<ArrayList<FeedPostTag>>) -> Unit {
    override fun invoke(taskSource: TaskCompletionSource<ArrayList<FeedPostTag>>) {
        val content = ApiCall("sn_search_tag")
                .addParameter("text", text)
                .addParameter("page", page)
                .payload()
        AvtoVseApplication.api.getFeedPostTags(content)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ tagsResponse: FeedPostTagDataModel ->
                    val status = tagsResponse.status
                    // The status may be null, which is handled as a failure alongside any non-200
                    // value and reported with the server's message.
                    if (status == null || status != 200) {
                        taskSource.setException(RestException(tagsResponse.message))
                    } else {
                        taskSource.setResult(tagsResponse.tags)
                    }
                }, {
                    // Stream errors use RestException.DEFALT.
                    taskSource.setException(RestException.DEFALT)
                })
    }

}
