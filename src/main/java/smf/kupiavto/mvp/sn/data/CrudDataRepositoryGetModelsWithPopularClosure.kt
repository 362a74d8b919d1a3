/*
 * Loads page 1 of the models for one brand and settles the completion source with the reply. It
 * follows the same io-then-main-thread path and status check as the other list closures. The
 * command sent depends on the car type.
 */
package smf.kupiavto.mvp.sn.data

import com.google.android.gms.tasks.TaskCompletionSource

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.model.CrudListModel
import smf.kupiavto.mvp.sn.common.ApiCall
import smf.kupiavto.mvp.sn.common.RestException

internal class CrudDataRepositoryGetModelsWithPopularClosure(private val brandId: Int, private val carType: String) : (TaskCompletionSource<CrudListModel>) -> Unit {

    override fun invoke(taskSource: TaskCompletionSource<CrudListModel>) {
        // The command starts as getModificationModels and is switched to getModels only for
        // "COMMERCIAL" or "MOTORBIKE". Any other string, including one in different case, keeps
        // the first command.
        val note = ApiCall("getModificationModels")
            .addParameter("brand_id", brandId)
            .addParameter("page", 1)
            .apply { when (carType) {
                "COMMERCIAL" -> { setCommand("getModels") }
                "MOTORBIKE" -> { setCommand("getModels") }
            } }
            .payload()

        AvtoVseApplication.api.getCrudListData(note)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { m ->
                    if (m.status == 200) {
                        taskSource.setResult(m)
                    } else {
                        taskSource.setException(RestException(m.message))
                    }
                },
                { taskSource.setException(RestException.DEFALT) })
    }

}
