/*
 * Defines the wizard page that builds the generation-picking fragment. The page counts as
 * completed only after at least one generation has been added to model.parts.carGenerations, and
 * it passes that result and a prompt message to validate.
 */
package smf.kupiavto.mvp.kasko_insurance.pages.carModel

import androidx.fragment.app.Fragment

import com.tech.freak.wizardpager.model.ReviewItem

import java.util.ArrayList

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.mvp.sn.views.parts.create.SNCreatePartsModel
import smf.kupiavto.utils.wizard.ValidatedPage

class PickPartsGenerationPage(
    val model: SNCreatePartsModel,
    title: String
) : ValidatedPage(model, title) {
    override fun createFragment(): Fragment {
        // Gives the fragment both the wizard key and the shared model, so its picks update the
        // model this page checks.
        return PickPartsGenerationFragment.create(key, model)
    }

    override fun isCompleted(): Boolean {
        val valid: Boolean =
            (model.parts.carGenerations.isNotEmpty())
        // For example, the result is false with an empty list and true after one pick.
        return validate(valid, AvtoVseApplication.cx.resources.getString(R.string.a_vyberite_podhodyaschee_avto_dlya_zapchasti))
    }


    override fun getReviewItems(dest: ArrayList<ReviewItem>) {
        // Эта страница не добавляет элементов в обзор
    }

    companion object
}
