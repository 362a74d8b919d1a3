/*
 * Wizard page for choosing the transport type. It builds the picker fragment with its key and
 * model. It reports completion through ValidatedPage.validate, using whether the post's subCarType
 * id is not 0 together with the a_vyberite_tip_transporta message.
 */
package smf.kupiavto.mvp.sn.views.posts.create.pages.commercial.pickTransportType

import androidx.fragment.app.Fragment

import com.tech.freak.wizardpager.model.ReviewItem

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.mvp.sn.views.posts.create.SNCreatePostModel
import smf.kupiavto.utils.wizard.ValidatedPage

class PickTransportTypePage(
    val model: SNCreatePostModel,
    title: String
) : ValidatedPage(model, title) {

    override fun createFragment(): Fragment {
        return PickTransportTypeFragment.create(key, model)
    }

    override fun getReviewItems(dest: ArrayList<ReviewItem>) {

    }

    override fun isCompleted(): Boolean {
        val b = model.post.car.subCarType.id != 0
        return super.validate(
            b,
            AvtoVseApplication.cx.resources.getString(R.string.a_vyberite_tip_transporta)
        )
    }

}
