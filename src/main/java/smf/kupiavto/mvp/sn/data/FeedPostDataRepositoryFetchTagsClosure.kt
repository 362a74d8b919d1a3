/*
 * Completes the given task at once with a new empty tag list, making no request and sending no
 * statistics event.
 */
package smf.kupiavto.mvp.sn.data

import com.google.android.gms.tasks.TaskCompletionSource

import java.util.ArrayList

import smf.kupiavto.mvp.sn.models.FeedPostTag

internal object FeedPostDataRepositoryFetchTagsClosure : (TaskCompletionSource<ArrayList<FeedPostTag>>) -> Unit {
    override fun invoke(taskSource: TaskCompletionSource<ArrayList<FeedPostTag>>) {
        taskSource.setResult(ArrayList())
    }

}
