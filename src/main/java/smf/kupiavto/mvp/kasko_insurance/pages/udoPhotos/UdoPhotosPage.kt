/*
 * A wizard step for photos of both sides of an identity document. It is complete only when the
 * shared KaskoWizardModel holds both udo_1 and udo_2, which UdoPhotosFragment fills from camera
 * results. It contributes no review items.
 */
package smf.kupiavto.mvp.kasko_insurance.pages.udoPhotos

import androidx.fragment.app.Fragment

import com.tech.freak.wizardpager.model.ReviewItem

import java.util.ArrayList

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.mvp.kasko_insurance.KaskoWizardModel
import smf.kupiavto.mvp.kasko_insurance.pages.carPhotos.CarPhotosFragment
import smf.kupiavto.utils.wizard.ValidatedPage

class UdoPhotosPage(callbacks: KaskoWizardModel, title: String) : ValidatedPage(callbacks, title) {

    private var model: KaskoWizardModel = callbacks


    override fun getReviewItems(dest: ArrayList<ReviewItem?>) {
        return
    }

    /**
     * The front is checked first and the check returns at the first failure. If both sides are
     * missing, only the front-side message reaches validate.
     */
    override fun isCompleted(): Boolean {
        if(!validate(
                model.udo_1,
                AvtoVseApplication.cx.resources.getString(R.string.a_vy_ne_snyali_udostoveryayuschiy_dokument_s_litsevoy_strony)
            )
        ) return false

        if(!validate(
                model.udo_2,
                AvtoVseApplication.cx.resources.getString(R.string.a_vy_ne_snyali_udostoveryayuschiy_dokument_s_obratnoy_strony)
            )
        ) return false

        return true
    }

    override fun createFragment(): Fragment {
        return UdoPhotosFragment.create(key, model, CarPhotosFragment.PHOTO_SOURCE.UDO.toString())
    }

    /**
     * The getters return the constant keys "model" and "year".
     */
    companion object {
        private const val YEAR_DATA_KEY = "year"

        fun getMODEL_DATA_KEY(): String {
            return MODEL_DATA_KEY
        }

        fun getYEAR_DATA_KEY(): String {
            return YEAR_DATA_KEY
        }

        private const val MODEL_DATA_KEY = "model"
    }
}
