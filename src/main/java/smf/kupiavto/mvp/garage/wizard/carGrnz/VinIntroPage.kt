/*
 * A wizard step backed by VinCheckModel whose fragment is VinIntroFragment and which never blocks
 * navigation.
 */
package smf.kupiavto.mvp.garage.wizard.carGrnz

import androidx.fragment.app.Fragment
import com.tech.freak.wizardpager.model.ReviewItem
import smf.kupiavto.mvp.vinCheck.VinCheckModel
import smf.kupiavto.utils.wizard.ValidatedPage

class VinIntroPage(callbacks: VinCheckModel, title: String) : ValidatedPage(callbacks, title) {

    private var model: VinCheckModel;

    init {
        this.model = callbacks;
    }

    override fun createFragment(): Fragment {
        return VinIntroFragment.create(key, model)
    }

    /**
     * Always true, so the wizard can move past this page at once.
     */
    override fun isCompleted(): Boolean {
        return true
    }

    override fun getReviewItems(dest: ArrayList<ReviewItem>) {

    }

    companion object

}
