/*
 * Defines a wizard page that always reports itself completed and adds no review items. Its
 * fragment receives this page's key and the shared model.
 */
package smf.kupiavto.mvp.garage.modificationWizard.pages.carExpirations

import androidx.fragment.app.Fragment
import com.tech.freak.wizardpager.model.ReviewItem
import smf.kupiavto.mvp.garage.modificationWizard.SNCreateCarModel
import smf.kupiavto.utils.wizard.ValidatedPage

class CarExpirationsPage(val model: SNCreateCarModel, title: String) :
    ValidatedPage(model, title) {
    override fun getReviewItems(dest: ArrayList<ReviewItem>) {

    }

    override fun isCompleted(): Boolean {
        return true

    }


    override fun createFragment(): Fragment {
        return CarExpirationsFragment.create(getKey(), model)
    }

    companion object

}
