/*
 * Defines the wizard page for car features: it hands its shared CreatePostModel to the fragment it
 * creates, adds no review items and always reports itself as completed.
 */
package smf.kupiavto.mvp.post.wizard.pages.carFeatures

import androidx.fragment.app.Fragment

import com.tech.freak.wizardpager.model.Page
import com.tech.freak.wizardpager.model.ReviewItem

import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.mvp.post.wizard.CreatePostModel

class PostCarFeaturesPage(callbacks: CreatePostModel, title: String) : Page(callbacks, title) {
    private var model: CreatePostModel

    init {
        model = callbacks
    }


    override fun createFragment(): Fragment {
        // The key comes from Page, and the fragment receives the same model instance that this
        // page holds.
        return PostCarFeaturesFragment.create(key, model)
    }

    override fun getReviewItems(dest: ArrayList<ReviewItem>) {
    }

    /**
     * Only logs the current features; since it returns true, selecting no features still lets the
     * wizard proceed.
     */
    override fun isCompleted(): Boolean {
        val mData: CreatePostModel = model
        BaseActivity.showLog("exterior", mData.post.car.carFeatures.toString())

        return true
    }

    /**
     * Simple checks: a string passes when it is non-empty and a number when it is non-zero, so 0.0
     * fails and 0.5 passes.
     */
    fun validate(data: String): Boolean {
        return data.isNotEmpty()
    }

    fun validate(data: Double): Boolean {
        return data != 0.0
    }

    fun validate(data: Int): Boolean {
        return data != 0
    }

    companion object
}
