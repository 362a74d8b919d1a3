/*
 * Defines the wizard page for the email step. It keeps the KaskoWizardModel passed to its
 * constructor and builds an EmailKaskoFragment bound to that model and its key. The page counts as
 * complete when the inherited validate check accepts model.email, given the message for a missing
 * email.
 */
package smf.kupiavto.mvp.kasko_insurance.pages.userEmail

import androidx.fragment.app.Fragment

import com.tech.freak.wizardpager.model.ReviewItem

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.mvp.kasko_insurance.KaskoWizardModel
import smf.kupiavto.utils.wizard.ValidatedPage

class EmailKaskoPage(callbacks: KaskoWizardModel, title: String): ValidatedPage(callbacks, title) {
    private var model: KaskoWizardModel? = null

    companion object {
        val PAYOUT_KEY = "payout"
        val STEAL_KEY = "steal" //угон
        val BURN_KEY = "burn" //пожар
        val AMORT_KEY = "amort" //амортизация
        val STO_KEY = "sto"
    }

    override fun createFragment(): Fragment {
        return EmailKaskoFragment.create(key, model!!)
    }

    override fun getReviewItems(dest: ArrayList<ReviewItem>)
    {

    }
    init {
        this.model = callbacks!!
    }

    override fun isCompleted(): Boolean {
        return validate(model!!.email, AvtoVseApplication.cx.resources.getString(R.string.a_vy_ne_vveli_email))
    }

}
