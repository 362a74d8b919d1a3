/*
 * Robolectric tests of SNPartsListActivity's VIN mode. Opened with a VIN, the screen starts in
 * filter mode; changePartsType(VIN) swaps the header row and adds PHAETON_PARTS rows to lists.
 * buyPartClicked then shows a BuyPartsDialogFragment under the tag "Buy phaeton part", and sending
 * it with an address leads to a payment URL. The second test reaches the screen through
 * Navigator.toParts with a Car and checks that no VIN result repeats.
 */
package smf.kupiavto.parts

import android.content.Intent
import android.os.Looper
import android.widget.EditText

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.TestBackend
import smf.kupiavto.model.Car
import smf.kupiavto.mvp.base.CommonFilterAdapter
import smf.kupiavto.mvp.base.CommonListType
import smf.kupiavto.mvp.base.Navigator
import smf.kupiavto.mvp.sn.views.parts.BuyPartsDialogFragment
import smf.kupiavto.mvp.sn.views.parts.SNPartsListActivity

@RunWith(RobolectricTestRunner::class)
class SNPartsListActivityTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() = TestBackend.synchronousRx()
    }

    @Test
    fun partsByVinAreListedAndBuyingOnePassesToPayment() {
        val app = RuntimeEnvironment.getApplication() as AvtoVseApplication
        TestBackend.signInAsGuest(app, "parts-vin")

        val intent = Intent(app, SNPartsListActivity::class.java).putExtra("vin", "XTA210990Y2765432")
        val activity = Robolectric.buildActivity(SNPartsListActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // the parts for sale under the filter, no VIN results yet
        assertEquals(CommonListType.PARTS_FILTER, activity.lists[0].type)
        assertTrue(activity.lists.none { it.type == CommonListType.PHAETON_PARTS })

        activity.changePartsType(SNPartsListActivity.PartsType.VIN)
        shadowOf(Looper.getMainLooper()).idle()
        val found = activity.lists.filter { it.type == CommonListType.PHAETON_PARTS }
        assertTrue(found.isNotEmpty())
        // After the switch, the header at index 0 changes to the VIN filter type.
        assertEquals(CommonListType.PHAETON_PARTS_FILTER, activity.lists[0].type)

        activity.buyPartClicked(found[0].phaetonParts!!)
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = activity.supportFragmentManager.findFragmentByTag("Buy phaeton part") as BuyPartsDialogFragment
        // The dialog's part carries the VIN the screen was opened with.
        assertEquals("XTA210990Y2765432", dialog.part.vin)
        dialog.requireView().findViewById<EditText>(R.id.buyPartsAddress).setText("Алматы, Абая 1")
        dialog.requireView().findViewById<android.view.View>(R.id.send).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        // The payment start is read from the application's shadow, not the activity's, which is
        // where this flow records it.
        val payment = shadowOf(app).nextStartedActivity
        assertTrue(payment.getStringExtra("notification")!!.contains("/pay/"))
    }

    @Test
    fun aCarWithAVinOpensItsPartsByVinEachListedOnce() {
        val app = RuntimeEnvironment.getApplication() as AvtoVseApplication
        TestBackend.signInAsGuest(app, "parts-vin-once")
        // Built without an intent, this instance serves only as the context that Navigator starts
        // from.
        val from = Robolectric.buildActivity(SNPartsListActivity::class.java).setup().get()
        Navigator.toParts(from, CommonFilterAdapter.Referrer.MAIN, null, null, Car(vin = "XTA210990Y2765435"))

        val activity = Robolectric.buildActivity(SNPartsListActivity::class.java, shadowOf(from).nextStartedActivity).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val found = activity.lists.filter { it.type == CommonListType.PHAETON_PARTS }.map { it.phaetonParts }
        assertTrue(found.isNotEmpty())
        // distinct() keeps the first of each equal entry in order, so equality with the original
        // list means no part is listed twice.
        assertEquals(found.distinct(), found)
    }
}
