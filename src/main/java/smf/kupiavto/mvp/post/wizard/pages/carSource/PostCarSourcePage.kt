/*
 * Checks whether the car-source wizard page is complete by reading fields of the shared
 * CreatePostModel, and builds the page's fragment around that same model. When carType is
 * "AUTOMOBILE" it checks generation, year and volume; otherwise it checks sub-type and model,
 * passing each check a localized message string.
 */
package smf.kupiavto.mvp.post.wizard.pages.carSource

import androidx.fragment.app.Fragment
import com.tech.freak.wizardpager.model.ReviewItem
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.mvp.post.wizard.CreatePostModel
import smf.kupiavto.utils.wizard.ValidatedPage

class PostCarSourcePage(callbacks: CreatePostModel, title: String) : ValidatedPage(callbacks, title) {
    companion object

    /**
     * Kept so that createFragment hands the very model this page validates to the fragment that
     * edits it.
     */
    private var model: CreatePostModel = callbacks


    override fun createFragment(): Fragment {
        val fragment = PostCarSourceFragment.create(key, model)
        return fragment
    }

    override fun getReviewItems(dest: java.util.ArrayList<ReviewItem>) {}
    override fun isCompleted(): Boolean {
        val problem: Boolean
        // Each check runs only when the previous one has passed
        if (model.carType == "AUTOMOBILE") {
            val generation: Boolean = validate(model.post.car.generation.identifier,
                    AvtoVseApplication.cx.getResources().getString(R.string.a_vy_ne_vybrali_pokolenie_avto)
            )
            val year: Boolean = generation && validate(model.post.car.year,
                    AvtoVseApplication.cx.getResources().getString(R.string.a_vy_ne_vybrali_god_avto)
            )
            val volume: Boolean = year && validate(model.post.car.volume,
                    AvtoVseApplication.cx.getResources().getString(R.string.a_vy_ne_vybrali_obiem_avto)
            )
            // Example: generation passes and year fails, so volume is false without validate being
            // called, and problem is true.
            problem = if (!generation) true else if (!year) true else if (!volume) true else false
        } else {
            val subCarType: Boolean = validate(model.post.car.subCarType.id,
                    AvtoVseApplication.cx.getResources().getString(R.string.a_vy_ne_vybrali_tip_transporta)
            )
            val carModel: Boolean = subCarType && validate(model.post.car.model.identifier,
                    AvtoVseApplication.cx.getResources().getString(R.string.a_vy_ne_vy_brali_modeli)
            )
            problem = if (!subCarType) true else if (!carModel) true else false
        }
        // The page counts as completed only when no chained check failed.
        if (problem) return false
        return true
    }
}
