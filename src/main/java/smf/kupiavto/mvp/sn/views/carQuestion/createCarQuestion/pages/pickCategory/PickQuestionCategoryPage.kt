/*
 * Wizard page for the question category step, creating its fragment with the page key and the
 * shared model. It adds no review items and counts as complete only once the model's category
 * identifier is nonzero.
 */
package smf.kupiavto.mvp.sn.views.carQuestion.createCarQuestion.pages.pickCategory

import androidx.fragment.app.Fragment

import com.tech.freak.wizardpager.model.ReviewItem

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.mvp.sn.views.carQuestion.createCarQuestion.CreateCarQuestionWizardModel
import smf.kupiavto.utils.wizard.ValidatedPage

class PickQuestionCategoryPage(
  val model: CreateCarQuestionWizardModel,
  title: String
) : ValidatedPage(model, title) {
  companion object {}

  override fun createFragment(): Fragment {
    return PickQuestionCategoryFragment.create(key, this.model)
  }

  override fun getReviewItems(dest: ArrayList<ReviewItem>) {
  }

  override fun isCompleted(): Boolean {
    // An identifier of 0 means no category has been picked; validate gets the localized prompt for
    // that case.
    return validate(
      this.model.partsCategory.identifier != 0,
      AvtoVseApplication
        .cx.resources.getString(R.string.a_vyberite_kategoriyu_voprosa)
    )
  }
}
