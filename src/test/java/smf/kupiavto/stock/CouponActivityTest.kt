/*
 * Opens the coupon screen the way a notification would, passing only the coupon code "st1". It
 * checks the title loaded for that code, then changes the first offer's count with its plus and
 * minus buttons. Finally it buys and expects the success toast. The main looper is idled after
 * start-up and after the purchase, so loaded data and the toast have arrived before they are read.
 */
package smf.kupiavto.stock

import android.content.Intent
import android.os.Looper
import android.view.View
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
import org.robolectric.shadows.ShadowToast

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.TestBackend
import smf.kupiavto.mvp.stock.coupon.CouponActivity

@RunWith(RobolectricTestRunner::class)
class CouponActivityTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() = TestBackend.synchronousRx()
    }

    @Test
    fun aCouponFromANotificationIsLoadedAndItsCountedOffersBought() {
        val app = RuntimeEnvironment.getApplication() as AvtoVseApplication
        TestBackend.signInAsGuest(app, "coupon-buyer")
        // the presenter asks Config.isNetworkAvailable first: the device is online
        TestBackend.online(app)

        // Only the code is given, no coupon object, so the title checked below can only come from
        // loading by that code.
        val intent = Intent(app, CouponActivity::class.java).putExtra("code", "st1")
        val activity = Robolectric.buildActivity(CouponActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Скидка на ТО", activity.findViewById<TextView>(R.id.textViewCouponTitle).text.toString())

        val list = activity.findViewById<RecyclerView>(R.id.recyclerViewCouponOffers)
        // measure(0, 0) passes UNSPECIFIED specs of size 0. The layout call then gives the list
        // 1000 by 2000 pixels, so its first row exists as child 0.
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        val row = list.getChildAt(0)
        row.findViewById<View>(R.id.plus).performClick()
        row.findViewById<View>(R.id.plus).performClick()
        row.findViewById<View>(R.id.minus).performClick()
        // Two plus clicks and one minus click are expected to leave 1. The count is read from the
        // activity's offers list, not from the row's view.
        assertEquals(1, activity.offers[0].count)

        activity.findViewById<View>(R.id.buttonCouponBuy).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The toast text is compared with the app's own string resource, not with literal text.
        assertEquals(app.getString(R.string.a_uspeshno_kupleno), ShadowToast.getTextOfLatestToast())
    }
}
