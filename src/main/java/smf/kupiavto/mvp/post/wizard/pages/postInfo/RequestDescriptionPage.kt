/*
 * Wizard page over a CreateRequestModel that creates RequestDescriptionFragment with its key and
 * the same model. It reports completion from the field that fragment edits, and it adds no review
 * items.
 */
package smf.kupiavto.mvp.post.wizard.pages.postInfo

import androidx.fragment.app.Fragment

import com.tech.freak.wizardpager.model.ReviewItem

import java.util.ArrayList

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.mvp.requests.wizard.CreateRequestModel
import smf.kupiavto.utils.wizard.ValidatedPage

class RequestDescriptionPage(callbacks: CreateRequestModel, title: String) : ValidatedPage(callbacks, title) {
    private var model: CreateRequestModel = callbacks
    override fun createFragment(): Fragment {
        return RequestDescriptionFragment.create(key,model)
    }

    override fun getReviewItems(dest: ArrayList<ReviewItem>) {
    }

    /**
     * For "insurance", completion depends on request.car.insuranceDate, set by the date picker.
     * Otherwise it depends on request.descr, set by the text callbacks. Each check passes the
     * field with its own message to ValidatedPage.validate.
     */
    override fun isCompleted(): Boolean {
        if (model.service=="insurance") {
            return validate(model.request.car.insuranceDate,AvtoVseApplication.cx.resources.getString(R.string.a_ukazhite_datu_istecheniya_strahovogo_polisa))
        }else
            return validate(model.request.descr,AvtoVseApplication.cx.resources.getString(R.string.a_ukazhite_tekst_zayavki))
    }

}
