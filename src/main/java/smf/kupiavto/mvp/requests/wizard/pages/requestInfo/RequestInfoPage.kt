/*
 * Wizard page for the request-info step: it holds the shared CreateRequestModel, builds a
 * RequestInfoFragment bound to it, and counts as complete only when the model's city identifier
 * passes the inherited validate check.
 */
package smf.kupiavto.mvp.requests.wizard.pages.requestInfo

import androidx.fragment.app.Fragment
import com.tech.freak.wizardpager.model.Page
import com.tech.freak.wizardpager.model.ReviewItem
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.mvp.requests.wizard.CreateRequestModel
import smf.kupiavto.utils.wizard.ValidatedPage

class RequestInfoPage(callbacks: CreateRequestModel, title: String) : ValidatedPage(callbacks, title) {
    private var model: CreateRequestModel? = null

    init {
        this.model = callbacks
    }

    override fun createFragment(): Fragment {
        return RequestInfoFragment.create(key, model!!)
    }

    /**
     * Replaces the model and returns the page for chaining, so later createFragment calls use the
     * new model.
     */
    fun injectModel(model: CreateRequestModel): Page {
        this.model = model
        return this
    }

    override fun getReviewItems(dest: ArrayList<ReviewItem>) {

    }

    /**
     * Completion depends only on the city identifier, and the choose-region message is passed
     * along for the failing case.
     */
    override fun isCompleted(): Boolean {
        return validate(
            (model!!.request.city.identifier),
            AvtoVseApplication.cx.resources.getString(R.string.a_vyberite_region)
        )
    }


}
