/*
 * A Robolectric test of SNNotificationSettingsActivity. rows() builds a new screen each time it is
 * called, so the second read shows only what was kept outside the first screen's views. The test
 * checks each row's title and default switch, flips the third switch, and opens the screen again.
 */
package smf.kupiavto.notification

import android.os.Looper
import android.view.View
import android.widget.Switch
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import org.junit.Assert.assertEquals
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
import smf.kupiavto.mvp.sn.views.notification.SNNotificationSettingsActivity

@RunWith(RobolectricTestRunner::class)
class SNNotificationSettingsActivityTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() = TestBackend.synchronousRx()
    }

    /**
     * Returns the item view of every adapter position. findViewHolderForAdapterPosition is null
     * for a row that was not laid out, so every row must fit in 800 pixels or the !! throws.
     */
    private fun rows(): List<View> {
        val activity = Robolectric.buildActivity(SNNotificationSettingsActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 800)
        return (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    @Test
    fun eachKindOfNotificationHasItsSwitchAndKeepsItsSetting() {
        val app = RuntimeEnvironment.getApplication() as AvtoVseApplication
        TestBackend.signInAsGuest(app, "fp-notification-settings")
        val rows = rows()
        assertEquals(listOf("Комментарии и ответы", "Сообщения", "Новости"), rows.map { it.findViewById<TextView>(R.id.title).text.toString() })
        // By default the first two kinds are on and news is off.
        assertEquals(listOf(true, true, false), rows.map { it.findViewById<Switch>(R.id.unmuteSwitch).isChecked })

        // switched on (sn_set_notification_setting), the news stay on when the settings are opened again
        rows[2].findViewById<Switch>(R.id.unmuteSwitch).performClick()
        // Idling lets the switch's request and its handling finish before the screen is rebuilt.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(true, true, true), rows().map { it.findViewById<Switch>(R.id.unmuteSwitch).isChecked })
    }
}
