/*
 * Holds the state of a VIN check wizard, namely the request data being filled and two flags, and
 * picks its root pages by the hosting activity's type. Type "ru" gives a single VIN page. Any
 * other type gives four pages in this order: plate number, VIN, body number, chassis number. The
 * context must be a VinCheckActivity, because both type and the page list cast it.
 */
package smf.kupiavto.mvp.vinCheck

import android.content.Context

import com.tech.freak.wizardpager.model.PageList

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.model.VinCheckRequestData
import smf.kupiavto.mvp.garage.wizard.carGrnz.VinCarBodyPage
import smf.kupiavto.mvp.garage.wizard.carGrnz.VinCarChassiPage
import smf.kupiavto.mvp.garage.wizard.carGrnz.VinCarGrnzPage
import smf.kupiavto.mvp.garage.wizard.carGrnz.VinPage
import smf.kupiavto.utils.wizard.ValidatedModel

class VinCheckModel(context: Context)
    : ValidatedModel(context) {

    var request = VinCheckRequestData()

    // Always read from the hosting activity; the stored value is only written by the setter
    var type: String = ""
        get() = (mContext as VinCheckActivity).type

    var noVin = false
    var updatingGrnz = false

    /**
     * The comparison is exact, so "RU" or an empty type takes the four-page branch.
     */
    override fun onNewRootPageList(): PageList {
        return if ((mContext as VinCheckActivity).type == "ru") {
            PageList(VinPage(this, AvtoVseApplication.cx.resources.getString(R.string.a_vin_kod_avto)))
        } else {
            PageList(
                    VinCarGrnzPage(this, AvtoVseApplication.cx.resources.getString(R.string.a_gos_nomer_avto)),
                    VinPage(this, AvtoVseApplication.cx.resources.getString(R.string.a_vin_kod_avto)),
                    VinCarBodyPage(this, AvtoVseApplication.cx.resources.getString(R.string.a_nomer_kuzova_avto)),
                    VinCarChassiPage(this, AvtoVseApplication.cx.resources.getString(R.string.a_nomer_shassi_avto)))
        }
    }
}
