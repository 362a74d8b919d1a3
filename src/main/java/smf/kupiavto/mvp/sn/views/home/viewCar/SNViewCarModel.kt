/*
 * Exposes the garage repository's car list as LiveData and passes the failure listener on to
 * BaseViewModel.
 */
package smf.kupiavto.mvp.sn.views.home.viewCar

import androidx.lifecycle.LiveData

import com.google.android.gms.tasks.OnFailureListener

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.model.Car
import smf.kupiavto.mvp.sn.common.BaseViewModel

class SNViewCarModel(private val app: AvtoVseApplication, onFailureListener: OnFailureListener) : BaseViewModel(onFailureListener) {

    /**
     * Read once at construction, so assigning a different LiveData here later does not change the
     * repository.
     */
    var cars: LiveData<ArrayList<Car>> = app.garageDataRepository.cars

    fun init() {

    }
}
