/*
 * Defines the wizard step for the car model. It creates CarModelFragment with its key and the
 * shared KaskoWizardModel, and counts as complete only when the entered price passes two checks.
 */
package smf.kupiavto.mvp.kasko_insurance.pages.carModel

import androidx.fragment.app.Fragment

import com.tech.freak.wizardpager.model.ReviewItem

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.mvp.kasko_insurance.KaskoWizardModel
import smf.kupiavto.utils.wizard.ValidatedPage

class CarModelPage(callbacks: KaskoWizardModel, title: String) :
    ValidatedPage(callbacks, title) {

    private lateinit var model:KaskoWizardModel

    init{
        model= callbacks
    }

    override fun createFragment(): Fragment {
        return CarModelFragment.create(key,model)
    }
    /**
     * The first check passes when no average is known (0) or the price is strictly below it. For
     * example, an average of 900000 and a price of 900000 fails. The second check is on the price
     * itself.
     */
    override fun isCompleted(): Boolean {
        return validate(
            model.recommendedPrice==0 || model.recommendedPrice>model.price,
            AvtoVseApplication.cx.getResources().getString(R.string.a_summa_strahovaniya_ne_mozhet_prevyshati_srednyuyu_tsenu_na_vashe_avto)
        ) &&
        validate(model.price,
            AvtoVseApplication.cx.getResources().getString(R.string.a_vy_ne_ukazali_strahovuyu_summu))
    }

    override fun getReviewItems(dest: ArrayList<ReviewItem>) {

    }

    companion object
}
