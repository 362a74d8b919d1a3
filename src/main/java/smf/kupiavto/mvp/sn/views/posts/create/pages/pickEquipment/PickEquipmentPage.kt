/*
 * A wizard page that builds PickEquipmentFragment for its key and reports completion through
 * ValidatedPage.validate, with a string-resource message. It adds no review items.
 */
package smf.kupiavto.mvp.sn.views.posts.create.pages.pickEquipment

import androidx.fragment.app.Fragment

import com.tech.freak.wizardpager.model.ReviewItem

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.mvp.sn.views.posts.create.SNCreatePostModel
import smf.kupiavto.utils.wizard.ValidatedPage

class PickEquipmentPage(val model: SNCreatePostModel, title: String
) : ValidatedPage(model, title) {

    override fun createFragment(): Fragment {
        return PickEquipmentFragment.create(key, model)
    }

    override fun isCompleted(): Boolean {
        // A null or 0 identifier fails; any other value passes, including the -1 base-equipment
        // value.
        val validity = model.post.car.equipment.identifier?.let {
            if(it != 0) {
                true
            } else {
                false
            }
        } ?: run {
            false
        }
        return validate(validity, AvtoVseApplication.cx.getResources().getString(R.string.a_vyberite_komlektatsiyu_avto))
    }

    override fun getReviewItems(dest: ArrayList<ReviewItem>) {
    }

    companion object
}
