/*
 * Wizard page for the extra colour options whose fragment is built from the page key and the
 * shared model; it adds no review items and always reports itself completed, so it never holds up
 * the wizard.
 */
package smf.kupiavto.mvp.sn.views.posts.create.pages.pickColorExtra

import androidx.fragment.app.Fragment

import com.tech.freak.wizardpager.model.ReviewItem

import java.util.ArrayList

import smf.kupiavto.mvp.sn.views.posts.create.SNCreatePostModel
import smf.kupiavto.utils.wizard.ValidatedPage

class PostCarColorExtraPage (val model: SNCreatePostModel, title: String) : ValidatedPage(model, title) {

    override fun createFragment(): Fragment {
        return PostCarColorExtraFragment.create(key,model)
    }

    override fun getReviewItems(dest: ArrayList<ReviewItem>) {

    }

    override fun isCompleted(): Boolean {
        return true
    }

    companion object

}
