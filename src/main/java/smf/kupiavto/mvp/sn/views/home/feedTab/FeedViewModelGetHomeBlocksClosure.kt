/*
 * Fetches one page of feed blocks from the API on an IO thread and, back on the main thread, turns
 * the response into timeline items delivered through the TaskCompletionSource passed to invoke.
 * The caller starts the request by invoking the closure and then waits on the task. Status 200
 * completes the task with the items, 202 asks the model to refresh, and any other status or stream
 * error fails the task with a RestException.
 */
package smf.kupiavto.mvp.sn.views.home.feedTab

import com.google.android.gms.tasks.TaskCompletionSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.mvp.sn.common.ApiCall
import smf.kupiavto.mvp.sn.common.RestException
import smf.kupiavto.mvp.sn.views.home.videoPlay.TimelineItem
import smf.kupiavto.mvp.sn.views.home.videoPlay.TimelineItemType

internal class FeedViewModelGetHomeBlocksClosure(private val page: Int, private val model: FeedViewModel) : Function1<TaskCompletionSource<ArrayList<TimelineItem>>, Unit> {
    override fun invoke(taskSource: TaskCompletionSource<ArrayList<TimelineItem>>) {
        val call = ApiCall("feed_blocks").addParameter("page", page)
        AvtoVseApplication.api.getFeedPosts(call.payload())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ post ->
                    when (post.status) {
                        200 -> {
                            val ret = arrayListOf<TimelineItem>()
                            if (post.suggestItems.isNotEmpty()) {
                                // Suggest items get negative ids derived from the page number
                                var idx = -((page + 1L) shl 32)
                                // Worked ids: for page 0, idx starts at -4294967296, so the first
                                // suggestion gets -4294967297 and the second -4294967298. For page
                                // 1 it starts at -8589934592, so each page's ids count down inside
                                // their own block.
                                post.suggestItems.forEach { suggestItem ->
                                    ret += TimelineItem(--idx, suggest = suggestItem, type = TimelineItemType.SUGGEST)
                                }
                            }
                            if (post.banners.isNotEmpty()) {
                                // The banner goes into the middle of the suggestions. With 5
                                // suggestions, 5 / 2 is 2, so it lands at index 2; with none, it
                                // lands at index 0. Only the first banner is used, and it always
                                // gets id -11.
                                val position = ret.size / 2
                                val banner = post.banners.first()
                                ret.add(position, TimelineItem(-11, notification = banner, type = TimelineItemType.BANNER))
                            }
                            if (post.needUpdate) {
                                // The flag is only set to true here and never cleared.
                                model.needUpdateApp.value = true
                            }
                            taskSource.setResult(ret)
                        }
                        202 -> {
                            // Only the refresh call happens in this branch.
                            model.refresh()
                        }
                        else -> {
                            taskSource.setException(RestException(post.message))
                        }
                    }

                }, {
                    // Any error signalled by the stream ends here and fails the task with the
                    // fixed RestException.DEFALT, whatever the cause.
                    taskSource.setException(RestException.DEFALT)
                })

    }

}
