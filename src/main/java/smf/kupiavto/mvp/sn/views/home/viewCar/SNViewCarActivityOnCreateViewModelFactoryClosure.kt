/*
 * Factory that ignores the requested class and always builds SNViewCarModel from the application
 * and the activity, cast to whatever type was asked for.
 */
package smf.kupiavto.mvp.sn.views.home.viewCar

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import smf.kupiavto.AvtoVseApplication

class SNViewCarActivityOnCreateViewModelFactoryClosure(
    private val app: AvtoVseApplication,
    private val activity: SNViewCarActivity) : ViewModelProvider.Factory {

    override fun <T : ViewModel?> create(aClass: Class<T>): T {
        return SNViewCarModel(app, activity) as T
    }


}
