/*
 * Drives the fines flow that starts from MainPenaltyActivity under Robolectric. The home's BIN
 * button opens CheckPenaltyActivity. A too-short BIN is refused with a toast and no navigation,
 * while a full one starts PenaltyResultActivity with the found fines. A new home instance then
 * lists that search in its history, and the payments screen shows its empty state. Each screen is
 * built from the intent the previous one started, so extras pass along as they would between real
 * screens.
 */
package smf.kupiavto.penalty

import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.TestBackend
import smf.kupiavto.activity.penalty.PenaltyResultActivity
import smf.kupiavto.mvp.penalty.sms_design.CheckPenaltyActivity
import smf.kupiavto.mvp.penalty.sms_design.MainPenaltyActivity
import smf.kupiavto.mvp.penalty.sms_design.PenaltyPaymentsActivity

@RunWith(RobolectricTestRunner::class)
class MainPenaltyTest {

    companion object {
        /**
         * Runs once before the test. The checks right after each click rely on
         * TestBackend.synchronousRx, since they read toasts and started intents with no waiting in
         * between.
         */
        @BeforeClass
        @JvmStatic
        fun backend() = TestBackend.synchronousRx()
    }

    @Test
    fun aBinSearchFromTheFinesHomeFindsFinesAndKeepsTheSearchInTheHistory() {
        // Signing in comes before any activity is built, and the key passed here differs from
        // every other test's key in these files.
        TestBackend.signInAsGuest(RuntimeEnvironment.getApplication() as AvtoVseApplication, "fp-main-penalty")
        val home = Robolectric.buildActivity(MainPenaltyActivity::class.java).setup().get()
        home.findViewById<View>(R.id.btnCheckByBIN).performClick()
        // nextStartedActivity removes and returns the oldest recorded start, so each call consumes
        // one intent; a second call would give the following start or null.
        val byBin = shadowOf(home).nextStartedActivity
        assertEquals(CheckPenaltyActivity::class.java.name, byBin.component!!.className)

        // Building from byBin hands the intent the home started, with its extras, to the check
        // screen.
        val check = Robolectric.buildActivity(CheckPenaltyActivity::class.java, byBin).setup().get()
        // A four-digit BIN must be refused before any search: the next two checks expect the
        // validation toast and no started activity.
        check.findViewById<EditText>(R.id.editTextPenaltyBIN).setText("1234")
        check.findViewById<Button>(R.id.buttonPenaltyIINCheck).performClick()
        assertEquals(check.getString(R.string.a_pozhaluysta_zapolnite_pole_bin), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(check).nextStartedActivity)

        check.findViewById<EditText>(R.id.editTextPenaltyBIN).setText("990240001234")
        check.findViewById<Button>(R.id.buttonPenaltyIINCheck).performClick()
        val found = shadowOf(check).nextStartedActivity
        assertEquals(PenaltyResultActivity::class.java.name, found.component!!.className)
        // The fines travel as a serializable ArrayList extra named penalties, and two are expected
        // for this BIN.
        assertEquals(2, (found.getSerializableExtra("penalties") as ArrayList<*>).size)

        // the BIN search is kept as a subscription the fines home lists; no payments yet
        val again = Robolectric.buildActivity(MainPenaltyActivity::class.java).setup().get()
        // The count comes from a home set up after the search. 1 means the successful BIN check
        // was kept once, and the refused four-digit attempt left nothing.
        assertEquals(1, again.findViewById<RecyclerView>(R.id.recyclerViewPenaltyHistory).adapter!!.itemCount)
        again.findViewById<View>(R.id.btnPaymentHistory).performClick()
        // The payments screen is built from the intent the history button started. A visible
        // noResults view is its empty state, since nothing was paid.
        val payments = Robolectric.buildActivity(PenaltyPaymentsActivity::class.java, shadowOf(again).nextStartedActivity).setup().get()
        assertEquals(View.VISIBLE, payments.findViewById<View>(R.id.noResults).visibility)
    }
}
