/*
 * Defines the chassis-number wizard page, which keeps the shared VinCheckModel and builds a
 * VinCarChassiFragment for its key.
 */
package smf.kupiavto.mvp.garage.wizard.carGrnz

import androidx.fragment.app.Fragment

import com.tech.freak.wizardpager.model.ReviewItem

import java.util.ArrayList

import smf.kupiavto.mvp.vinCheck.VinCheckModel
import smf.kupiavto.utils.wizard.ValidatedPage

class VinCarChassiPage(callbacks: VinCheckModel, title: String) : ValidatedPage(callbacks, title) {

    private var model: VinCheckModel = callbacks


    override fun createFragment(): Fragment {
        return VinCarChassiFragment.create(key,  model )
    }

    override fun isCompleted(): Boolean {

        // Completion never depends on the entered value, so an empty chassi_num still counts as
        // done.
        return true
    }

    override fun getReviewItems(dest: ArrayList<ReviewItem>) {

    }

    companion object
}
