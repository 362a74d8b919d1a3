/*
 * Wizard page for the car interior step. It passes the shared CreatePostModel to its fragment,
 * adds no review items and never blocks the wizard.
 */
package smf.kupiavto.mvp.post.wizard.pages.carInterior

import androidx.fragment.app.Fragment

import com.tech.freak.wizardpager.model.Page
import com.tech.freak.wizardpager.model.ReviewItem

import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.mvp.post.wizard.CreatePostModel

class PostCarInteriorPage(
    callbacks: CreatePostModel,
    title: String
) : Page(callbacks, title){

    private val model = callbacks

    companion object {
    }

    override fun createFragment(): Fragment {


        return PostCarInteriorFragment.create(key, model)
    }

    override fun getReviewItems(dest: ArrayList<ReviewItem>) {
    }

    /**
     * Logs the currently chosen features and always reports the page as complete.
     */
    override fun isCompleted(): Boolean {
        BaseActivity.showLog("exterior", model.post.car.carInteriorFeatures.toString())

        return true
    }

    /**
     * Helpers return false only for an empty string, 0.0 or 0, and true for everything else.
     */
    fun validate(data: String): Boolean {
        return !(data.isEmpty())
    }

    fun validate(data: Double): Boolean {
        return !(data == 0.0)
    }

    fun validate(data: Int): Boolean {
        return !(data.equals(0))
    }
}
