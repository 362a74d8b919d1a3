/*
 * Requests one page of a feed block identified by key and completes a TaskCompletionSource with
 * timeline items built from the reply. The call runs on the io scheduler and the reply is handled
 * on the Android main thread, so the task completion and the viewModel updates happen there. A 200
 * reply yields the suggestion items plus an optional banner in the middle, a 202 reply asks
 * viewModel to refresh, and other statuses or stream errors fail the task with a RestException.
 */
package smf.kupiavto.mvp.sn.views.home

import com.google.android.gms.tasks.TaskCompletionSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.mvp.sn.common.ApiCall
import smf.kupiavto.mvp.sn.common.RestException
import smf.kupiavto.mvp.sn.views.home.videoPlay.TimelineItem
import smf.kupiavto.mvp.sn.views.home.videoPlay.TimelineItemType

internal class HomeViewModelGetHomeBlockClosure(
    private val key: String,
    private val page: Int,
    private val viewModel: HomeViewModel
) : (TaskCompletionSource<ArrayList<TimelineItem>>) -> Unit {
    override fun invoke(source: TaskCompletionSource<ArrayList<TimelineItem>>) {
        val response = ApiCall("feed_block")
            .addParameter("key", key)
            .addParameter("page", page)
            .payload()

        AvtoVseApplication.api.getFeedPosts(response)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                when (it.status) {
                    200 -> {
                        val list = arrayListOf<TimelineItem>()
                        if (it.suggestItems.isNotEmpty())
                            // For page 2 the ids are -3, -4 and -5 for indexes 0, 1 and 2.
                            it.suggestItems.forEachIndexed { index, item ->
                                // ids count down from -page - 1
                                list.add(TimelineItem(
                                    (page * -1L) - index + -1,
                                    null,
                                    suggest = item,
                                    type = TimelineItemType.SUGGEST,
                                ))
                            }
                        if (it.banners.isNotEmpty()) {
                            // Integer division puts the banner in the middle: with 5 suggestions
                            // it goes at index 2, and with none it becomes the only item; only the
                            // first banner is used.
                            val index = list.size / 2
                            list.add(
                                index,
                                TimelineItem(-11,
                                    null,
                                    notification = it.banners.first(),
                                    type = TimelineItemType.BANNER)
                            )
                        }

                        if (it.needUpdate) viewModel.needUpdateApp.value = true
                        source.setResult(list)
                    }
                    // Hands control to viewModel.refresh() instead of settling source in this
                    // branch.
                    202 -> viewModel.refresh()
                    else -> source.setException(RestException(it.message))
                }
            }, {
                // Any stream error, whatever its cause, fails the task with the shared
                // RestException.DEFALT rather than a server message.
                source.setException(RestException.DEFALT)
            })
    }
}
