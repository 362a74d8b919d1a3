/*
 * Wizard page for the car state step: it creates PostCarStateInfoFragment with its key and the
 * shared model, and reports itself complete only once the model's mileage is non-zero.
 */
package smf.kupiavto.mvp.sn.views.posts.create.pages.postCarStateInfo

import androidx.fragment.app.Fragment
import com.tech.freak.wizardpager.model.ReviewItem
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.mvp.sn.views.posts.create.SNCreatePostModel
import smf.kupiavto.utils.wizard.ValidatedPage

class PostCarStateInfoPage(val model: SNCreatePostModel, title: String) : ValidatedPage(model, title) {

    override fun createFragment(): Fragment {
        return PostCarStateInfoFragment.create(key, model)
    }

    override fun isCompleted(): Boolean {
        val milage = model.post.car.mileage

        // Zero mileage fails validation with the enter-mileage message; any other value passes.
        return validate(
           (((milage != 0 ))), AvtoVseApplication.cx.resources.getString(R.string.a_vvedite_probeg_avto)
        )
    }

    override fun getReviewItems(dest: java.util.ArrayList<ReviewItem>) {

    }

    companion object
}
