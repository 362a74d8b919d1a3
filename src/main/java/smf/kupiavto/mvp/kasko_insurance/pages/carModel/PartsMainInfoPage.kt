/*
 * Wraps the parts main-info step as a wizard Page whose callbacks object is the shared
 * CreatePartsModel. That same model is handed to the fragment and read to judge completion.
 */
package smf.kupiavto.mvp.kasko_insurance.pages.carModel

import androidx.fragment.app.Fragment

import com.tech.freak.wizardpager.model.Page
import com.tech.freak.wizardpager.model.ReviewItem

import smf.kupiavto.mvp.parts.create.CreatePartsModel

class PartsMainInfoPage(callbacks: CreatePartsModel, title: String) : Page(callbacks, title) {

    private var fragment: PartsMainInfoFragment? = null
    private var model: CreatePartsModel = callbacks

    override fun createFragment(): Fragment {
        val key = key
        this.fragment = PartsMainInfoFragment.create(key, model)

        return this.fragment!!
    }

    override fun getReviewItems(dest: ArrayList<ReviewItem>) {

    }

    /**
     * For example, a title of "Filter" with a category identifier of 0 is still incomplete.
     */
    override fun isCompleted(): Boolean = model.parts.title.isNotEmpty() && model.parts.partsCategory.identifier != 0

}
