/*
 * A wizard page for the car-details step of creating a car question: it shares the wizard model,
 * builds its fragment from the page key and that model, and reports completion by checking the
 * post's car volume and mileage through the inherited validate with string-resource messages.
 */
package smf.kupiavto.mvp.post.wizard.pages.carDetails

import androidx.fragment.app.Fragment

import com.tech.freak.wizardpager.model.ReviewItem

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.mvp.sn.views.carQuestion.createCarQuestion.CreateCarQuestionWizardModel
import smf.kupiavto.utils.wizard.ValidatedPage

class QuestionCarDetailsPage(
    callbacks: CreateCarQuestionWizardModel,
    title: String
) : ValidatedPage(callbacks, title) {

    /**
     * Holds the same model object that was passed to the superclass as callbacks, so the fragment
     * and the validation read one shared state.
     */
    private var model: CreateCarQuestionWizardModel

    init {
        this.model = callbacks
    }

    override fun createFragment(): Fragment {
        return QuestionCarDetailsFragment.create(key, model)
    }

    /**
     * Adds nothing to the review list.
     */
    override fun getReviewItems(dest: ArrayList<ReviewItem>) {}

    override fun isCompleted(): Boolean {
        if (model.carType == "AUTOMOBILE") {
            // Because of the short-circuit &&, mileage is only validated once volume has passed.
            return validate(
                model.post.car.volume,
                AvtoVseApplication.cx.resources.getString(R.string.a_vy_ne_ukazali_obiem)
            ) && validate(
                model.post.car.mileage,
                AvtoVseApplication.cx.resources.getString(R.string.a_vy_ne_ukazali_probeg)
            )
        } else {
            return validate(
                model.post.car.volume,
                AvtoVseApplication.cx.resources.getString(R.string.a_vy_ne_ukazali_obiem)
            ) && validate(
                model.post.car.mileage,
                AvtoVseApplication.cx.resources.getString(R.string.a_vy_ne_ukazali_probeg)
            )
        }
    }

    companion object
}
