/*
 * Exercises the tabbed fines screens and their follow-ups under Robolectric. It covers searches by
 * IIN, BIN, full name with birth date, and plate with tech passport, plus the SMS-confirmed IIN
 * check, payment through a pay link, subscriptions and the refusals for empty input. penaltyTab
 * builds PenaltyActivity on a chosen page, and answer fills and confirms the latest AlertDialog.
 * Each test follows the chain of started intents, building the next activity from the one
 * recorded. CheckPenaltyActivity here is the class in activity.penalty, not the one with the same
 * simple name under mvp.penalty.sms_design.
 */
package smf.kupiavto.penalty

import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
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
import org.robolectric.shadows.ShadowToast
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.TestBackend
import smf.kupiavto.activity.penalty.CheckPenaltyActivity
import smf.kupiavto.activity.penalty.NoPenaltyResultActivity
import smf.kupiavto.activity.penalty.PenaltyResultActivity
import smf.kupiavto.activity.penalty.ShowPenaltyActivity
import smf.kupiavto.activity.views.WebViewActivity
import smf.kupiavto.mvp.penalty.PenaltyActivity
import smf.kupiavto.mvp.penalty.PenaltyListActivity
import smf.kupiavto.mvp.penalty.sn.SNPenaltyActivity
import smf.kupiavto.mvp.penalty.sn.SNPenaltyResultActivity
import smf.kupiavto.mvp.penalty.sms_design.PenaltyPaymentsActivity
import smf.kupiavto.mvp.penalty.sms_design.SubscribePenaltyActivity
import smf.kupiavto.mvp.sn.common.ApiCall
import java.text.SimpleDateFormat
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class PenaltyTest {

    companion object {
        /**
         * Runs once per class. Every check that follows a click reads its outcome at once, which
         * depends on TestBackend.synchronousRx.
         */
        @BeforeClass
        @JvmStatic
        fun backend() = TestBackend.synchronousRx()
    }

    /**
     * Returns the tabbed screen with the page for tab already shown. The tests use 0 for IIN, 1
     * for BIN, 2 for name and 3 for plate, as the field ids they then look up show.
     */
    private fun penaltyTab(tab: Int): PenaltyActivity {
        val activity = Robolectric.buildActivity(PenaltyActivity::class.java).setup().get()
        activity.findViewById<androidx.viewpager.widget.ViewPager>(R.id.viewPagerPenalty).currentItem = tab
        // Idling the main looper runs whatever the page switch posted before the page's fields are
        // looked up through the activity.
        ShadowLooper.idleMainLooper()
        return activity
    }

    @Test
    fun finesFoundByIinArePaidThroughTheirLinkAndThenListedInThePaymentsHistory() {
        val app = RuntimeEnvironment.getApplication() as AvtoVseApplication
        // Each test signs in under its own key before building any screen.
        TestBackend.signInAsGuest(app, "fp-penalty")
        val check = penaltyTab(0)
        check.findViewById<EditText>(R.id.editTextFragmentPenaltyIIN).setText("900101300123")
        check.findViewById<Button>(R.id.buttonFragmentPenaltyIINCheck).performClick()

        // penalties_by_iin answers two fines: they open in PenaltyResultActivity
        val found = shadowOf(check).nextStartedActivity
        assertEquals(PenaltyResultActivity::class.java.name, found.component!!.className)
        val result = Robolectric.buildActivity(PenaltyResultActivity::class.java, found).setup().get()
        // The two rows match the two fines penalties_by_iin answered for this IIN.
        assertEquals(2, result.findViewById<RecyclerView>(R.id.recyclerViewPenaltyResult).adapter!!.itemCount)

        // pay_penalties gives a pay link, opened in WebViewActivity; nothing marks it paid
        result.findViewById<Button>(R.id.buttonPenaltyResultPayAll).performClick()
        val pay = shadowOf(result).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, pay.component!!.className)
        // The pay link travels in the penalty extra. Only its /pay/ path part is checked, not the
        // rest of the address.
        assertTrue(pay.getStringExtra("penalty")!!.contains("/pay/"))

        // the link stays unpaid until a test's own call pays it; then the two fines are one payment of their sum
        TestBackend.stub.markPaid(pay.getStringExtra("penalty")!!)
        val history = Robolectric.buildActivity(PenaltyPaymentsActivity::class.java).setup().get()
        val rows = history.findViewById<RecyclerView>(R.id.recyclerViewPenaltyHistory)
        // A RecyclerView creates view holders only once it is laid out. Measuring at 480x800 and
        // laying out makes findViewHolderForAdapterPosition(0) return the row instead of null.
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        rows.layout(0, 0, 480, 800)
        assertEquals(1, rows.adapter!!.itemCount)
        // Two fines paid through one link show as a single row. Its sum text is compared exactly,
        // spacing included, so any change in how the row formats amounts breaks this check.
        assertEquals("22 500  \u20b8", rows.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.textViewRowPaymentSum).text.toString())
    }

    @Test
    fun aPlateAndTechPassportCheckOpensTheCarsFines() {
        TestBackend.signInAsGuest(RuntimeEnvironment.getApplication() as AvtoVseApplication, "fp-penalty-garage")
        // Three cars are put in the garage through the api before the screen opens. blockingFirst
        // waits for each addCar answer, so all three exist when the garage fines are requested.
        listOf("123ABC02", "555AAA01", "777AAA01").forEach { AvtoVseApplication.api.getServerResult(ApiCall("addCar").addParameter("grnz", it).payload()).blockingFirst() }
        val check = Robolectric.buildActivity(CheckPenaltyActivity::class.java).setup().get()
        check.findViewById<EditText>(R.id.textInputEditTextGosNumber).setText("123ABC02")
        check.findViewById<EditText>(R.id.textInputEditTextTechpassport).setText("AA00112233")
        // 123ABC02 is one of the garage cars. With a tech passport also filled in, the check
        // starts PenaltyResultActivity.
        check.findViewById<Button>(R.id.buttonCheckPenalty).performClick()

        val found = shadowOf(check).nextStartedActivity
        assertEquals(PenaltyResultActivity::class.java.name, found.component!!.className)
        assertEquals(2, (found.getSerializableExtra("penalties") as ArrayList<*>).size)

        // the fines kept for the plates of my garage's cars (car_all_garage_penalties), a group for each car that has any
        check.findViewById<View>(R.id.btnCheckAllCar).performClick()
        val all = Robolectric.buildActivity(PenaltyListActivity::class.java, shadowOf(check).nextStartedActivity).setup().get()
        // Three cars were added but two groups are expected, so one of the three plates has no
        // fines kept for it.
        assertEquals(2, all.findViewById<android.widget.ExpandableListView>(R.id.expandableListViewPenalty).expandableListAdapter.groupCount)
    }

    @Test
    fun anIinWithoutFinesOpensTheNoFinesScreen() {
        TestBackend.signInAsGuest(RuntimeEnvironment.getApplication() as AvtoVseApplication, "fp-penalty-none")
        val check = penaltyTab(0)
        check.findViewById<EditText>(R.id.editTextFragmentPenaltyIIN).setText("850505400321")
        check.findViewById<Button>(R.id.buttonFragmentPenaltyIINCheck).performClick()

        // the stand-in keeps no fines for this IIN: penalties_by_iin answers an empty result
        val none = shadowOf(check).nextStartedActivity
        assertEquals(NoPenaltyResultActivity::class.java.name, none.component!!.className)
        val screen = Robolectric.buildActivity(NoPenaltyResultActivity::class.java, none).setup().get()
        // The searched IIN is expected in the view whose id names a government number.
        assertEquals("850505400321", screen.findViewById<TextView>(R.id.textViewNoPenaltyGovNumber).text.toString())
    }

    @Test
    fun anEmptyIinOrPlateIsRefusedWithTheAppsMessage() {
        // This test signs in no one, and both refusals are checked before any search could run.
        val byIin = penaltyTab(0)
        byIin.findViewById<Button>(R.id.buttonFragmentPenaltyIINCheck).performClick()
        assertEquals(byIin.getString(R.string.a_vvedite_iin), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(byIin).nextStartedActivity)

        // On the plate tab only the tech passport is filled in. The missing plate is reported as
        // an error on its TextInputLayout, not as a toast.
        val byPlate = penaltyTab(3)
        byPlate.findViewById<EditText>(R.id.textInputEditTextTechpassportPenalty).setText("AA00112233")
        byPlate.findViewById<Button>(R.id.buttonFragmentPenaltyGRNZCheck).performClick()
        assertEquals(byPlate.getString(R.string.incorrect_govnumber),
            byPlate.findViewById<TextInputLayout>(R.id.textInputLayoutGovNumberPenalty).error.toString())
        assertNull(shadowOf(byPlate).nextStartedActivity)
    }

    @Test
    fun aNameCheckListsTheFinesAndOneFineOpensWithItsOwnPayment() {
        TestBackend.signInAsGuest(RuntimeEnvironment.getApplication() as AvtoVseApplication, "fp-penalty-name")
        val byName = penaltyTab(2)
        byName.findViewById<EditText>(R.id.editTextFragmentPenaltyLName).setText("Иванов")
        byName.findViewById<EditText>(R.id.editTextFragmentPenaltyFName).setText("Иван")
        byName.findViewById<EditText>(R.id.editTextFragmentPenaltyMName).setText("Иванович")
        byName.findViewById<Button>(R.id.buttonFragmentPenaltyNameCheck).performClick()
        // Three names without a birth date are refused with the fill-all-fields toast.
        assertEquals(byName.getString(R.string.a_pozhaluysta_zapolnite_vse_polya), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(byName).nextStartedActivity)

        // The date is parsed with Locale.US from a fixed ISO form and written back as dd MMM yyyy
        // in the default locale. The month name therefore follows the locale the test runs under.
        byName.findViewById<EditText>(R.id.editTextFragmentPenaltyBirthDate)
            .setText(SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(SimpleDateFormat("yyyy-MM-dd", Locale.US).parse("1990-01-01")!!))
        byName.findViewById<Button>(R.id.buttonFragmentPenaltyNameCheck).performClick()
        val found = shadowOf(byName).nextStartedActivity
        // The search is labelled by the three names joined with single spaces, last name first,
        // and passed on in the lastGovNumber extra.
        assertEquals("Иванов Иван Иванович", found.getStringExtra("lastGovNumber"))

        // a fine of the list opens alone (ShowPenaltyActivity) and is paid by itself
        val result = Robolectric.buildActivity(PenaltyResultActivity::class.java, found).setup().get()
        val list = result.findViewById<RecyclerView>(R.id.recyclerViewPenaltyResult)
        // The list is laid out 1600 high so the first fine's row exists as a view holder before it
        // is tapped.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 1600)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // Tapping the row starts ShowPenaltyActivity for that fine. Its violation text and its own
        // pay button are checked next.
        val one = Robolectric.buildActivity(ShowPenaltyActivity::class.java, shadowOf(result).nextStartedActivity).setup().get()
        assertEquals("Превышение скорости", one.findViewById<TextView>(R.id.textViewShowPenaltyViolation).text.toString())
        one.findViewById<Button>(R.id.buttonShowPenaltyPay).performClick()
        val pay = shadowOf(one).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, pay.component!!.className)
        assertTrue(pay.getStringExtra("penalty")!!.contains("/pay/"))
    }

    @Test
    fun aSubscriptionToAnIinsFinesIsListedWithItsPushOn() {
        TestBackend.signInAsGuest(RuntimeEnvironment.getApplication() as AvtoVseApplication, "fp-penalty-subscribe")
        val subscribe = Robolectric.buildActivity(SubscribePenaltyActivity::class.java).setup().get()
        // Seven digits are refused with the IIN-or-BIN toast; the twelve-digit value below goes
        // through.
        subscribe.findViewById<EditText>(R.id.editTextSubscribePenaltyIIN).setText("9002023")
        subscribe.findViewById<Button>(R.id.buttonSubscribePenalty).performClick()
        assertEquals(subscribe.getString(R.string.a_pozhaluysta_zapolnite_pole_iin_ili_bin), ShadowToast.getTextOfLatestToast())

        subscribe.findViewById<EditText>(R.id.editTextSubscribePenaltyIIN).setText("900202300456")
        subscribe.findViewById<Button>(R.id.buttonSubscribePenalty).performClick()
        // Idling the main looper runs what the click posted before the subscription count is read.
        ShadowLooper.idleMainLooper()
        val list = subscribe.findViewById<RecyclerView>(R.id.recyclerViewPenaltySubscriptions)
        assertEquals(1, list.adapter!!.itemCount)
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 800)
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        // The new row's push control shows the a_podklyucheno string. Its title joins the a_iin
        // string, a space and the IIN.
        assertEquals(subscribe.getString(R.string.a_podklyucheno), row.findViewById<TextView>(R.id.btnPushPenaltySubscription).text.toString())
        assertEquals(subscribe.getString(R.string.a_iin) + " 900202300456", row.findViewById<TextView>(R.id.textViewPSTitle).text.toString())
    }

    // types into the dialog's field and confirms it
    private fun answer(text: String) {
        // The latest dialog must be an androidx AlertDialog, or this cast fails.
        val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        // A depth-first walk of the view tree returns the first EditText it meets. If the dialog
        // has none it returns null, which the !! below turns into a failure.
        fun field(v: View): EditText? = v as? EditText ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { field(g.getChildAt(it)) } }
        field(dialog.window!!.decorView)!!.setText(text)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idling lets the confirmed answer run, which may open the next dialog that a following
        // answer call reads.
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun anIinCheckIsMadeOnceThePhoneIsConfirmedByItsSmsCode() {
        TestBackend.signInAsGuest(RuntimeEnvironment.getApplication() as AvtoVseApplication, "fp-penalty-sn")
        // the SMS request sends the device's id
        android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().contentResolver, android.provider.Settings.Secure.ANDROID_ID, "fp-penalty-device")
        val check = Robolectric.buildActivity(SNPenaltyActivity::class.java).setup().get()
        check.findViewById<EditText>(R.id.editTextPenaltyIIN).setText("900101300123")
        check.findViewById<View>(R.id.buttonPenaltyIINCheck).performClick()
        // The first dialog asks for the phone and the second for the SMS code. 0000 is a wrong
        // code, so the check ends with the bad_code toast and starts nothing.
        answer("+7 702 555 0101")
        answer("0000")
        assertEquals(check.getString(R.string.bad_code), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(check).nextStartedActivity)

        // The whole flow restarts from the check button, so the phone is asked for again.
        check.findViewById<View>(R.id.buttonPenaltyIINCheck).performClick()
        answer("+7 702 555 0101")
        // lastCode is looked up by the number's digits alone, without the plus sign and spaces
        // typed into the dialog. It gives the code the backend sent to that number.
        answer(TestBackend.stub.lastCode("77025550101")!!)
        val result = Robolectric.buildActivity(SNPenaltyResultActivity::class.java, shadowOf(check).nextStartedActivity).setup().get()
        // Two rows show that the IIN check ran once the code was accepted.
        assertEquals(2, result.findViewById<RecyclerView>(R.id.recyclerViewPenaltyResult).adapter!!.itemCount)
    }

    @Test
    fun theBinAndPlateTabsFindTheFines() {
        TestBackend.signInAsGuest(RuntimeEnvironment.getApplication() as AvtoVseApplication, "fp-penalty-tabs")
        // Each tab gets its own PenaltyActivity, so the intent one search starts cannot be
        // confused with the other's.
        val byBin = penaltyTab(1)
        byBin.findViewById<EditText>(R.id.editTextFragmentPenaltyBIN).setText("990240001234")
        byBin.findViewById<Button>(R.id.buttonFragmentPenaltyBINCheck).performClick()
        assertEquals(PenaltyResultActivity::class.java.name, shadowOf(byBin).nextStartedActivity.component!!.className)

        val byPlate = penaltyTab(3)
        byPlate.findViewById<EditText>(R.id.textInputEditTextGosNumberPenalty).setText("123ABC02")
        byPlate.findViewById<EditText>(R.id.textInputEditTextTechpassportPenalty).setText("AA00112233")
        byPlate.findViewById<Button>(R.id.buttonFragmentPenaltyGRNZCheck).performClick()
        val found = shadowOf(byPlate).nextStartedActivity
        assertEquals(PenaltyResultActivity::class.java.name, found.component!!.className)
        assertEquals(2, (found.getSerializableExtra("penalties") as ArrayList<*>).size)
    }
}
