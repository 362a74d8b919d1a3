/*
 * Wizard page that decides whether the photo step of the KASKO flow is finished, and supplies the
 * fragment that takes the photos. The PHOTO_SOURCE passed in picks which entries of the shared
 * KaskoWizardModel.uploadedPhotos map must be present: five car views for AUTO, two identity card
 * sides for UDO, and none for any other source. isCompleted checks them in a fixed order and stops
 * at the first entry that fails validate, so only that entry's message is used.
 */
package smf.kupiavto.mvp.kasko_insurance.pages.carPhotos

import androidx.fragment.app.Fragment

import com.tech.freak.wizardpager.model.ReviewItem

import java.util.ArrayList

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.model.Value
import smf.kupiavto.mvp.kasko_insurance.KaskoWizardModel
import smf.kupiavto.mvp.kasko_insurance.pages.carPhotos.CarPhotosFragment.PHOTO_SOURCE
import smf.kupiavto.utils.wizard.ValidatedPage

class CarPhotosPage(callbacks: KaskoWizardModel, title: String, private var source: PHOTO_SOURCE) : ValidatedPage(callbacks, title) {
    companion object {
        val YEAR_DATA_KEY = "year"
        val MODEL_DATA_KEY = "model"
    }

    /**
     * Same object as callbacks, kept with its KaskoWizardModel type so isCompleted can read
     * uploadedPhotos and createFragment can pass it to the fragment.
     */
    private var model: KaskoWizardModel = callbacks
    override fun createFragment(): Fragment {
        return CarPhotosFragment.create(key, model, source)
    }

    /**
     * Adds no rows to the wizard's review list.
     */
    override fun getReviewItems(dest: ArrayList<ReviewItem>) {}
    override fun isCompleted(): Boolean {
        when (source) {
            // The front, back, left, right and salon views are required, and every check uses the
            // same message. For example, a missing front view returns false without looking at the
            // other four.
            PHOTO_SOURCE.AUTO -> {
                val front_photo: Value? = model.uploadedPhotos[KaskoWizardModel.DocumentType.CAR_VIEW_FRONT]
                val a1 = validate(front_photo, AvtoVseApplication.cx.resources.getString(R.string.a_pozhaluysta_sdelayte_fotografii_avto_so_vseh_storon))
                if (!a1) return false

                val back_photo: Value? = model.uploadedPhotos[KaskoWizardModel.DocumentType.CAR_VIEW_BACK]
                val a2 = validate(back_photo, AvtoVseApplication.cx.resources.getString(R.string.a_pozhaluysta_sdelayte_fotografii_avto_so_vseh_storon))
                if (!a2) return false

                val left_photo: Value? = model.uploadedPhotos[KaskoWizardModel.DocumentType.CAR_VIEW_LEFT]
                val a3 = validate(left_photo, AvtoVseApplication.cx.resources.getString(R.string.a_pozhaluysta_sdelayte_fotografii_avto_so_vseh_storon))
                if (!a3) return false

                val right_photo: Value? = model.uploadedPhotos[KaskoWizardModel.DocumentType.CAR_VIEW_RIGHT]
                val a4 = validate(right_photo, AvtoVseApplication.cx.resources.getString(R.string.a_pozhaluysta_sdelayte_fotografii_avto_so_vseh_storon))
                if (!a4) return false

                val salon_photo: Value? = model.uploadedPhotos[KaskoWizardModel.DocumentType.CAR_VIEW_SALON]
                val a5 = validate(salon_photo, AvtoVseApplication.cx.resources.getString(R.string.a_pozhaluysta_sdelayte_fotografii_avto_so_vseh_storon))
                if (!a5) return false

                return true
            }
            // Both sides of the identity card are required, and each side has its own message.
            PHOTO_SOURCE.UDO -> {
                val identity_card_front_side: Value? = model.uploadedPhotos[KaskoWizardModel.DocumentType.IDENTIFY_CARD_FRONT_SIDE]
                val b1 = validate(identity_card_front_side, AvtoVseApplication.cx.resources.getString(R.string.a_vy_ne_snyali_udostoveryayuschiy_dokument_s_litsevoy_strony))
                if (!b1) return false
                val identity_card_back_side: Value? = model.uploadedPhotos[KaskoWizardModel.DocumentType.IDENTIFY_CARD_BACK_SIDE]
                val b2 = validate(identity_card_back_side, AvtoVseApplication.cx.resources.getString(R.string.a_vy_ne_snyali_udostoveryayuschiy_dokument_s_obratnoy_strony))
                if (!b2) return false
                return true
            }
            else -> {
                return true
            }
        }
    }
}
