/*
 * Wizard page that creates the parts description fragment with its key and the same model, so
 * edits made in that fragment decide completion.
 */
package smf.kupiavto.mvp.kasko_insurance.pages.carModel

import androidx.fragment.app.Fragment
import com.tech.freak.wizardpager.model.Page
import com.tech.freak.wizardpager.model.ReviewItem
import smf.kupiavto.mvp.sn.views.parts.create.SNCreatePartsModel

class PartsDescriptionPage(val model: SNCreatePartsModel, title: String) : Page(model, title) {
    override fun createFragment(): Fragment {
        return PartsDescriptionFragment(key, model)
    }

    override fun getReviewItems(dest: ArrayList<ReviewItem>) {

    }

    override fun isCompleted(): Boolean {
        // Complete only when both are set; a price of 0 stays incomplete whatever the description
        // holds.
        return model.parts.price>0 && model.parts.description.isNotEmpty()
    }
}
