/*
 * Defines the wizard page for the parts photos step, which builds PickPartsPhotosFragment over the
 * shared model and reports itself as always completed. It adds nothing to the review list.
 */
package smf.kupiavto.mvp.kasko_insurance.pages.carModel

import androidx.fragment.app.Fragment

import com.tech.freak.wizardpager.model.Page
import com.tech.freak.wizardpager.model.ReviewItem

import java.util.ArrayList

import smf.kupiavto.mvp.sn.views.parts.create.SNCreatePartsModel
import smf.kupiavto.mvp.sn.views.parts.create.pages.partsPhotos.PickPartsPhotosFragment

class PickPartsPhotosPage(
    val model: SNCreatePartsModel,
    title: String
) : Page(model, title) {
    /**
     * Holds the most recently built fragment, replaced on each createFragment call.
     */
    private var pickPartsPhotosFragment: PickPartsPhotosFragment? = null
    override fun createFragment(): Fragment {
        pickPartsPhotosFragment = PickPartsPhotosFragment.create(key, model)
        return pickPartsPhotosFragment!!
    }

    override fun getReviewItems(dest: ArrayList<ReviewItem>) {
        // Эта страница не добавляет элементов в обзор
    }

    override fun isCompleted(): Boolean {
        return true
    }

}
