/*
 * Wizard page for request settings that keeps the CreateRequestModel it receives as Page callbacks
 * and passes it, with its key, to each RequestSettingsFragment it creates. isCompleted always
 * returns true, so this page never holds up the wizard; the validate overloads treat 0, 0.0 and an
 * empty string as invalid.
 */
package smf.kupiavto.mvp.post.wizard.pages.postSettings

import androidx.fragment.app.Fragment

import com.tech.freak.wizardpager.model.Page
import com.tech.freak.wizardpager.model.ReviewItem

import smf.kupiavto.mvp.requests.wizard.CreateRequestModel

class RequestSettingsPage(callbacks: CreateRequestModel, title: String) : Page(callbacks, title) {

    private val model: CreateRequestModel


    init {
        model = callbacks
    }

    companion object {}

    override fun createFragment(): Fragment {
        return RequestSettingsFragment.create(key, model)
    }

    override fun getReviewItems(dest: ArrayList<ReviewItem>) {

    }

    override fun isCompleted(): Boolean {
        return true
    }

    fun validate(data: Int): Boolean {
        return data != 0
    }

    fun validate(data: Double): Boolean {
        return data != 0.0
    }

    fun validate(data: String): Boolean {
        return data.length != 0
    }
}
