/*
 * The VIN entry step of the wizard; it hands its VinCheckModel to VinFragment and reports
 * completion from the VIN stored in that model.
 */
package smf.kupiavto.mvp.garage.wizard.carGrnz

import androidx.fragment.app.Fragment
import com.tech.freak.wizardpager.model.ReviewItem
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.mvp.vinCheck.VinCheckModel
import smf.kupiavto.utils.wizard.ValidatedPage

class VinPage(callbacks: VinCheckModel, title: String) : ValidatedPage(callbacks, title) {

    private var model: VinCheckModel;

    init {
        this.model = callbacks;
    }

    override fun createFragment(): Fragment {
        return VinFragment.create(key, model)
    }

    /**
     * Passes the current request.vin and the localized missing-VIN message to the inherited
     * validate and returns whatever it decides.
     */
    override fun isCompleted(): Boolean {
        return (validate(
            model.request.vin,
            AvtoVseApplication.cx.resources.getString(R.string.a_vy_ne_vveli_vin_kod_avto)));
    }

    override fun getReviewItems(dest: ArrayList<ReviewItem>) {

    }

    companion object

}
