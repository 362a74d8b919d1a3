package smf.kupiavto.penalty

import android.widget.Button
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
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.TestBackend
import smf.kupiavto.activity.penalty.CheckPenaltyActivity
import smf.kupiavto.activity.penalty.PenaltyResultActivity
import smf.kupiavto.activity.views.WebViewActivity
import smf.kupiavto.mvp.penalty.PenaltyActivity

@RunWith(RobolectricTestRunner::class)
class PenaltyTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() = TestBackend.synchronousRx()
    }

    private fun penaltyTab(tab: Int): PenaltyActivity {
        val activity = Robolectric.buildActivity(PenaltyActivity::class.java).setup().get()
        activity.findViewById<androidx.viewpager.widget.ViewPager>(R.id.viewPagerPenalty).currentItem = tab
        ShadowLooper.idleMainLooper()
        return activity
    }

    @Test
    fun finesFoundByIinAreListedAndPaidThroughAnUnpaidLink() {
        val app = RuntimeEnvironment.getApplication() as AvtoVseApplication
        TestBackend.signInAsGuest(app, "fp-penalty")
        val check = penaltyTab(0)
        check.findViewById<EditText>(R.id.editTextFragmentPenaltyIIN).setText("900101300123")
        check.findViewById<Button>(R.id.buttonFragmentPenaltyIINCheck).performClick()

        // penalties_by_iin answers two fines: they open in PenaltyResultActivity
        val found = shadowOf(check).nextStartedActivity
        assertEquals(PenaltyResultActivity::class.java.name, found.component!!.className)
        val result = Robolectric.buildActivity(PenaltyResultActivity::class.java, found).setup().get()
        assertEquals(2, result.findViewById<RecyclerView>(R.id.recyclerViewPenaltyResult).adapter!!.itemCount)

        // pay_penalties gives a pay link, opened in WebViewActivity; nothing marks it paid
        result.findViewById<Button>(R.id.buttonPenaltyResultPayAll).performClick()
        val pay = shadowOf(result).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, pay.component!!.className)
        assertTrue(pay.getStringExtra("penalty")!!.contains("/pay/"))
    }

    @Test
    fun aPlateAndTechPassportCheckOpensTheCarsFines() {
        val check = Robolectric.buildActivity(CheckPenaltyActivity::class.java).setup().get()
        check.findViewById<EditText>(R.id.textInputEditTextGosNumber).setText("123ABC02")
        check.findViewById<EditText>(R.id.textInputEditTextTechpassport).setText("AA00112233")
        check.findViewById<Button>(R.id.buttonCheckPenalty).performClick()

        val found = shadowOf(check).nextStartedActivity
        assertEquals(PenaltyResultActivity::class.java.name, found.component!!.className)
        assertEquals(2, (found.getSerializableExtra("penalties") as ArrayList<*>).size)
    }

    @Test
    fun anEmptyIinOrPlateIsRefusedWithTheAppsMessage() {
        val byIin = penaltyTab(0)
        byIin.findViewById<Button>(R.id.buttonFragmentPenaltyIINCheck).performClick()
        assertEquals(byIin.getString(R.string.a_vvedite_iin), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(byIin).nextStartedActivity)

        val byPlate = penaltyTab(3)
        byPlate.findViewById<EditText>(R.id.textInputEditTextTechpassportPenalty).setText("AA00112233")
        byPlate.findViewById<Button>(R.id.buttonFragmentPenaltyGRNZCheck).performClick()
        assertEquals(byPlate.getString(R.string.incorrect_govnumber),
            byPlate.findViewById<TextInputLayout>(R.id.textInputLayoutGovNumberPenalty).error.toString())
        assertNull(shadowOf(byPlate).nextStartedActivity)
    }
}
