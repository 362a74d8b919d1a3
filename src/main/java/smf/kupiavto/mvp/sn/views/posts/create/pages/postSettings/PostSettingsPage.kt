/*
 * A wizard page that shows PostSettingsFragment and counts as completed only when the post has a
 * price at or above the minimum for its car type.
 */
package smf.kupiavto.mvp.sn.views.posts.create.pages.postSettings

import androidx.fragment.app.Fragment
import com.tech.freak.wizardpager.model.ReviewItem
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.mvp.sn.views.posts.create.SNCreatePostModel
import smf.kupiavto.utils.wizard.ValidatedPage

class PostSettingsPage(val model: SNCreatePostModel, title: String) : ValidatedPage(model, title) {

    override fun createFragment(): Fragment {
        return PostSettingsFragment.create(key, model)
    }

    override fun isCompleted(): Boolean {
        // A MOTORBIKE must cost at least 10000, anything else at least 100000; an automobile
        // priced 50000 fails the second check, whose message includes 100000.
        val minSumm = if (model.carType == "MOTORBIKE") 10000 else 100000;

        // The && skips the minimum check when the first validate returns false.
        return validate(model.post.price, AvtoVseApplication.cx.resources.getString(R.string.a_vy_ne_ukazali_tsenu))
                && validate(model.post.price >= minSumm, AvtoVseApplication.cx.resources.getString(R.string.a_tsena_ne_mozhet_byti_nizhe_) + minSumm + AvtoVseApplication.cx.resources.getString(R.string.a__tg))
    }

    override fun getReviewItems(dest: ArrayList<ReviewItem>) {
    }

    companion object

}
