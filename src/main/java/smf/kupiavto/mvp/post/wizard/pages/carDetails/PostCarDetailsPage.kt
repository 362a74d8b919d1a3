/*
 * Wizard page that supplies PostCarDetailsFragment and decides whether the car-details step is
 * complete, reading the same CreatePostModel that the fragment edits.
 */
package smf.kupiavto.mvp.post.wizard.pages.carDetails

import androidx.fragment.app.Fragment
import com.tech.freak.wizardpager.model.ReviewItem
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.mvp.post.wizard.CreatePostModel
import smf.kupiavto.utils.wizard.ValidatedPage

class PostCarDetailsPage(callbacks: CreatePostModel, title: String): ValidatedPage(callbacks, title) {

    private val model: CreatePostModel = callbacks

    companion object {
    }

    override fun createFragment(): Fragment {
        // Passes this page's key and the shared model, so the fragment edits the values that
        // isCompleted checks.
        return PostCarDetailsFragment.create(key, model)
    }

    /**
     * Adds no review items.
     */
    override fun getReviewItems(dest: ArrayList<ReviewItem>) {

    }

    /**
     * For "AUTOMOBILE" only the city is checked; for other types city, year and volume are checked
     * with && in that order, so checking stops at the first failure and only its message is used.
     */
    override fun isCompleted(): Boolean {
        if(model.carType == "AUTOMOBILE"){
            return validate(model.post.car.city.identifier,AvtoVseApplication.cx.resources.getString(R.string.a_vy_ne_vybrali_gorod))
        }else {
            return validate(model.post.car.city.identifier,AvtoVseApplication.cx.resources.getString(R.string.a_vy_ne_vybrali_gorod)) &&
                    validate(model.post.car.year, AvtoVseApplication.cx.resources.getString(R.string.a_vy_ne_ukazali_god_vypuska)) &&
                    validate(model.post.car.volume, AvtoVseApplication.cx.resources.getString(R.string.a_vy_ne_ukazali_obiem_dvigatelya))
        }
    }
}
