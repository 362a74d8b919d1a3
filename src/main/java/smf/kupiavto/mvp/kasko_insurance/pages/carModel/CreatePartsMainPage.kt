/*
 * Wizard page for the part's title and price: it creates CreatePartsMainFragment under its own key
 * and shares the same model with it. The page reports completion only when the part has a positive
 * price and a non-empty title.
 */
package smf.kupiavto.mvp.kasko_insurance.pages.carModel

import androidx.fragment.app.Fragment
import com.tech.freak.wizardpager.model.ReviewItem
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.mvp.sn.views.parts.create.SNCreatePartsModel
import smf.kupiavto.utils.wizard.ValidatedPage

class CreatePartsMainPage(val model: SNCreatePartsModel, title: String) : ValidatedPage(model, title) {

    override fun createFragment(): Fragment {
        return CreatePartsMainFragment.create(key, model)
    }

    override fun getReviewItems(dest: ArrayList<ReviewItem>) {

    }

    override fun isCompleted(): Boolean {
        // The checks are joined with &&, so the title is checked only after the price is above 0.
        return validate(model.parts.price > 0, AvtoVseApplication.cx.resources.getString(R.string.a_vy_ne_ukazali_tsenu_za_zapchasti)) &&
            validate(model.parts.title.isNotEmpty(), AvtoVseApplication.cx.resources.getString(R.string.a_vy_ne_ukazali_nazvanie_zapchasti))
    }

}
