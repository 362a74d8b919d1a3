/*
 * Defines the wizard page for the post description and reports it complete when `model.post.descr`
 * passes `validate`, which receives the empty-text error message. Its fragment is built with the
 * same key and model, so text edited there is what `isCompleted` checks. It adds no review items.
 */
package smf.kupiavto.mvp.sn.views.posts.create.pages.postDescription

import androidx.fragment.app.Fragment

import com.tech.freak.wizardpager.model.ReviewItem

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.mvp.sn.views.posts.create.SNCreatePostModel
import smf.kupiavto.utils.wizard.ValidatedPage

class PostDescriptionPage(
    val model: SNCreatePostModel,
    title: String
) : ValidatedPage(model, title) {
    override fun createFragment(): Fragment {
        return PostDescriptionFragment.create(key, model)
    }

    override fun getReviewItems(dest: ArrayList<ReviewItem>) {
    }

    override fun isCompleted(): Boolean {
        return model.post.descr.validate(
            AvtoVseApplication.cx.resources.getString(R.string.a_tekst_obiyavleniya_ne_mozhet_byti_pustym)
        )
    }

    companion object
}
