package smf.kupiavto.kasko

import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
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
import org.robolectric.shadows.ShadowLooper
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.TestBackend
import smf.kupiavto.mvp.insurance.MainInsuranceActivity
import smf.kupiavto.mvp.kasko_insurance.KaskoWizardActivity
import smf.kupiavto.mvp.kasko_insurance.KaskoWizardModel
import smf.kupiavto.mvp.kasko_insurance.pages.previewKaskoPrice.PreviewKaskoPricePage

@RunWith(RobolectricTestRunner::class)
class KaskoWizardTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() = TestBackend.synchronousRx()
    }

    @Test
    fun aKaskoRequestCreatesTheClientsSavesTheRequestAndAsksForItsPayLink() {
        TestBackend.signInAsGuest(RuntimeEnvironment.getApplication() as AvtoVseApplication, "fp-kasko")
        val insurance = Robolectric.buildActivity(MainInsuranceActivity::class.java).setup().get()
        insurance.findViewById<View>(R.id.kaskoInsurance).performClick()
        val started = shadowOf(insurance).nextStartedActivity
        assertEquals(KaskoWizardActivity::class.java.name, started.component!!.className)

        val wizard = Robolectric.buildActivity(KaskoWizardActivity::class.java, started).setup().get()
        val model = wizard.onGetModel() as KaskoWizardModel
        model.driver_iin = "900101300123"
        model.driver_fname = "Иван"
        model.driver_lname = "Иванов"
        model.grnz = "123ABC02"
        model.car.vin = "XTA210990Y2765432"
        model.car.techPassport = "AA00112233"

        // on its price page «Рассчитать» saves the request and shows the price kasko_calculate_insurance gives
        wizard.findViewById<ViewPager>(R.id.pager).currentItem = model.currentPageSequence.indexOfFirst { it is PreviewKaskoPricePage }
        ShadowLooper.idleMainLooper()
        wizard.findViewById<View>(R.id.kasko_calculate_btn).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals("185 000 ₸", wizard.findViewById<TextView>(R.id.kasko_photo_title_text).text.toString())
        assertEquals(185000, model.kaskoPrice)

        // kasko_create_client (driver, owner) → kasko_save_request → kasko_generate_insurance_pay_link
        wizard.prepareSubmitRequest()
        ShadowLooper.idleMainLooper()
        assertTrue(model.driver!!.id > 0)
        val done = ShadowDialog.getLatestDialog()
        assertEquals(wizard.getString(R.string.a_vasha_zayavka_uspeshno_otpravlena),
            done.findViewById<TextView>(android.R.id.message).text.toString())
    }
}
