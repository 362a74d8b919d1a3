/*
 * Defines a wizard page that keeps the shared VinCheckModel and creates a VinCarBodyFragment bound
 * to its key and that model. It adds no review items and reports itself complete whatever the user
 * has entered.
 */
package smf.kupiavto.mvp.garage.wizard.carGrnz

import androidx.fragment.app.Fragment

import com.tech.freak.wizardpager.model.ReviewItem

import smf.kupiavto.mvp.vinCheck.VinCheckModel
import smf.kupiavto.utils.wizard.ValidatedPage

class VinCarBodyPage(
    callbacks: VinCheckModel,
    title: String
) : ValidatedPage(callbacks, title) {

    companion object

    private var model: VinCheckModel

    init {
        model = callbacks
    }

    override fun createFragment(): Fragment {
        // The same model instance goes to every fragment this page creates, so edits are kept in
        // the page's model.
        return VinCarBodyFragment.create(key, model)
    }

    override fun getReviewItems(dest: java.util.ArrayList<ReviewItem>) {

    }

    override fun isCompleted(): Boolean {
        return true
    }

}
