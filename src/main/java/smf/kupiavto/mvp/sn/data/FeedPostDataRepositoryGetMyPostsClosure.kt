/*
 * Fetches one page of the current user's feed posts and completes a Play services
 * TaskCompletionSource with the list. The class is itself a function taking that source: invoke
 * builds the request, runs it on the IO scheduler, and delivers the reply on the main thread to
 * onPosts or onError, each of which completes the source.
 */
package smf.kupiavto.mvp.sn.data

import com.google.android.gms.tasks.TaskCompletionSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.model.FeedPostDataModel
import smf.kupiavto.mvp.sn.common.ApiCall
import smf.kupiavto.mvp.sn.common.RestException
import smf.kupiavto.mvp.sn.models.FeedPost

internal class FeedPostDataRepositoryGetMyPostsClosure(
    private val page: Int
) : (TaskCompletionSource<ArrayList<FeedPost>>) -> Unit {
    /**
     * Only a status of exactly 200 counts as success. A null or any other status, say 404, fails
     * the task with a RestException carrying the server's message. Each post passes through
     * mutateMedia before the list is handed over.
     */
    private fun onPosts(
        taskSource: TaskCompletionSource<ArrayList<FeedPost>>,
        model: FeedPostDataModel
    ) {
        if (model.status != null && model.status == 200) {
            model.feedPosts.forEach { it.mutateMedia() }
            taskSource.setResult(model.feedPosts)
        } else {
            taskSource.setException(RestException(model.message))
        }
    }

    private fun onError(taskSource: TaskCompletionSource<ArrayList<FeedPost>>, e: Throwable) {
        taskSource.setException(RestException.DEFALT)
    }

    override fun invoke(taskSource: TaskCompletionSource<ArrayList<FeedPost>>) {
        ApiCall("sn_get_my_posts")
            .addParameter("page", page)
            .payload()
            .let {
                AvtoVseApplication.api
                    .getFeedPosts(it)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        { onPosts(taskSource, it) },
                        { onError(taskSource, it) }
                    )
            }
    }
}
