/*
 * A wizard page that builds a PostCarMediaFragment sharing this page's CreatePostModel. It adds no
 * review items and always reports itself complete, logging the currently chosen features.
 */
package smf.kupiavto.mvp.post.wizard.pages.carMedia

import androidx.fragment.app.Fragment

import com.tech.freak.wizardpager.model.Page
import com.tech.freak.wizardpager.model.ReviewItem

import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.mvp.post.wizard.CreatePostModel

class PostCarMediaPage(callbacks: CreatePostModel, title: String) : Page(callbacks, title) {


    private val model = callbacks

    override fun createFragment(): Fragment {
        return PostCarMediaFragment.create(key, model)
    }

    override fun getReviewItems(dest: ArrayList<ReviewItem>) {
    }

    override fun isCompleted(): Boolean {

        // The check only logs the features; whatever is selected, including nothing, counts as
        // completed.
        BaseActivity.showLog("exterior", model.post.car.carMediaFeatures.toString())

        return true
    }

    fun validate(data: Int) = data != 0
    fun validate(data: Double) = data != 0.0
    fun validate(data: String) = data.isNotEmpty()

    companion object
}
