/*
 * A wizard page whose screen is PickGenerationFragment. It counts as complete only once the post's
 * car has a nonzero generation identifier; otherwise it passes validate a localized prompt to pick
 * a generation.
 */
package smf.kupiavto.mvp.sn.views.posts.create.pages.pickGeneration

import androidx.fragment.app.Fragment

import com.tech.freak.wizardpager.model.ReviewItem

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.mvp.sn.views.posts.create.SNCreatePostModel
import smf.kupiavto.utils.wizard.ValidatedPage

class PickGenerationPage(val model: SNCreatePostModel,title: String) : ValidatedPage(model, title) {

    override fun createFragment(): Fragment {
        // The page key is passed so the fragment can find this page again through the host's
        // onGetPage.
        return PickGenerationFragment.create(key,model)
    }

    override fun getReviewItems(dest: ArrayList<ReviewItem>) {

    }

    override fun isCompleted(): Boolean {
        return  validate(
            model.post.car.generation.identifier != 0,
            AvtoVseApplication.cx.resources.getString(R.string.a_vyberite_pokolenie_avto)
        )
    }

    companion object
}
