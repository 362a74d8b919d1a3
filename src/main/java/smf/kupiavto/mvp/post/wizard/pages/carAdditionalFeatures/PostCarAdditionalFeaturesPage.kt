/*
 * Wizard page for the car's additional features. It builds its fragment with the page key and the
 * shared CreatePostModel. It adds no review items and always reports itself completed.
 */
package smf.kupiavto.mvp.post.wizard.pages.carAdditionalFeatures

import androidx.fragment.app.Fragment

import com.tech.freak.wizardpager.model.Page
import com.tech.freak.wizardpager.model.ReviewItem

import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.mvp.post.wizard.CreatePostModel

class PostCarAdditionalFeaturesPage(callbacks: CreatePostModel, title: String) :
    Page(callbacks, title) {

    private var model: CreatePostModel = callbacks

    override fun createFragment(): Fragment {
        return PostCarAdditionalFeaturesFragment.create(key, model)
    }

    override fun getReviewItems(dest: ArrayList<ReviewItem>) {}

    /**
     * Logs the car's features and returns true, so this page never stops the wizard from moving
     * on.
     */
    override fun isCompleted(): Boolean {
        BaseActivity.showLog("exterior", model.post.car.carFeatures.toString())
        return true
    }

    /**
     * These helpers return false for an empty string, 0.0 or 0, and true for anything else.
     */
    fun validate(data: String): Boolean {
        return if (data.isEmpty()) false else true
    }

    fun validate(data: Double): Boolean {
        return if (data == 0.0) false else true
    }

    fun validate(data: Int): Boolean {
        return if (data == 0) false else true
    }

    companion object
}
