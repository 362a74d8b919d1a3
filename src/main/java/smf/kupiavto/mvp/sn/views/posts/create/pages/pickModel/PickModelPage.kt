/*
 * Wizard page whose fragment is a PickModelFragment built for this page's key. The page counts as
 * completed only once the post's car model identifier is non-zero; otherwise validate receives the
 * "choose a car model" message. It contributes no review items.
 */
package smf.kupiavto.mvp.sn.views.posts.create.pages.pickModel

import androidx.fragment.app.Fragment

import com.tech.freak.wizardpager.model.ReviewItem

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.mvp.sn.views.posts.create.SNCreatePostModel
import smf.kupiavto.utils.wizard.ValidatedPage

class PickModelPage(val model: SNCreatePostModel, title: String) :
    ValidatedPage(model,title) {
    companion object {
    }

    override fun createFragment(): Fragment {
        return PickModelFragment.create(getKey(), model)
    }

    override fun isCompleted(): Boolean {
        return validate(
            model.post.car.model.identifier != 0,
            AvtoVseApplication.cx.resources.getString(R.string.a_vyberite_modeli_avto))
    }

    override fun getReviewItems(dest: ArrayList<ReviewItem>) {}
}
