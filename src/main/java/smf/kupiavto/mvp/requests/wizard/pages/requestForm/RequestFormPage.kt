/*
 * Defines a wizard page whose completion is judged by its own fragment. injectModel must supply
 * the request model before createFragment builds that fragment, and the fragment must exist before
 * isCompleted is asked.
 */
package smf.kupiavto.mvp.requests.wizard.pages.requestForm

import androidx.fragment.app.Fragment
import com.tech.freak.wizardpager.model.ModelCallbacks
import com.tech.freak.wizardpager.model.Page
import com.tech.freak.wizardpager.model.ReviewItem
import smf.kupiavto.mvp.requests.wizard.CreateRequestModel

class RequestFormPage(callbacks: ModelCallbacks, title: String) : Page(callbacks, title) {
    private var fragment: RequestFormFragment? = null

    private var model: CreateRequestModel? = null

    override fun createFragment(): Fragment {
        // The fragment is cached so isCompleted checks the same instance the user fills in.
        if (fragment == null) {
            // If injectModel was never called, model!! throws NullPointerException here.
            fragment = RequestFormFragment.create(key, model!!)
        }
        return fragment!!
    }

    fun injectModel(model: CreateRequestModel): Page {
        this.model = model
        return this
    }

    override fun isCompleted(): Boolean {
        // Calling this before createFragment throws NullPointerException.
        return fragment!!.validateRequest()
    }

    override fun getReviewItems(dest: ArrayList<ReviewItem>) {

    }

    /**
     * Zero, 0.0 or an empty string counts as missing, so validate(0) and validate("") are false.
     */
    fun validate(data: Int): Boolean {
        return data != 0
    }

    fun validate(data: Double): Boolean {
        return data != 0.0
    }

    fun validate(data: String): Boolean {
        return data.isNotEmpty()
    }

    companion object
}
