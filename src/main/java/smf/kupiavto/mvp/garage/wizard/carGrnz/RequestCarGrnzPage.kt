/*
 * Wizard page bound to the shared CreateRequestModel. It builds RequestCarGrnzFragment with its
 * key and that model. The page counts as complete only when validate accepts the stored
 * registration number and no lookup is running, because the fragment sets updatingGrnz while a
 * request is in flight.
 */
package smf.kupiavto.mvp.garage.wizard.carGrnz

import androidx.fragment.app.Fragment

import com.tech.freak.wizardpager.model.ReviewItem

import java.util.ArrayList

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.mvp.requests.wizard.CreateRequestModel
import smf.kupiavto.utils.wizard.ValidatedPage

class RequestCarGrnzPage(callbacks: CreateRequestModel, title: String) : ValidatedPage(callbacks, title) {

    private var model: CreateRequestModel

    init {
        this.model = callbacks
    }

    override
    fun createFragment(): Fragment {
        val key = key
        return RequestCarGrnzFragment.create(key, model)
    }

    override
    fun getReviewItems(dest: ArrayList<ReviewItem>) {
    }

    override
    fun isCompleted(): Boolean {
            return validate(model.request.car.govNumber,
                    AvtoVseApplication.cx.resources.getString(R.string.a_vy_ne_vveli_gos_nomer)) &&
                 !model.updatingGrnz
        }

    companion object
}
