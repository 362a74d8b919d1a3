/*
 * Wizard page for the car step keyed by government number; its fragment writes into the same
 * CreatePostModel this page reads. Completion is left to ValidatedPage.validate, which gets the
 * car's govNumber and a localized string shown when no car or number was entered.
 */
package smf.kupiavto.mvp.post.wizard.pages.carModelWithGrnz

import androidx.fragment.app.Fragment

import com.tech.freak.wizardpager.model.ReviewItem

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.mvp.post.wizard.CreatePostModel
import smf.kupiavto.utils.wizard.ValidatedPage

class PostCarModelWithGrnzPage(callbacks: CreatePostModel, title: String) : ValidatedPage(callbacks, title) {
    private var model:CreatePostModel = callbacks

    override fun createFragment(): Fragment {
        return PostCarWithGrnzFragment.create(key,model)
    }

    override fun getReviewItems(dest: ArrayList<ReviewItem>) {

    }

    override fun isCompleted(): Boolean {
        val car = model.post.car
        return validate(car.govNumber, AvtoVseApplication.cx.resources.getString(R.string.a_vy_ne_vybrali_avto_ili_ne_vveli_gos_nomer))
    }


}
