/*
 * Wizard page for post photos: it creates PostPhotosFragment with its key and the shared model,
 * and adds no review items.
 */
package smf.kupiavto.mvp.sn.views.posts.create.pages.postPhotos

import androidx.fragment.app.Fragment

import com.tech.freak.wizardpager.model.ReviewItem

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.mvp.sn.views.posts.create.SNCreatePostModel
import smf.kupiavto.utils.wizard.ValidatedPage

class PostPhotosPage(val model: SNCreatePostModel, title: String) : ValidatedPage(model, title) {
    override fun isCompleted(): Boolean {
        // Completion needs both checks. Because of &&, the upload check runs only after the photo
        // count passes, and each check has its own error message.
        return validate(model.photos.size, AvtoVseApplication.cx.resources.getString(R.string.a_vy_ne_vybrali_fotografii))&&
                validatePhotos(model.uploadedImageCode, AvtoVseApplication.cx.resources.getString(R.string.a_fotografii_esche_zagruzhayutsya_podozhdite_nemnogo))
    }

    override fun createFragment(): Fragment {
        return PostPhotosFragment.create(key, model)
    }

    override fun getReviewItems(dest: ArrayList<ReviewItem>) {
    }

    companion object
}
