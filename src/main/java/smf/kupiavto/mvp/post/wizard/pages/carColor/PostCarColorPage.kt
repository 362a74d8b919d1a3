/*
 * Wizard page for the car colour step that builds its fragment around the same CreatePostModel
 * instance it was given. The page counts as completed only when validate accepts the chosen colour
 * identifier, with the choose-colour prompt passed as its message.
 */
package smf.kupiavto.mvp.post.wizard.pages.carColor

import androidx.fragment.app.Fragment
import com.tech.freak.wizardpager.model.ReviewItem
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.mvp.post.wizard.CreatePostModel
import smf.kupiavto.utils.wizard.ValidatedPage

class PostCarColorPage(callbacks: CreatePostModel, title: String) :
    ValidatedPage(callbacks, title) {
    private var model: CreatePostModel = callbacks

    public override fun createFragment(): Fragment {
        // Each fragment gets this page's key and shared model, so its edits show up in
        // isCompleted.
        return PostCarColorFragment.create(key, model)
    }

    public override fun isCompleted(): Boolean {
        //Если указан цвет
        return validate(
            model.post.car.color.identifier,
            AvtoVseApplication.cx.resources.getString(R.string.a_vyberite_tsvet_avto)
        )
    }

    public override fun getReviewItems(dest: ArrayList<ReviewItem>) {}

    companion object
}
