/*
 * Loads one page of feed blocks, filtered by the selected car when it has a code, and completes a
 * TaskCompletionSource with the suggestion items from the reply. Work runs on the io scheduler and
 * the reply is handled on the Android main thread. Status 200 builds the list, 202 triggers
 * viewModel.refresh(), and other statuses or stream errors fail the task.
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

internal class HomeViewModelGetHomeBlocksClosure(
    private val page: Int,
    private val viewModel: HomeViewModel
) : (TaskCompletionSource<ArrayList<TimelineItem>>) -> Unit {
    override fun invoke(source: TaskCompletionSource<ArrayList<TimelineItem>>) {
        val apiparams = ApiCall("feed_blocks")
            .addParameter("page", page)
        // An empty car code means no car filter, so the parameter is left out rather than sent
        // blank.
        if(viewModel.selectedCar.code.isNotEmpty()){
            apiparams.addParameter("car_code", viewModel.selectedCar.code)
        }
        val response = apiparams.payload()

        AvtoVseApplication.api.getFeedPosts(response)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                when (it.status) {
                    200 -> {
                        // No banner is inserted here, so the list holds only suggestions and may
                        // be empty.
                        val list = arrayListOf<TimelineItem>()
                        if (it.suggestItems.isNotEmpty())
                            it.suggestItems.forEachIndexed { index, item ->
                                // ids count down from -page - 1
                                list.add(TimelineItem(
                                    (page * -1L) - index + -1,
                                    null,
                                    suggest = item,
                                    type = TimelineItemType.SUGGEST,
                                ))
                            }

                        // The flag is only ever raised here; a false needUpdate leaves the current
                        // value unchanged.
                        if (it.needUpdate) viewModel.needUpdateApp.value = true
                        source.setResult(list)
                    }
                    202 -> viewModel.refresh()
                    else -> source.setException(RestException(it.message))
                }
            }, {
                source.setException(RestException.DEFALT)
            })
    }
}
