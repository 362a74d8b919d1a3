package smf.kupiavto.activity

import android.os.Looper
import android.widget.Button
import android.widget.ToggleButton

import androidx.recyclerview.widget.RecyclerView

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

import smf.kupiavto.R
import smf.kupiavto.TestBackend
import smf.kupiavto.activity.penalty.CheckPenaltyActivity
import smf.kupiavto.data_store.PreferenceHelper

@RunWith(RobolectricTestRunner::class)
class IWantActivityTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() = TestBackend.synchronousRx()
    }

    @Test
    fun choiceRoutesToItsScreenAndTheMainMenuKeepsTheToggle() {
        val activity = Robolectric.buildActivity(IWantActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerViewIWantList)
        list.measure(0, 0); list.layout(0, 0, 1000, 5000)
        assertEquals(11, list.adapter!!.itemCount)

        list.findViewHolderForAdapterPosition(8)!!.itemView.performClick()
        val penalty = shadowOf(activity).nextStartedActivity
        assertEquals(CheckPenaltyActivity::class.java.name, penalty.component!!.className)
        assertTrue(penalty.getBooleanExtra("iwant", false))

        activity.findViewById<ToggleButton>(R.id.toggleButtonShowIwant).isChecked = true
        activity.findViewById<Button>(R.id.buttonGetMainMenu).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(PreferenceHelper.defaultPrefs(activity).getBoolean("iwant", false))
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
