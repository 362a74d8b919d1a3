/*
 * Completes any task it is given at once with a default-constructed FeedPostCommentsDataModel,
 * without making any request.
 */
package smf.kupiavto.mvp.sn.views.home.videoPlay

import com.google.android.gms.tasks.TaskCompletionSource
import smf.kupiavto.model.FeedPostCommentsDataModel

internal object TimelineViewHolderSetupPostCommentsMAdapterLoadMoreRepliesClickedClosure : (TaskCompletionSource<FeedPostCommentsDataModel>) -> Unit {

    override fun invoke(taskSource: TaskCompletionSource<FeedPostCommentsDataModel>) {
        taskSource.setResult(FeedPostCommentsDataModel())
    }

}
