/*
 * Wizard page that shows request photos through RequestPhotosFragment and lets the wizard move on
 * whether or not any photos were added.
 */
package smf.kupiavto.mvp.post.wizard.pages.carPhotos

import androidx.fragment.app.Fragment
import com.tech.freak.wizardpager.model.Page
import com.tech.freak.wizardpager.model.ReviewItem
import smf.kupiavto.mvp.requests.wizard.CreateRequestModel

// Фотографии к заявке исполнителям (необязательно)
class RequestPhotosPage(private val model: CreateRequestModel, title: String) : Page(model, title) {

    override fun createFragment(): Fragment = RequestPhotosFragment.create(key, model)

    /**
     * The page adds nothing to the wizard's review list, so the photos do not appear in the
     * summary.
     */
    override fun getReviewItems(dest: ArrayList<ReviewItem>) {
    }

    /**
     * The page always reports itself as complete, so photos never block the next step.
     */
    override fun isCompleted(): Boolean = true
}
