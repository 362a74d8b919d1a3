/*
 * Defines the wizard page for the car photos step, which shares one CreatePostModel with the
 * fragment it creates. createFragment passes the page key and that model to
 * PostCarPhotosFragment.create, and isCompleted reads the photo lists that the fragment fills in.
 */
package smf.kupiavto.mvp.post.wizard.pages.carPhotos

import androidx.fragment.app.Fragment

import com.tech.freak.wizardpager.model.ReviewItem

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.mvp.post.wizard.CreatePostModel
import smf.kupiavto.utils.wizard.ValidatedPage

class PostCarPhotosPage(cbs: CreatePostModel, title: String) : ValidatedPage(cbs, title) {
    companion object {

    }

    private val model: CreatePostModel = cbs
    override fun createFragment(): Fragment {
        return PostCarPhotosFragment.create(key, model)
    }

    override fun getReviewItems(dest: ArrayList<ReviewItem>) {
    }

    /**
     * Both checks must pass: first the size of photos, then uploadedImageCode. The second check
     * runs only if the first passes, and each is given its own message string.
     */
    override fun isCompleted(): Boolean {
        val validate = validate(model.photos.size, AvtoVseApplication.cx.resources.getString(R.string.a_vy_ne_vybrali_fotografii))
        if (validate)
        {
            val validatePhotos = validatePhotos(model.uploadedImageCode, AvtoVseApplication.cx.resources.getString(R.string.a_fotografii_esche_zagruzhayutsya_podozhdite_nemnogo))
            if (validatePhotos)
            {
                return true
            }
        }
        return false
    }

}
