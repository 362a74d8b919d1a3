/*
 * Defines a wizard page that counts as complete only when the shared request's car has both a
 * generation identifier and a year, each checked through the inherited validate with its own
 * localized message. The page builds its fragment from its key and the same model.
 */
package smf.kupiavto.mvp.requests.wizard.pages.carModel

import androidx.fragment.app.Fragment
import com.tech.freak.wizardpager.model.ReviewItem
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.mvp.requests.wizard.CreateRequestModel
import smf.kupiavto.utils.wizard.ValidatedPage

class RequestCarModelPage(callbacks: CreateRequestModel, title: String) : ValidatedPage(callbacks, title) {
    private var model = callbacks

    override fun isCompleted(): Boolean {
        // The && short-circuits, so the year is checked only once the generation check passes, and
        // the year message is not reached while the generation check fails.
        return validate(model.request.car.generation.identifier, AvtoVseApplication.cx.resources.getString(R.string.a_vyberite_pokolenie_avto)) &&
                validate(model.request.car.year, AvtoVseApplication.cx.resources.getString(R.string.a_vyberite_god_avto))
    }

    override fun createFragment(): Fragment {
        return RequestCarModelFragment.create(key, model)
    }

    override fun getReviewItems(dest: ArrayList<ReviewItem>) {

    }

    companion object
}
