/*
 * Wizard page for choosing car features of one FeatureType; it builds a PickFeaturesFragment from
 * its key, model and type, always reports itself completed and adds no review items.
 */
package smf.kupiavto.mvp.sn.views.posts.create.pages.pickFeatures

import androidx.fragment.app.Fragment
import com.tech.freak.wizardpager.model.ReviewItem
import smf.kupiavto.mvp.sn.views.posts.create.FeatureType
import smf.kupiavto.mvp.sn.views.posts.create.SNCreatePostModel
import smf.kupiavto.utils.wizard.ValidatedPage

class PickFeaturesPage(val callbacks: SNCreatePostModel, title: String,
                      val type: FeatureType) : ValidatedPage(callbacks, title) {
    public override fun createFragment(): Fragment {
        return PickFeaturesFragment.create(key, callbacks, type = type)
    }

    override fun getReviewItems(dest: ArrayList<ReviewItem>) {}
    override fun isCompleted(): Boolean = true

    companion object
}
