/*
 * Defines the wizard page for the post description, which counts as completed when validate
 * accepts model.post.descr with the "enter post text" message. createFragment builds
 * PostInfoFragment with this page's key and the same model.
 */
package smf.kupiavto.mvp.post.wizard.pages.postInfo

import androidx.fragment.app.Fragment
import com.tech.freak.wizardpager.model.ReviewItem
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.mvp.post.wizard.CreatePostModel
import smf.kupiavto.utils.wizard.ValidatedPage

class PostInfoPage(callbacks: CreatePostModel, title: String) : ValidatedPage(
    callbacks, title
) {
    private var model: CreatePostModel
    override fun createFragment(): Fragment {
        return PostInfoFragment.create(getKey(), model)
    }

    override fun getReviewItems(dest: ArrayList<ReviewItem>) {

    }

    override fun isCompleted(): Boolean
        = validate(
            model.post.descr,
            AvtoVseApplication.cx.resources
                .getString(R.string.a_ukazhite_tekst_obiyavleniya)
        )

    init {
        // Keeps the callbacks object as the model that createFragment and isCompleted read.
        this.model = callbacks
    }

    companion object
}
