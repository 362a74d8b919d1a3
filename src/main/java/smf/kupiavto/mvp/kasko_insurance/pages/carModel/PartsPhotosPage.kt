/*
 * Wraps the parts photo step as a wizard Page built on the shared CreatePartsModel, and creates a
 * PartsPhotosFragment bound to that model. It adds no review items and always reports itself
 * complete, whatever the model holds.
 */
package smf.kupiavto.mvp.kasko_insurance.pages.carModel

import androidx.fragment.app.Fragment

import com.tech.freak.wizardpager.model.Page
import com.tech.freak.wizardpager.model.ReviewItem

import smf.kupiavto.mvp.parts.create.CreatePartsModel
import smf.kupiavto.mvp.parts.create.pages.partsPhotos.PartsPhotosFragment

class PartsPhotosPage(callbacks: CreatePartsModel, title: String) : Page(callbacks, title) {

    private var fragment: PartsPhotosFragment? = null
    private val model: CreatePartsModel = callbacks

    override fun createFragment(): Fragment {
        val key = key
        this.fragment = PartsPhotosFragment.create(key, model)

        return this.fragment!!
    }

    override fun getReviewItems(dest: ArrayList<ReviewItem>) {}

    override fun isCompleted(): Boolean = true

}
