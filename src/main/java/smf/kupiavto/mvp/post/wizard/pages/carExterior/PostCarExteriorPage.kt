/*
 * Defines the wizard page for car exterior features, backed by a CreatePostModel that its fragment
 * edits. The page always counts as completed, logs the car's current features when checked, and
 * adds no review items.
 */
package smf.kupiavto.mvp.post.wizard.pages.carExterior

import androidx.fragment.app.Fragment

import com.tech.freak.wizardpager.model.Page
import com.tech.freak.wizardpager.model.ReviewItem

import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.mvp.post.wizard.CreatePostModel

class PostCarExteriorPage(callbacks: CreatePostModel, title: String) : Page(callbacks, title) {
    private val model: CreatePostModel = callbacks

    companion object {}

    override fun createFragment(): Fragment {
        return PostCarExteriorFragment.create(key, model)
    }

    override fun isCompleted(): Boolean {
        BaseActivity.showLog("exterior", model.post.car.carExteriorFeatures.toString())
        return true
    }

    /**
     * Overloaded checks: a string passes if it is non-empty, and a number passes if it is not
     * zero.
     */
    fun validate(data: String): Boolean {
        return data.isNotEmpty()
    }

    override fun getReviewItems(dest: ArrayList<ReviewItem>) {

    }

    fun validate(data: Double): Boolean {
        return data != 0.0
    }

    fun validate(data: Int): Boolean {
        return data != 0
    }

}
