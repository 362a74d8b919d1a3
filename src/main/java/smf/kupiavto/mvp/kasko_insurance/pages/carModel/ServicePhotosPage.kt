/*
 * Defines the photos step of the wizard, which builds a ServicePhotosFragment for its key and the
 * shared CreateServiceModel. It contributes no review items and never holds back completion.
 */
package smf.kupiavto.mvp.kasko_insurance.pages.carModel

import androidx.fragment.app.Fragment

import com.tech.freak.wizardpager.model.Page
import com.tech.freak.wizardpager.model.ReviewItem

import java.util.ArrayList

import smf.kupiavto.mvp.services.create.CreateServiceModel
import smf.kupiavto.mvp.services.create.pages.photos.ServicePhotosFragment

class ServicePhotosPage(callbacks: CreateServiceModel, title: String) : Page(callbacks, title) {

    private val model : CreateServiceModel = callbacks
    /**
     * Keeps the fragment that createFragment() built most recently.
     */
    private var fragment: ServicePhotosFragment? = null

    override fun createFragment(): Fragment {
        fragment = ServicePhotosFragment.create(key, model)
          return fragment!!
    }

    override fun getReviewItems(dest: ArrayList<ReviewItem>) {
    }

    override fun isCompleted(): Boolean {

         // Returns true whatever state the model is in, so this step never counts as unfinished.
         return true

    }
}
