/*
 * Loads the user's garage into an observable list and wraps the similar-profiles request in a
 * Google Task. Both run the API call on the IO scheduler and handle the result on the main thread.
 */
package smf.kupiavto.mvp.sn.data

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.model.Car
import smf.kupiavto.mvp.sn.common.ApiCall
import smf.kupiavto.mvp.sn.common.RestException
import smf.kupiavto.mvp.sn.common.task
import smf.kupiavto.mvp.sn.models.ProfilesModel

class GarageDataRepository {

    /**
     * Starts with an empty list, so observers get a non-null value before any load finishes.
     */
    val cars: MutableLiveData<ArrayList<Car>> = MutableLiveData(ArrayList())

    fun getCars(): LiveData<ArrayList<Car>> = cars

    /**
     * Only the first page is requested, with up to 100 cars. A non-200 status or a network error
     * leaves the current list as it was.
     */
    fun loadCars() {
        val api = ApiCall("myGarage")
                .addParameter("page", 1)
                .addParameter("perPage", 100)
        // Results are observed on the main thread because cars.value uses setValue, which LiveData
        // only allows there.
        AvtoVseApplication.api.getGarageList(api.payload())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ model ->
                    if (model.status == 200) cars.value = model.cars
                }, {})
    }

    /**
     * The task helper supplies the completion source. The Task finishes when the request succeeds
     * or fails.
     */
    fun getSimilarProfileByCar(car: Car, page: Int): Task<ProfilesModel> {
        return task<ProfilesModel> { taskSource: TaskCompletionSource<ProfilesModel> ->
            val api = ApiCall("sn_similarProfilesByCar")
                    .addParameter("car_code", car.code)
                    .addParameter("page", page)
            // A 200 status completes the Task with the model. Any other status fails it with the
            // server's message.
            AvtoVseApplication.api.getProfiles(api.payload())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ model ->
                        if (model.status == 200) taskSource.setResult(model)
                        else taskSource.setException(RestException(model.message))
                    }, {
                        // Network and parsing errors all map to the one shared connection-error
                        // exception.
                        taskSource.setException(RestException.DEFALT)
                    })
        }
    }
}
