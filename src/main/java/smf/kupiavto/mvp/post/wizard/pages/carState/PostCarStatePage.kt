/*
 * Decides whether the car-state wizard page is complete: it checks mileage first, then the
 * condition identifier, each with its own localized message. It also creates the page's fragment
 * around the shared CreatePostModel.
 */
package smf.kupiavto.mvp.post.wizard.pages.carState

import androidx.fragment.app.Fragment
import com.tech.freak.wizardpager.model.ReviewItem
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.mvp.post.wizard.CreatePostModel
import smf.kupiavto.utils.wizard.ValidatedPage

class PostCarStatePage(callbacks: CreatePostModel, title: String) : ValidatedPage(callbacks, title) {
    companion object

    /**
     * Handed to the fragment so that edits made there are what isCompleted checks.
     */
    private var model: CreatePostModel = callbacks

    override fun createFragment(): Fragment {
        return PostCarStateFragment.create(key, model)
    }

    override fun getReviewItems(dest: java.util.ArrayList<ReviewItem>) {}
    override fun isCompleted(): Boolean {
        val mileage: Boolean = validate(model.post.car.mileage,
                AvtoVseApplication.cx.getResources().getString(R.string.a_ukazhite_tekuschiy_probeg_avto)
        )
        // The state is only checked once the mileage has passed
        val carState: Boolean = mileage && validate(model.post.car.carState.identifier,
                AvtoVseApplication.cx.getResources().getString(R.string.a_ukazhite_sostoyanie_avto)
        )
        // Example: if mileage fails, the state is never validated and the page reports incomplete;
        // it is complete only when both checks pass.
        if (!mileage) return false
        if (!carState) return false
        return true
    }
}
