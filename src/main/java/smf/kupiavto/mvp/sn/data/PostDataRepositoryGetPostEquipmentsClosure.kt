/*
 * Builds a post_list_equipments request for one car generation and completes the supplied
 * TaskCompletionSource with the post list that comes back. The object is a function: invoking it
 * with a task source starts the call on the IO scheduler and delivers the outcome on the Android
 * main thread, so the caller reads the result from the task and not from a return value.
 */
package smf.kupiavto.mvp.sn.data

import com.google.android.gms.tasks.TaskCompletionSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.model.Post
import smf.kupiavto.mvp.sn.common.ApiCall
import smf.kupiavto.mvp.sn.common.RestException

internal class PostDataRepositoryGetPostEquipmentsClosure(private val generationId: Int) :
        (TaskCompletionSource<ArrayList<Post>>) -> Unit {

    override fun invoke(taskSource: TaskCompletionSource<ArrayList<Post>>) {

        val call = ApiCall("post_list_equipments")
        call.addParameter("car_generation_id", generationId)

        AvtoVseApplication.api
                .getLastPostData(call.payload())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ m ->
                    when(m.status) {
                        // Only status 200 resolves the task with the list. Any other status fails
                        // it with the server's message, and a stream error fails it with
                        // RestException.DEFALT.
                        200 -> taskSource.setResult(m.posts)
                        else -> taskSource.setException(RestException(m.message))
                    }
                }, { _ ->
                    taskSource.setException(RestException.DEFALT)
                })
        }
    }
