/*
 * Describes the brand step of the wizard: it builds a PickBrandFragment with this page's key and
 * the shared model, and it counts as complete only when the post's brand identifier is non-zero,
 * passing the "choose brand" message to validate.
 */
package smf.kupiavto.mvp.sn.views.posts.create.pages.pickBrand

import androidx.fragment.app.Fragment
import com.tech.freak.wizardpager.model.ReviewItem
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.mvp.sn.views.posts.create.SNCreatePostModel
import smf.kupiavto.utils.wizard.ValidatedPage

class PickBrandPage(val model: SNCreatePostModel, title: String) :
    ValidatedPage(model, title) {

    override fun createFragment(): Fragment {
        return PickBrandFragment.create(key, model)
    }

    override fun isCompleted(): Boolean {
        val name = model.post.car.brand.identifier != 0
        val error =
            AvtoVseApplication.cx.resources.getString(R.string.a_vyberite_marku_avto)
        return validate(name, error)
    }

    override fun getReviewItems(dest: ArrayList<ReviewItem>) {}
}
