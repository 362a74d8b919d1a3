/*
 * Requests page 1 of the choices for one step of a car modification form and settles the
 * completion source with them. The step is named by objectType and sent as its enum name. The car
 * carries the ids picked so far, so a step can only be asked for once the earlier fields of car
 * are set. A status of 200 succeeds and any other status fails.
 */
package smf.kupiavto.mvp.sn.data

import com.google.android.gms.tasks.TaskCompletionSource

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.model.Car
import smf.kupiavto.model.CrudListModel
import smf.kupiavto.mvp.sn.common.ApiCall
import smf.kupiavto.mvp.sn.common.RestException
import smf.kupiavto.mvp.sn.views.posts.create.ObjectType

internal class CrudDataRepositoryGetObjectListClosure(private val objectType: ObjectType, private val car: Car) : (TaskCompletionSource<CrudListModel>) -> Unit {

    override fun invoke(taskSource: TaskCompletionSource<CrudListModel>) {
        // The generation id is sent for every step, so car.generation must be filled even for the
        // first step.
        val note: String = ApiCall("getCarModificationForm")
            .addParameter("page", 1)
            .addParameter("type", objectType.name)
            .addParameter("carGeneration_id", car.generation.identifier)
            .apply {
                // Each step of the form also sends the ids already chosen in the earlier steps
                when (objectType) {
                    ObjectType.GASOLINE_TYPE -> addParameter("carBody_id", car.carBody.identifier)
                    // For example, WHEEL_TYPE sends carGeneration_id, carBody_id and
                    // gasolineType_id, together with type "WHEEL_TYPE" and page 1.
                    ObjectType.WHEEL_TYPE -> {
                        addParameter("carBody_id", car.carBody.identifier)
                        addParameter("gasolineType_id", car.gasolineType.identifier)
                    }
                    ObjectType.TRANSMISSION_TYPE -> {
                        addParameter("carBody_id", car.carBody.identifier)
                        addParameter("gasolineType_id", car.gasolineType.identifier)
                        addParameter("wheelType_id", car.wheelType.identifier)
                    }
                    ObjectType.MODIFICATION -> {
                        addParameter("carBody_id", car.carBody.identifier)
                        addParameter("gasolineType_id", car.gasolineType.identifier)
                        addParameter("wheelType_id", car.wheelType.identifier)
                        addParameter("transmissionType_id", car.transmissionType.identifier)
                    }
                    // EQUIPMENT skips the body, fuel, wheel and transmission ids and narrows only
                    // by the chosen modification. Any other type sends just the generation id.
                    ObjectType.EQUIPMENT -> addParameter("modification_id", car.modification.identifier)
                    else -> {}
                }
            }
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
