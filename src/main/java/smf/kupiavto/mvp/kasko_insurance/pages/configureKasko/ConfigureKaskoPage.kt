/*
 * A wizard page for the insurance options that builds a ConfigureKaskoFragment bound to the shared
 * KaskoWizardModel and counts as complete only when the model's payout passes validate.
 */
package smf.kupiavto.mvp.kasko_insurance.pages.configureKasko

import androidx.fragment.app.Fragment

import com.tech.freak.wizardpager.model.ReviewItem

import java.util.ArrayList

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.mvp.kasko_insurance.KaskoWizardModel
import smf.kupiavto.utils.wizard.ValidatedPage

class ConfigureKaskoPage (
        callbacks: KaskoWizardModel,
        title:String)
    :
        ValidatedPage(callbacks, title)
{
    private val model: KaskoWizardModel

    companion object {
        val PAYOUT_KEY = "payout"
        val STEAL_KEY = "steal"
        val BURN_KEY = "burn"
        val AMORT_KEY = "amort"
        val STO_KEY = "sto"
    }

    init {
        this.model = callbacks
    }

    override fun createFragment(): Fragment {
        // The page key and the same model instance go to the fragment, so the values it writes
        // land in the model that isCompleted checks.
        return ConfigureKaskoFragment.create(key,model)
    }

    override fun isCompleted(): Boolean {
        // Only payout is checked here, and the error text comes from the application context, so
        // no fragment or activity is needed.
        return validate(model.payout, AvtoVseApplication.cx.resources.getString(R.string.a_vy_ne_vybrali_voznagrazhdenie))
    }

    /**
     * This page adds no entries to the review list.
     */
    override fun getReviewItems(dest: ArrayList<ReviewItem>) {

    }
}
