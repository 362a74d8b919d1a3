/*
 * Wizard page that shows QuestionCarPhotosFragment for the shared wizard model. It counts as
 * completed according to validatePhotos over the model's uploaded image list, with a message
 * saying photos are still uploading.
 */
package smf.kupiavto.mvp.post.wizard.pages.carPhotos

import androidx.fragment.app.Fragment

import com.tech.freak.wizardpager.model.ReviewItem

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.mvp.sn.views.carQuestion.createCarQuestion.CreateCarQuestionWizardModel
import smf.kupiavto.utils.wizard.ValidatedPage

class QuestionCarPhotosPage(callbacks: CreateCarQuestionWizardModel, title: String) :
    ValidatedPage(callbacks, title) {

    private var model = callbacks

    companion object {}

    override fun createFragment(): Fragment {
        // Passes the page's key so the fragment can find this page again through onGetPage.
        return QuestionCarPhotosFragment.create(key, model)
    }

    /**
     * This page adds no review items.
     */
    override fun getReviewItems(dest: ArrayList<ReviewItem>) {

    }

    override fun isCompleted(): Boolean {
        return validatePhotos(
            model.uploadedImageCode,
            AvtoVseApplication.cx.resources.getString(R.string.a_fotografii_esche_zagruzhayutsya_podozhdite_nemnogo)
        )
    }

}
