/*
 * Describes the customer wizard page. It creates a CreateKaskoCustomerFragment keyed by the page
 * title and counts as complete when the IIN for its role passes validate: driver_iin for the
 * R.string.a_strahovateli title and owner_iin for any other title.
 */
package smf.kupiavto.mvp.kasko_insurance.pages.createCustomer

import androidx.fragment.app.Fragment

import com.tech.freak.wizardpager.model.ReviewItem

import java.util.ArrayList

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.mvp.kasko_insurance.KaskoWizardModel
import smf.kupiavto.utils.wizard.ValidatedPage

class CreateKaskoCustomerPage (
        callbacks: KaskoWizardModel,
        title:String)
    :
        ValidatedPage(callbacks, title)
{
    private val model: KaskoWizardModel

    companion object {
        val IIN= "iin"
        val FNAME= "fname"
        val LNAME= "lname"
        val MNAME = "mname"
    }

    init {
        this.model = callbacks
    }

    override fun createFragment(): Fragment {
        // The title doubles as the fragment key, and the fragment compares it with the same
        // resource string to pick driver or owner fields.
        return CreateKaskoCustomerFragment.create(title,model)
    }

    override fun isCompleted(): Boolean {
        if (title == AvtoVseApplication.cx.resources.getString(R.string.a_strahovateli))
            return validate(model.driver_iin, AvtoVseApplication.cx.resources.getString(R.string.a_vy_ne_ukazali_iin))
        else
            return validate(model.owner_iin, AvtoVseApplication.cx.resources.getString(R.string.a_vy_ne_ukazali_iin))
    }

    /**
     * This page adds no entries to the review list.
     */
    override fun getReviewItems(dest: ArrayList<ReviewItem>) {

    }
}
