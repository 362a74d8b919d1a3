/*
 * Follows the discount offers path from the main screen. It selects the home tabs' second page,
 * taps the first category, and builds StockActivity from the very intent that tap started. It then
 * checks how many tags, offers and companies the screen holds, plus the price label of the second
 * offer. Last, it checks that tapping the first offer starts CouponActivity with a ClubSaleJson
 * whose code is "st1".
 */
package smf.kupiavto.stock

import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.tabs.TabLayout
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
import smf.kupiavto.activity.MainActivity
import smf.kupiavto.model.ClubSaleJson
import smf.kupiavto.mvp.stock.StockActivity
import smf.kupiavto.mvp.stock.coupon.CouponActivity

@RunWith(RobolectricTestRunner::class)
class StockActivityTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() = TestBackend.synchronousRx()
    }

    @Test
    fun offersAreListedWithTheirCompaniesAndAnOfferOpensItsCoupon() {
        val app = RuntimeEnvironment.getApplication() as AvtoVseApplication
        TestBackend.signInAsGuest(app, "stock-viewer")
        // the presenter asks Config.isNetworkAvailable first: the device is online
        TestBackend.online(app)

        // the home tab's discount categories (its «Сервисы» page): the first («Новые») opens all offers
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // getTabAt(1) is the second tab; the !! fails the test if there are fewer than two tabs.
        main.findViewById<TabLayout>(R.id.homeTabs).getTabAt(1)!!.select()
        shadowOf(Looper.getMainLooper()).idle()
        val categories = main.findViewById<RecyclerView>(R.id.recyclerViewStocksHomeFragment)
        // Layout is what creates the category rows, so child 0 exists only after this 1000 by 200
        // layout.
        categories.measure(0, 0); categories.layout(0, 0, 1000, 200)
        categories.getChildAt(0).performClick()
        // The start is read from the application's record of started activities, and reading it
        // removes it from that record.
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(StockActivity::class.java.name, opened.component!!.className)
        // Built from the captured intent, so any extras the category tap set reach StockActivity.
        val activity = Robolectric.buildActivity(StockActivity::class.java, opened).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // Tags are counted through the view's adapter, while offers and companies are counted
        // through the activity's own adapter fields.
        assertEquals(2, activity.findViewById<RecyclerView>(R.id.recyclerViewStockTags).adapter!!.itemCount)
        assertEquals(2, activity.stockAdapter.itemCount)
        assertEquals(3, activity.companyAdapter.itemCount)

        val stocks = activity.findViewById<RecyclerView>(R.id.recyclerViewStocks)
        stocks.measure(0, 0); stocks.layout(0, 0, 1000, 2000)
        // an offer is listed from its cheapest price
        assertEquals("от 2400 тг", stocks.getChildAt(1).findViewById<TextView>(R.id.priceFrom).text.toString())
        stocks.getChildAt(0).performClick()
        val coupon = shadowOf(activity).nextStartedActivity
        assertEquals(CouponActivity::class.java.name, coupon.component!!.className)
        // The offer arrives as a serialized ClubSaleJson under "coupon", whereas
        // CouponActivityTest opens the same code "st1" through a bare "code" extra.
        assertEquals("st1", (coupon.getSerializableExtra("coupon") as ClubSaleJson).code)
    }
}
