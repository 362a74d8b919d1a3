/*
 * Walks a VIN report order across four screens: the checks home, the list of check types, the
 * check wizard and the balance top-up. The type list is built from its own intent carrying a Car.
 * The wizard and the top-up screen are built from intents captured from the screen before them.
 * Most hops assert only the started activity's class. The last hop asserts the URL handed to
 * WebViewActivity.
 */
package smf.kupiavto.vin

import android.view.View
import androidx.recyclerview.widget.RecyclerView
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
import smf.kupiavto.activity.views.WebViewActivity
import smf.kupiavto.model.Car
import smf.kupiavto.mvp.payments.BalanceFillActivity
import smf.kupiavto.mvp.vinCheck.HomeVinCheckActivity
import smf.kupiavto.mvp.vinCheck.MainVinCheckActivity
import smf.kupiavto.mvp.vinCheck.VinCheckActivity

@RunWith(RobolectricTestRunner::class)
class VinCheckTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() = TestBackend.synchronousRx()
    }

    @Test
    fun aVinReportIsOrderedAndItsInvoiceOpensAnUnpaidPayLink() {
        val app = RuntimeEnvironment.getApplication() as AvtoVseApplication
        TestBackend.signInAsGuest(app, "fp-vin-check")
        // The reloaded profile's result is not read here.
        app.commonDataRepository.reloadProfileData()

        // the VIN checks home starts a new check
        val home = Robolectric.buildActivity(HomeVinCheckActivity::class.java).setup().get()
        home.findViewById<View>(R.id.buttonNewVinCheck).performClick()
        // Only the class is checked; MainVinCheckActivity is then built from a new intent rather
        // than from this one.
        assertEquals(MainVinCheckActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)

        // the check types come from vinCheckPrices; the car's plate and VIN go on to the wizard
        val car = Car(govNumber = "123ABC02", vin = "XTA210990Y2765432")
        // putExtra accepts the Car only as Serializable or Parcelable; it carries the plate
        // "123ABC02" and the VIN.
        val intent = android.content.Intent(app, MainVinCheckActivity::class.java).putExtra("car", car)
        val main = Robolectric.buildActivity(MainVinCheckActivity::class.java, intent).setup().get()
        val types = main.findViewById<RecyclerView>(R.id.recyclerViewVinCheckTypes)
        types.measure(0, 0); types.layout(0, 0, 1000, 2000)
        assertEquals(2, types.adapter!!.itemCount)
        // The first type's row exists only after the layout above, and its click is expected to
        // start VinCheckActivity.
        types.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val wizard = shadowOf(main).nextStartedActivity
        assertEquals(VinCheckActivity::class.java.name, wizard.component!!.className)

        // vin_report answers an invoice; PaymentApi pays it through BalanceFillActivity
        val check = Robolectric.buildActivity(VinCheckActivity::class.java, wizard).setup().get()
        // submit is called on the activity directly, not through a button; the dialog it shows is
        // then taken as the latest dialog.
        check.submit()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.proceed).performClick()
        // Runs the main-looper tasks queued by the proceed click before the started activity is
        // read.
        ShadowLooper.idleMainLooper()
        val pay = shadowOf(check).nextStartedActivity
        assertEquals(BalanceFillActivity::class.java.name, pay.component!!.className)

        // fill_balance with the invoice gives a pay link in WebViewActivity; the stand-in never reports it paid
        val balance = Robolectric.buildActivity(BalanceFillActivity::class.java, pay).setup().get()
        balance.findViewById<View>(R.id.buttonAcceptProdvijenie).performClick()
        val web = shadowOf(balance).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, web.component!!.className)
        // The !! fails the test with a NullPointerException when no "url" extra was set; otherwise
        // the URL only has to contain "/pay/".
        assertTrue(web.getStringExtra("url")!!.contains("/pay/"))
    }
}
