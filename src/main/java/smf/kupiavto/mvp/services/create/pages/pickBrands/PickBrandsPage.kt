/*
 * Describes the brand-picking step of the service creation wizard. It builds a PickBrandsFragment
 * bound to the same CreateServiceModel and judges the step complete from that model's brand
 * selection.
 */
package smf.kupiavto.mvp.services.create.pages.pickBrands

import androidx.fragment.app.Fragment

import com.tech.freak.wizardpager.model.ReviewItem

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.mvp.services.create.CreateServiceModel
import smf.kupiavto.utils.wizard.ValidatedPage

class PickBrandsPage(callbacks: CreateServiceModel, title: String) : ValidatedPage(callbacks, title) {
    private var model: CreateServiceModel = callbacks;
    override fun createFragment(): Fragment {
        return PickBrandsFragment.create(key, model)
    }

    override fun isCompleted(): Boolean {
        // The step counts as complete when all brands are chosen or at least one brand is
        // selected; the result and a resource message go to validate.
        return (model.service.allBrands || model.service.brands.isNotEmpty()).validate(
            AvtoVseApplication.cx.resources.getString(
                R.string.a_vy_ne_vybrali_obsluzhivaemye_modeli
            )
        )
    }

    override fun getReviewItems(dest: ArrayList<ReviewItem>) {

    }

    companion object

}
