/*
 * Defines the wizard page for the buy post's modification step. createFragment hands the page key
 * and the shared model to PickBuyModificationFragment. The page adds no review items and
 * isCompleted always returns true, so the wizard never waits on this step.
 */
package smf.kupiavto.mvp.sn.views.posts.create.buy.pages.buyModification

import androidx.fragment.app.Fragment
import com.tech.freak.wizardpager.model.ReviewItem
import smf.kupiavto.mvp.sn.views.posts.create.buy.SNCreateBuyPostModel
import smf.kupiavto.utils.wizard.ValidatedPage

class PickBuyModificationPage(val model: SNCreateBuyPostModel, title: String) :
    ValidatedPage(model, title) {

    companion object {}

    override fun createFragment(): Fragment = PickBuyModificationFragment.create(key, model)

    override fun getReviewItems(dest: ArrayList<ReviewItem>) {

    }

    override fun isCompleted() = true
}
