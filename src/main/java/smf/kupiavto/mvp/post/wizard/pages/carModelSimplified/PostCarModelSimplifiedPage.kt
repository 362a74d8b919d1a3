/*
 * Wizard page for the simplified car step: it passes its CreatePostModel to the fragment it
 * creates and adds no review items.
 */
package smf.kupiavto.mvp.post.wizard.pages.carModelSimplified

import androidx.fragment.app.Fragment

import com.tech.freak.wizardpager.model.Page
import com.tech.freak.wizardpager.model.ReviewItem

import smf.kupiavto.mvp.post.wizard.CreatePostModel

class PostCarModelSimplifiedPage(callbacks: CreatePostModel, title: String) : Page(callbacks, title) {
    private var model:CreatePostModel = callbacks

    override fun createFragment(): Fragment {
        return PostCarModelSimplifiedFragment.create(key,model)
    }

    override fun getReviewItems(dest: ArrayList<ReviewItem>) {

    }

    /**
     * The page counts as complete only when the car has a generation identifier, year and volume
     * all set.
     */
    override fun isCompleted(): Boolean {
        return validate(model.post.car.generation.identifier) &&
                validate(model.post.car.year) &&
                validate(model.post.car.volume)
    }

    /**
     * Overloads let isCompleted check each field by its type: an empty string, 0 or 0.0 counts as
     * unset.
     */
    fun validate(data: String): Boolean = data.isNotEmpty()
    fun validate(data: Int): Boolean = data != 0
    fun validate(data: Double): Boolean = data != 0.0
}
