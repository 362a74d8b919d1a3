/*
 * Wizard page for the text description of a parts listing: it builds
 * CreatePartsDescriptionFragment with its key and the shared SNCreatePartsModel and counts as
 * complete once the description is non-empty.
 */
package smf.kupiavto.mvp.kasko_insurance.pages.carModel

import androidx.fragment.app.Fragment

import com.tech.freak.wizardpager.model.ReviewItem

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.mvp.sn.views.parts.create.SNCreatePartsModel
import smf.kupiavto.mvp.sn.views.parts.create.pages.partsInfo.CreatePartsDescriptionFragment
import smf.kupiavto.utils.wizard.ValidatedPage

class CreatePartsDescriptionPage(val model: SNCreatePartsModel, title: String) : ValidatedPage(model, title) {

    override fun createFragment(): Fragment {
        return CreatePartsDescriptionFragment.create(key, model)
    }


    override fun getReviewItems(dest: ArrayList<ReviewItem>) {


    }


    override fun isCompleted(): Boolean {
        // Both parts and description are asserted non-null, so this throws NullPointerException
        // while either is unset; once they are set, an empty string gives false along with the
        // message resource.
        return validate(model.parts!!.description!!.length > 0, AvtoVseApplication.cx.resources.getString(R.string.a_vy_ne_ukazali_tekst_obiyavleniya))
    }
}
