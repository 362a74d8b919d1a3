/*
 * Walks the KASKO wizard under Robolectric against the test backend set up once for the class,
 * checking views, the wizard's model and logged requests. The first test starts the wizard with
 * the intent the insurance screen sends and fills its pages in order. Local helpers share the
 * pager and idle the main looper after each step, so page switches and posted work finish before
 * the next lookup. The second test recreates the activity on a photo page and checks that page's
 * text.
 */
package smf.kupiavto.kasko

import android.Manifest
import android.graphics.Bitmap
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.gson.JsonParser
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.TestBackend
import smf.kupiavto.activity.kasko.CameraActivity
import smf.kupiavto.mvp.insurance.MainInsuranceActivity
import smf.kupiavto.mvp.kasko_insurance.KaskoWizardActivity
import smf.kupiavto.mvp.kasko_insurance.KaskoWizardModel
import smf.kupiavto.mvp.kasko_insurance.pages.previewKaskoPrice.PreviewKaskoPricePage
import smf.kupiavto.mvp.kasko_insurance.pages.signContract.SignContractPage

@RunWith(RobolectricTestRunner::class)
class KaskoWizardTest {

    companion object {
        /**
         * Runs once before any test of the class, so both tests share this backend setup.
         */
        @BeforeClass
        @JvmStatic
        fun backend() = TestBackend.synchronousRx()
    }

    @Test
    fun aKaskoRequestTypedThroughTheWizardsPagesIsSavedWithItsValuesAndAsksForItsPayLink() {
        val app = RuntimeEnvironment.getApplication() as AvtoVseApplication
        TestBackend.signInAsGuest(app, "fp-kasko")
        // the device is online: the catalogue's list asks for it
        TestBackend.online(app)
        val insurance = Robolectric.buildActivity(MainInsuranceActivity::class.java).setup().get()
        insurance.findViewById<View>(R.id.kaskoInsurance).performClick()
        // nextStartedActivity takes the intent the click started; building the wizard from it
        // gives the wizard the extras the insurance screen put in.
        val started = shadowOf(insurance).nextStartedActivity
        assertEquals(KaskoWizardActivity::class.java.name, started.component!!.className)

        val wizard = Robolectric.buildActivity(KaskoWizardActivity::class.java, started).setup().get()
        val model = wizard.onGetModel() as KaskoWizardModel
        val pager = wizard.findViewById<ViewPager>(R.id.pager)
        // Idles first so the page switch from the last next() is done; instantiateItem at the
        // current position returns the adapter's fragment for it, and requireView throws if that
        // fragment has no view yet.
        fun page(): View { ShadowLooper.idleMainLooper(); return (pager.adapter!!.instantiateItem(pager, pager.currentItem) as Fragment).requireView() }
        fun next() { wizard.findViewById<View>(R.id.next_button).performClick(); ShadowLooper.idleMainLooper() }
        // Measures and lays the list out at 480 by 1600 pixels so its view holders get bound; for
        // a position outside that height findViewHolderForAdapterPosition returns null and the !!
        // throws.
        fun RecyclerView.row(position: Int): View {
            measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY))
            layout(0, 0, 480, 1600)
            return findViewHolderForAdapterPosition(position)!!.itemView
        }
        fun RecyclerView.click(position: Int) { row(position).performClick(); ShadowLooper.idleMainLooper() }

        // the plate; then the car's model from the KASKO catalogue (kasko_get_brands, kasko_get_models_by_brand_id) and the sum insured
        page().findViewById<EditText>(R.id.textInputEditTextGosNumber).setText("456KZA02")
        next()
        page().findViewById<RecyclerView>(R.id.recyclerViewKaskoCarDetails).click(0)
        // Row 0 of the details list opens a dialog fragment tagged "filter_brand"; its list shows
        // brands and then, after a pick, that brand's models, so the two clicks on row 0 pick a
        // brand and then a model, whose id the test backend gives as 11.
        val catalogue = (wizard.supportFragmentManager.findFragmentByTag("filter_brand") as DialogFragment).requireView().findViewById<RecyclerView>(R.id.recyclerViewCrudList)
        catalogue.click(0)
        catalogue.click(0)
        assertEquals(11, model.model_id)
        page().findViewById<EditText>(R.id.textViewCarModelPrice).setText("5000000")
        next()
        // the VIN and tech passport; the insured driver and the owner by their IIN (kasko_get_fio_by_iin)
        page().findViewById<EditText>(R.id.textInputEditTextVINNumber).setText("JTDBR32E720123456")
        page().findViewById<EditText>(R.id.textInputEditTextTechpassportKasko).setText("AB01234567")
        next()
        page().findViewById<EditText>(R.id.textViewCustomerIIN).setText("900101300123")
        // Typing the IIN fills the last-name field through the lookup, and the field is read back
        // before leaving the page.
        assertEquals("Иванов", page().findViewById<EditText>(R.id.textViewCustomerLast).text.toString())
        next()
        page().findViewById<EditText>(R.id.textViewCustomerIIN).setText("870707400222")
        next()
        // the conditions: the theft risk is switched off
        page().findViewById<RecyclerView>(R.id.recyclerViewKaskoConfigure).row(1).findViewById<View>(R.id.switchField).performClick()
        next()
        assertTrue(model.currentPageSequence[pager.currentItem] is PreviewKaskoPricePage)

        // «Рассчитать»: kasko_create_client, kasko_save_request with the values typed, and the price kasko_calculate_insurance gives:
        // 5 000 000 by the tariff's 3 %, with 0,1 % for payouts up to 150 000 and 0,5 % for depreciation (the theft risk is off)
        page().findViewById<View>(R.id.kasko_calculate_btn).performClick()
        ShadowLooper.idleMainLooper()
        // Worked: 5 000 000 × 3 % = 150 000, plus 0,1 % = 5 000, plus 0,5 % = 25 000, gives 180
        // 000, shown with a space separator and ₸ and kept as the integer kaskoPrice.
        assertEquals("180 000 ₸", page().findViewById<TextView>(R.id.kasko_photo_title_text).text.toString())
        assertEquals(180000, model.kaskoPrice)
        assertEquals("900101300123", model.driver!!.iin)
        // The request is read from the "DataRequestLenta" log tag; last picks the newest entry
        // naming kasko_save_request, and its "params" object holds the fields checked below.
        val saved = JsonParser.parseString(ShadowLog.getLogsForTag("DataRequestLenta").last { it.msg.contains("kasko_save_request") }.msg)
            .asJsonObject.getAsJsonObject("params")
        // Spaces are stripped before comparing; the tech passport typed as one string comes back
        // split into series "AB" and number "01234567", and the model id and sum come back as
        // strings.
        assertEquals(listOf("456KZA02", "JTDBR32E720123456", "AB", "01234567", "11", "5000000", "false"),
            listOf("grnz", "vin", "ptsSer", "pts", "kaskoModelId", "limitSum", "stealRisk").map { saved.get(it).asString.replace(" ", "") })

        // the photos of the car, tech passport, licence and ID: the camera (a stand-in) hands back the test's picture, each uploaded
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // The 4×4 PNG is written, and its stream closed by use, before the path is set, so
        // CameraActivity finds a complete file.
        CameraActivity.photoFilePath = File(app.cacheDir, "kasko.png").also { f ->
            f.outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) } }.path
        // FileProvider keeps the roots of the first app that asked it (an earlier test's directories): this test's app reads its own
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
        next()
        // Four photo pages, each ending with next(); on each, the take-picture button may start
        // more than one activity for result.
        repeat(4) {
            page().findViewById<View>(R.id.kasko_pre_camera_take_picture_btn).performClick()
            // Drains every pending start for result: intents aimed elsewhere are skipped, and each
            // CameraActivity is built from its own intent, with its result code and intent fed
            // back to the wizard and an idle so the upload runs.
            while (true) {
                val shot = shadowOf(wizard).nextStartedActivityForResult ?: break
                if (shot.intent.component?.className != CameraActivity::class.java.name) continue
                val camera = shadowOf(Robolectric.buildActivity(CameraActivity::class.java, shot.intent).setup().get())
                shadowOf(wizard).receiveResult(shot.intent, camera.resultCode, camera.resultIntent)
                ShadowLooper.idleMainLooper()
            }
            next()
        }
        assertEquals(11, model.uploadedPhotos.size)
        // the contract, signed; then «Готово» on the e-mail page:
        // kasko_create_client (driver, owner) → kasko_save_request → kasko_generate_insurance_pay_link
        next()
        // The second next() tries to leave the contract page before any signature is drawn.
        next()
        assertTrue("unsigned, the contract page stays", model.currentPageSequence[pager.currentItem] is SignContractPage)
        val signature = page().findViewById<View>(R.id.signatureView)
        // A stroke from (10,10) through (60,60) to (90,90) as down, move and up events with zero
        // times, so the signature view holds a drawn path before the sign button is pressed.
        listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 60f, MotionEvent.ACTION_UP to 90f).forEach { (action, x) ->
            signature.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, x, 0)) }
        page().findViewById<View>(R.id.buttonSignContract).performClick()
        ShadowLooper.idleMainLooper()
        next()
        // After the last next(), the driver carries the id kasko_create_client returned and the
        // success dialog is the latest shown.
        next()
        assertTrue(model.driver!!.id > 0)
        assertEquals("870707400222", model.owner!!.iin)
        val done = ShadowDialog.getLatestDialog()
        assertEquals(wizard.getString(R.string.a_vasha_zayavka_uspeshno_otpravlena),
            done.findViewById<TextView>(android.R.id.message).text.toString())
    }

    @Test
    fun aPhotoPageMadeAgainKeepsItsDocument() {
        val app = RuntimeEnvironment.getApplication() as AvtoVseApplication
        TestBackend.signInAsGuest(app, "fp-kasko-photos")
        val controller = Robolectric.buildActivity(KaskoWizardActivity::class.java).setup()
        val pages = (controller.get().onGetModel() as KaskoWizardModel).currentPageSequence
        // Jumps straight to the tech passport's photo page, found by its title among the model's
        // pages.
        controller.get().findViewById<ViewPager>(R.id.pager).currentItem = pages.indexOfFirst { it.title == app.getString(R.string.a_fotografii_tehnicheskogo_pasporta_avto) }
        ShadowLooper.idleMainLooper()
        // the tech passport's photo page, made again by the system, still asks for the tech passport
        val pager = controller.recreate().get().findViewById<ViewPager>(R.id.pager)
        ShadowLooper.idleMainLooper()
        assertEquals(app.getString(R.string.a_pozhaluysta_sdelayte_fotografii_tehnicheskogo_passporta_avto_teh_pasport_s_dvuh_storon_kak_ukazano_na_primere),
            (pager.adapter!!.instantiateItem(pager, pager.currentItem) as Fragment).requireView().findViewById<TextView>(R.id.kasko_photo_description_text).text.toString())
    }
}
