/*
 * Defines the wizard page for one ObjectType of the post's car, whose fragment is
 * PickObjectFragment built with this page's key, model and type. Completion checks that the car
 * field for the type has a nonzero identifier and passes a localized prompt to validate; other
 * types always count as complete. The page adds no review items.
 */
package smf.kupiavto.mvp.sn.views.posts.create.pages.pickObject

import androidx.fragment.app.Fragment
import com.tech.freak.wizardpager.model.ReviewItem
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.mvp.sn.views.posts.create.ObjectType
import smf.kupiavto.mvp.sn.views.posts.create.SNCreatePostModel
import smf.kupiavto.utils.wizard.ValidatedPage

class PickObjectPage(
    val model: SNCreatePostModel,
    title: String,
    val type: ObjectType
) : ValidatedPage(model, title) {

    override fun createFragment(): Fragment {
        return PickObjectFragment.create(key, model, type)
    }

    override fun getReviewItems(dest: ArrayList<ReviewItem>) {

    }

    /**
     * An identifier of 0 counts as not chosen, e.g. WHEEL_TYPE with wheelType.identifier 0 calls
     * validate(false, the drive-type prompt); types without a matching branch return true.
     */
    override fun isCompleted(): Boolean {
        return when (type) {
            ObjectType.CAR_BODY -> validate(
                model.post.car.carBody.identifier != 0,
                AvtoVseApplication.cx.resources.getString(
                    R.string.a_vyberite_kuzov_avto,
                )
            )
            ObjectType.GASOLINE_TYPE -> validate(
                model.post.car.gasolineType.identifier != 0,
                AvtoVseApplication.cx.resources.getString(
                    R.string.a_vyberite_tip_dvigatelya_avto,
                )
            )
            ObjectType.TRANSMISSION_TYPE -> validate(
                model.post.car.transmissionType.identifier != 0,
                AvtoVseApplication.cx.resources.getString(
                    R.string.a_vyberite_korobku_peredach_avto,
                )
            )
            ObjectType.WHEEL_TYPE -> validate(
                model.post.car.wheelType.identifier != 0,
                AvtoVseApplication.cx.resources.getString(
                    R.string.a_vyberite_tip_privoda_avto,
                )
            )
            else -> true
        }
    }
}
