/*
 * Holds the car being created, its photos and a flag for the wizard, and chooses which pages the
 * wizard shows from the car type set on the host activity. getCarType and onNewRootPageList both
 * cast mContext to CreateCarActivity. This model must therefore be built with that activity as its
 * context, or a ClassCastException follows.
 */
package smf.kupiavto.mvp.garage.wizard

import android.content.Context

import com.tech.freak.wizardpager.model.PageList

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.model.Car
import smf.kupiavto.model.Value
import smf.kupiavto.mvp.garage.wizard.carDetails.CarDetailsPage
import smf.kupiavto.mvp.garage.wizard.carExpirations.CarExpirationsPage
import smf.kupiavto.mvp.garage.wizard.carState.CarStatePage
import smf.kupiavto.mvp.garage.wizard.carTechNumbers.CarTechNumbersPage
import smf.kupiavto.mvp.garage.wizard.carModelPage.CarModelPage
import smf.kupiavto.utils.wizard.ValidatedModel

import java.util.ArrayList

class CreateCarModel(context: Context) : ValidatedModel(context) {
    var car = Car()
    var updatingGrnz = false
    var photos = ArrayList<Value>()


    private var carType = "AUTOMOBILE"

    /**
     * Reads the activity's value on each call; the carType field set by setCarType or
     * onNewRootPageList is not consulted.
     */
    fun getCarType() : String{
        return (mContext as CreateCarActivity).carType
    }
    fun setCarType(carType: String){
        this.carType = carType
    }
    override fun onNewRootPageList(): PageList {
        carType = (mContext as CreateCarActivity).carType
        // COMMERCIAL and MOTORBIKE get five pages, starting with model and details. Any other
        // type, such as the default AUTOMOBILE, gets only state, tech numbers and expirations, in
        // that order.
        return if (getCarType() == "COMMERCIAL" || getCarType() == "MOTORBIKE") {
            PageList(CarModelPage(this, AvtoVseApplication.cx.resources.getString(R.string.a_osnovnaya_informatsiya)),
                    CarDetailsPage(this, AvtoVseApplication.cx.resources.getString(R.string.a_parametry_transporta)),
                    CarStatePage(this, AvtoVseApplication.cx.resources.getString(R.string.a_sostoyanie_transporta)),
                    CarTechNumbersPage(this, AvtoVseApplication.cx.resources.getString(R.string.a_dopolnitelinye_dannye)),
                    CarExpirationsPage(this, AvtoVseApplication.cx.resources.getString(R.string.important_date))
            )

        } else {
            PageList(
                    CarStatePage(this, AvtoVseApplication.cx.resources.getString(R.string.a_sostoyanie_avto)),
                    CarTechNumbersPage(this, AvtoVseApplication.cx.resources.getString(R.string.a_dopolnitelinye_dannye)),
                    CarExpirationsPage(this, AvtoVseApplication.cx.resources.getString(R.string.important_date))
            )
        }
    }
}
