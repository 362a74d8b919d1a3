/*
 * Holds the state of a multi-step KASKO wizard and builds its page sequence. The model extends
 * ValidatedModel and passes itself to every page it creates. The public fields below therefore act
 * as the shared store those pages can read and fill in as the user moves through the steps. Page
 * titles are looked up from string resources through AvtoVseApplication.cx rather than the
 * constructor's context. The nested enum names the document kinds used as keys for uploaded
 * photos.
 */
package smf.kupiavto.mvp.kasko_insurance

import android.content.Context

import com.tech.freak.wizardpager.model.PageList

import java.io.File
import java.util.HashMap

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.model.Car
import smf.kupiavto.model.KaskoClient
import smf.kupiavto.model.Value
import smf.kupiavto.mvp.garage.wizard.carGrnz.KaskoCarGrnzPage
import smf.kupiavto.mvp.kasko_insurance.pages.carModel.CarModelPage
import smf.kupiavto.mvp.kasko_insurance.pages.carModel.CarVinPage
import smf.kupiavto.mvp.kasko_insurance.pages.carPhotos.CarPhotosFragment
import smf.kupiavto.mvp.kasko_insurance.pages.carPhotos.CarPhotosPage
import smf.kupiavto.mvp.kasko_insurance.pages.configureKasko.ConfigureKaskoPage
import smf.kupiavto.mvp.kasko_insurance.pages.createCustomer.CreateKaskoCustomerPage
import smf.kupiavto.mvp.kasko_insurance.pages.previewContract.PreviewContractPage
import smf.kupiavto.mvp.kasko_insurance.pages.previewKaskoPrice.PreviewKaskoPricePage
import smf.kupiavto.mvp.kasko_insurance.pages.signContract.SignContractPage
import smf.kupiavto.mvp.kasko_insurance.pages.userEmail.EmailKaskoPage
import smf.kupiavto.utils.wizard.ValidatedModel

class KaskoWizardModel(context: Context) : ValidatedModel(context) {
    var updatingGrnz: Boolean = false
    var model_id: Int = 0
    var model_title: String = ""
    /**
     * Starting values: year is 2015 and steal is true until something assigns them.
     */
    var year = 2015
    var steal: Boolean = true
    var grnz: String = ""
    /**
     * Five nullable car-photo slots; each stays null until a file is assigned.
     */
    var auto_1: File? = null
    var auto_2: File? = null
    var auto_3: File? = null
    var auto_4: File? = null
    var auto_5: File? = null

    /**
     * The techPassport, driverLicence and udo groups each hold two file slots and stay null until
     * set.
     */
    var techPassport_1: File? = null
    var techPassport_2: File? = null

    var driverLicence_1: File? = null
    var driverLicence_2: File? = null

    var udo_1: File? = null
    var udo_2: File? = null

    /**
     * Starts as a fresh Car rather than null, so readers need no null check before touching it.
     */
    var car: Car = Car()

    /**
     * All three amounts start at 0 until assigned.
     */
    var recommendedPrice: Int = 0
    var price: Int = 0
    var kaskoPrice: Int = 0
    var payout: String = ""
    var burn: Boolean = false
    /**
     * Keyed by DocumentType, so storing under a type that is already present replaces its earlier
     * value.
     */
    var uploadedPhotos: HashMap<DocumentType, Value> = HashMap()
    /**
     * checkAmort starts enabled and checkSto starts disabled.
     */
    var checkAmort: Boolean = true
    var checkSto: Boolean = false

    var driver_iin: String = ""
    var driver_fname: String = ""
    var driver_lname: String = ""
    var driver_mname: String = ""

    var owner_iin: String = ""
    var owner_fname: String = ""
    var owner_lname: String = ""
    var owner_mname: String = ""

    /**
     * Both start null and are separate from the name and IIN strings above, which start empty.
     */
    var driver: KaskoClient? = null
    var owner: KaskoClient? = null

    /**
     * Keyed by plain Int, unlike uploadedPhotos.
     */
    var photos: HashMap<Int, File> = HashMap()
    var email = ""

    /**
     * Returns a fixed list of 14 pages in step order, each bound to this model. The order runs:
     * car number, model, VIN, two CreateKaskoCustomerPage instances that differ only in title,
     * settings and price preview. Four CarPhotosPage instances follow, told apart by PHOTO_SOURCE.
     * The list ends with contract preview, signing and email. Moving an entry changes where that
     * step appears.
     */
    override fun onNewRootPageList(): PageList {
        return PageList(
                KaskoCarGrnzPage(this, AvtoVseApplication.cx.resources.getString(R.string.a_vvedite_gos_nomer_avto)),
                CarModelPage(this, AvtoVseApplication.cx.resources.getString(R.string.a_dannye_vashego_avto)),
                CarVinPage(this, AvtoVseApplication.cx.resources.getString(R.string.a_dannye_teh_pasporta)),
                CreateKaskoCustomerPage(this, AvtoVseApplication.cx.resources.getString(R.string.a_strahovateli)),
                CreateKaskoCustomerPage(this, AvtoVseApplication.cx.resources.getString(R.string.a_vladelets_avto)),
                ConfigureKaskoPage(this, AvtoVseApplication.cx.resources.getString(R.string.a_nastroyka_usloviy)),
                PreviewKaskoPricePage(this, AvtoVseApplication.cx.resources.getString(R.string.a_stoimosti_kasko)),

                CarPhotosPage(this, AvtoVseApplication.cx.resources.getString(R.string.a_fotografii_avto), CarPhotosFragment.PHOTO_SOURCE.AUTO),
                CarPhotosPage(this, AvtoVseApplication.cx.resources.getString(R.string.a_fotografii_tehnicheskogo_pasporta_avto), CarPhotosFragment.PHOTO_SOURCE.PASSPORT),
                CarPhotosPage(this, AvtoVseApplication.cx.resources.getString(R.string.a_fotografii_voditeliskih_prav), CarPhotosFragment.PHOTO_SOURCE.DRIVER),
                CarPhotosPage(this, AvtoVseApplication.cx.resources.getString(R.string.a_fotografii_udostovereniya), CarPhotosFragment.PHOTO_SOURCE.UDO),

                PreviewContractPage(this, AvtoVseApplication.cx.resources.getString(R.string.a_dogovor_strahovaniya)),
                SignContractPage(this, AvtoVseApplication.cx.resources.getString(R.string.a_podpisanie_dogovora)),
                EmailKaskoPage(this, AvtoVseApplication.cx.resources.getString(R.string.a_vash_email))
        )
    }

    /**
     * Document kinds used as the keys of uploadedPhotos.
     */
    enum class DocumentType {
        IDENTIFY_CARD_FRONT_SIDE,
        IDENTIFY_CARD_BACK_SIDE,
        CAR_VIEW_RIGHT,
        CAR_VIEW_LEFT,
        CAR_VIEW_FRONT,
        CAR_VIEW_BACK,
        CAR_VIEW_SALON,
        DRIVER_LICENSE_FRONT_SIDE,
        DRIVER_LICENSE_BACK_SIDE,
        TC_FRONT_SIDE,
        TC_BACK_SIDE,
        CONTRACT_SIGN
    }
}
