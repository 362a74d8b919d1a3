/*
 * Wizard page for choosing a city. It builds PickCityFragment with its key and the shared model.
 * It counts as completed once the model's city identifier is non-zero; otherwise it passes the
 * a_vyberite_gorod string to validate.
 */
package smf.kupiavto.mvp.sn.views.parts.create.pages.pickCity

import androidx.fragment.app.Fragment
import com.tech.freak.wizardpager.model.ReviewItem
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.mvp.sn.views.parts.create.SNCreatePartsModel
import smf.kupiavto.utils.wizard.ValidatedPage

class PickCityPage(val model: SNCreatePartsModel, title: String) : ValidatedPage(model, title) {

    override fun createFragment(): Fragment {
        val mKey = key
        return PickCityFragment.create(mKey, model)
    }

    override fun isCompleted(): Boolean {
        val value = model.parts.city.identifier != 0
        val errorString = AvtoVseApplication.cx.resources.getString(R.string.a_vyberite_gorod)
        return validate(value, errorString)
    }

    /**
     * Adds no review entries.
     */
    override fun getReviewItems(dest: ArrayList<ReviewItem>) {  }

    companion object
}
