/*
 * Defines the description step of the wizard, which creates ServiceDescriptionFragment for its key
 * and the shared model. The step counts as complete once the model's description is not empty.
 */
package smf.kupiavto.mvp.kasko_insurance.pages.carModel

import androidx.fragment.app.Fragment

import com.tech.freak.wizardpager.model.Page
import com.tech.freak.wizardpager.model.ReviewItem

import java.util.ArrayList

import smf.kupiavto.mvp.services.create.CreateServiceModel

class ServiceDescriptionPage(callbacks: CreateServiceModel, title: String) : Page(callbacks, title) {

    private var model : CreateServiceModel = callbacks

    override fun createFragment(): Fragment {

        return ServiceDescriptionFragment.create(key, model)

    }

    override fun getReviewItems(dest: ArrayList<ReviewItem>) {
    }

    override fun isCompleted(): Boolean {
        // An empty description gives false, and any text such as "x" gives true.
        return model.service.description.isNotEmpty()
    }
}
