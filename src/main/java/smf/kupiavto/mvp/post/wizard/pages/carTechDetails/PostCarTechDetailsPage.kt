/*
 * Defines the wizard page for the car's fuel, transmission, drive and body types. It keeps the
 * CreatePostModel it is built with and hands it to the fragment it creates. It judges completion
 * from the identifiers that fragment writes into the model.
 */
package smf.kupiavto.mvp.post.wizard.pages.carTechDetails

import androidx.fragment.app.Fragment

import com.tech.freak.wizardpager.model.ReviewItem

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.mvp.post.wizard.CreatePostModel
import smf.kupiavto.utils.wizard.ValidatedPage

/**
 * A page asking for the car's fuel, transmission, drive and body types.
 */
class PostCarTechDetailsPage(callbacks: CreatePostModel, title: String) : ValidatedPage(callbacks,title) {

    private var model = callbacks

    companion object {}


    override fun createFragment(): Fragment {
        return PostCarTechDetailsFragment.create(key, model)
    }

    override fun isCompleted(): Boolean {
        // Passes each identifier with its prompt text to the inherited validate; && stops at the
        // first false result, so the checks run fuel, transmission, drive, then body.
        return validate(model!!.post.car.gasolineType.identifier,AvtoVseApplication.cx.resources.getString(R.string.a_vyberite_tip_topliva))&&
                validate(model!!.post.car.transmissionType.identifier,AvtoVseApplication.cx.resources.getString(R.string.a_vyberite_tip_korobki_peredach))&&
                validate(model!!.post.car.wheelType.identifier,AvtoVseApplication.cx.resources.getString(R.string.a_vyberite_tip_privoda))&&
                validate(model!!.post.car.carBody.identifier,AvtoVseApplication.cx.resources.getString(R.string.a_vyberite_tip_kuzova))
    }


    override fun getReviewItems(dest: ArrayList<ReviewItem>) {

    }
}
