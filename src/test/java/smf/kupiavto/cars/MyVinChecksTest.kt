/*
 * Drives a guest user through ordering a VIN check for one car and then through the list of that
 * user's checks, all under Robolectric with Rx made synchronous once for the class. The steps run
 * in a fixed order. First comes sign-in and a profile reload. Then MainVinCheckActivity opens the
 * first check type, and the started VinCheckActivity submits and has its dialog confirmed. Only
 * then is MyVinChecksActivity built, so its first load already holds the new check. That one row
 * is then used twice: to pay, which must start BalanceFillActivity with a priced invoice, and to
 * delete, which must empty the list.
 */
package smf.kupiavto.cars

import android.content.Intent
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog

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
import smf.kupiavto.model.Car
import smf.kupiavto.model.Invoice
import smf.kupiavto.mvp.payments.BalanceFillActivity
import smf.kupiavto.mvp.vinCheck.MainVinCheckActivity
import smf.kupiavto.mvp.vinCheck.VinCheckActivity
import smf.kupiavto.mvp.vinCheck.myVinChecks.MyVinChecksActivity

/** A VIN check ordered through VinCheckActivity is listed in my checks (MyVinChecksActivity), unpaid, with its pay button. */
@RunWith(RobolectricTestRunner::class)
class MyVinChecksTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() = TestBackend.synchronousRx()
    }

    @Test
    fun aCheckMadeIsListedInMyChecksAndRemovingItEmptiesTheList() {
        // The cast only holds while Robolectric runs with the app's own application class.
        val app = RuntimeEnvironment.getApplication() as AvtoVseApplication
        TestBackend.signInAsGuest(app, "fp-my-vin-checks")
        // The profile is reloaded after sign-in and before any activity is built, so the screens
        // start from this guest's data.
        app.commonDataRepository.reloadProfileData()

        val car = Car(govNumber = "777KZA02", vin = "JTMHV05J604123456")
        // The car travels as the "car" extra; setup() takes the activity through create, start and
        // resume.
        val main = Robolectric.buildActivity(MainVinCheckActivity::class.java, Intent(app, MainVinCheckActivity::class.java).putExtra("car", car)).setup().get()
        val types = main.findViewById<RecyclerView>(R.id.recyclerViewVinCheckTypes)
        // Robolectric gives the RecyclerView no layout pass of its own. A measure with 0 (size 0,
        // UNSPECIFIED mode) and a 1000 by 2000 layout create the holders, so position 0 is not
        // null below.
        types.measure(0, 0); types.layout(0, 0, 1000, 2000)
        types.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // The intent the click started is reused as is, so VinCheckActivity gets the same extras a
        // real start would give it.
        val check = Robolectric.buildActivity(VinCheckActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        check.submit()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.proceed).performClick()
        // Work posted to the main thread by the confirmation runs here, before the list screen is
        // built.
        ShadowLooper.idleMainLooper()

        val activity = Robolectric.buildActivity(MyVinChecksActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerViewPenaltyHistory)
        // An exact 480 by 4000 pass lays out the rows, so getChildAt(0) below is the first and
        // only check.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 4000)
        assertEquals(1, list.adapter!!.itemCount)
        val row = list.getChildAt(0)
        assertEquals("JTMHV05J604123456", row.findViewById<TextView>(R.id.textViewVinNum).text.toString())
        // The pay button shows because the check has just been ordered and nothing has paid it
        // yet.
        assertTrue(row.findViewById<View>(R.id.textViewPayForCheck).visibility == View.VISIBLE)

        // pay_vin_report: its invoice is paid through BalanceFillActivity, with the report's price
        row.findViewById<View>(R.id.textViewPayForCheck).performClick()
        ShadowLooper.idleMainLooper()
        val pay = shadowOf(activity).nextStartedActivity
        // component!! throws if the started intent carries no explicit class.
        assertEquals(BalanceFillActivity::class.java.name, pay.component!!.className)
        assertTrue((pay.getSerializableExtra("invoice") as Invoice).price > 0)

        // remove_vin_report, after the confirmation, and the list reloads without it
        row.findViewById<View>(R.id.textViewViewDelete).performClick()
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(DialogAction.POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        // The same adapter is read again, so the reload must have replaced its items in place.
        assertEquals(0, list.adapter!!.itemCount)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.noResults).visibility)
    }
}
