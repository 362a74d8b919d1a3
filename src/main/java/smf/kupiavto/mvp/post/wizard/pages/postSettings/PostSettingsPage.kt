/*
 * Wizard page for the post settings step, which always reports itself complete and adds nothing to
 * the review list. Its fragment is built with the same CreatePostModel that was passed in as the
 * page callbacks.
 */
package smf.kupiavto.mvp.post.wizard.pages.postSettings

import androidx.fragment.app.Fragment

import com.tech.freak.wizardpager.model.Page
import com.tech.freak.wizardpager.model.ReviewItem

import smf.kupiavto.mvp.post.wizard.CreatePostModel

class PostSettingsPage(callbacks: CreatePostModel, title: String) : Page(callbacks, title) {
    private var model = callbacks
    override fun createFragment(): Fragment {
        val key = key
        return PostSettingsFragment.create(key,model)
    }

    override fun getReviewItems(dest: ArrayList<ReviewItem>) {
    }
    override fun isCompleted(): Boolean {
        return true
    }

    /**
     * These overloads return true for a non-empty string, a non-zero double or a non-zero int.
     */
    fun validate(data : String) : Boolean{
        return !(data.length == 0)
    }
    fun validate(data : Double) : Boolean{
        return !(data == 0.0)
    }
    fun validate(data : Int) : Boolean{
        return data != 0
    }

    companion object
}
