/*
 * Describes the wizard step whose form is CarVinFragment: it hands the fragment its key and the
 * shared KaskoWizardModel, adds no review items, and reports completion from the model's price.
 */
package smf.kupiavto.mvp.kasko_insurance.pages.carModel

import androidx.fragment.app.Fragment

import com.tech.freak.wizardpager.model.ReviewItem

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.mvp.kasko_insurance.KaskoWizardModel
import smf.kupiavto.utils.wizard.ValidatedPage

class CarVinPage(callbacks: KaskoWizardModel, title: String) : ValidatedPage(callbacks, title) {


    private var model: KaskoWizardModel = callbacks


    override fun createFragment(): Fragment {
        return CarVinFragment.create(key, model)
    }


    override fun getReviewItems(dest: ArrayList<ReviewItem>) {


    }


    override fun isCompleted(): Boolean {

        // Completion depends on the price, not on the fields the fragment edits; the string
        // resource is the message passed to the inherited validate.
        return validate(model.price, AvtoVseApplication.cx.resources.getString(R.string.a_vy_ne_ukazali_strahovuyu_summu))
    }

    companion object
}
