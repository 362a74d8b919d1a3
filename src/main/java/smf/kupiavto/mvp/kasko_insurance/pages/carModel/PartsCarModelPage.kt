/*
 * Wizard page for the parts car-model step, backed by the shared CreatePartsModel and shown
 * through PartsCarModelFragment.
 */
package smf.kupiavto.mvp.kasko_insurance.pages.carModel

import androidx.fragment.app.Fragment

import com.tech.freak.wizardpager.model.Page
import com.tech.freak.wizardpager.model.ReviewItem

import smf.kupiavto.mvp.parts.create.CreatePartsModel

class PartsCarModelPage(dataManager: CreatePartsModel, title: String) :
    Page(dataManager, title) {
    private val mData: CreatePartsModel = dataManager

    override fun createFragment(): Fragment {
        return PartsCarModelFragment.create(getKey(), mData)
    }

    override fun isCompleted(): Boolean {
        // Complete only once the city identifier is non-zero and at least one generation has been
        // picked.
        return mData.parts.city.identifier != 0 && mData.parts.carGenerations.isNotEmpty()
    }

    override fun getReviewItems(dest: ArrayList<ReviewItem?>) {
    }

    companion object
}
