/*
 * Robolectric tests of two ways of buying parts against the synchronous test backend. The first
 * adds a car with a VIN through a raw ApiCall, then goes through the feed screen's create button
 * to a pick-car dialog. Choosing the car starts SNPartsListActivity with the VIN, and that screen
 * is built from the started intent and must be in VIN mode. The second creates a part with a
 * serviceCompany through the raw create_parts command and finds it by a unique text. It orders the
 * part from PartsViewActivity and expects a web page whose URL contains "/pay/".
 */
package smf.kupiavto.parts

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import org.json.JSONObject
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

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.TestBackend
import smf.kupiavto.activity.views.WebViewActivity
import smf.kupiavto.mvp.base.CommonListType
import smf.kupiavto.mvp.parts.list.PartsViewActivity
import smf.kupiavto.mvp.sn.common.ApiCall
import smf.kupiavto.mvp.sn.views.CreateTabBarItem.BuyPartsActivity
import smf.kupiavto.mvp.sn.views.CreateTabBarItem.FeedPartsAndServicesActivity
import smf.kupiavto.mvp.sn.views.CreateTabBarItem.SNCreateBuyPartsTabBarFragment
import smf.kupiavto.mvp.sn.views.parts.SNPartsListActivity

/** «Я ищу» → parts → parts for a car of my garage, found by its VIN; a company's part ordered from its page (buy_parts). */
@RunWith(RobolectricTestRunner::class)
class BuyPartsTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() = TestBackend.synchronousRx()
    }

    @Test
    fun partsForAGarageCarAreLookedUpByItsVinFromTheIAmLookingForSheet() {
        val app = RuntimeEnvironment.getApplication() as AvtoVseApplication
        TestBackend.signInAsGuest(app, "buy-parts")
        app.commonDataRepository.reloadProfileData()
        // blockingFirst waits for the server's answer, so the car exists before the garage is
        // reloaded from the backend.
        AvtoVseApplication.api.getServerResult(ApiCall("addCar").addParameter("vin", "XTA210990Y2765433")
            .addParameter("generation_id", 112).payload()).blockingFirst()
        // Reloaded here so the repository holds the new car before the feed screen is built.
        app.garageDataRepository.loadCars()

        val feed = Robolectric.buildActivity(FeedPartsAndServicesActivity::class.java).setup().get()
        feed.findViewById<View>(R.id.linearLayoutCreateFeedPost).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(feed.supportFragmentManager.findFragmentById(R.id.createContainer) is SNCreateBuyPartsTabBarFragment)
        // The second click on the same id, made after the fragment is attached, is expected to
        // open the pick-car dialog read below.
        feed.findViewById<View>(R.id.linearLayoutCreateFeedPost).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        val cars = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.recyclerViewPickCar)
        // measure(0, 0) passes UNSPECIFIED specs; the layout to 1080×2000 is what binds the
        // dialog's view holders.
        cars.measure(0, 0); cars.layout(0, 0, 1080, 2000)
        // Position 1, not 0, is the row expected to hold the added car; the VIN assertion below
        // confirms the choice.
        cars.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.linearLayoutAuto).performClick()
        val next = shadowOf(feed).nextStartedActivity
        assertEquals(SNPartsListActivity::class.java.name, next.component!!.className)
        assertEquals("XTA210990Y2765433", next.getStringExtra("vin"))

        val parts = Robolectric.buildActivity(SNPartsListActivity::class.java, next).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // The screen is in VIN mode only because the started intent carried the "vin" extra.
        assertEquals(SNPartsListActivity.PartsType.VIN, parts.partsType)
        assertTrue(parts.lists.any { it.type == CommonListType.PHAETON_PARTS })

        // the sheet's own screen, and back from its first sheet closes it
        val buy = Robolectric.buildActivity(BuyPartsActivity::class.java).setup().get()
        assertEquals(app.getString(R.string.a_poisk_zapchastey), buy.findViewById<TextView>(R.id.toolbar_title).text.toString())
        buy.findViewById<View>(R.id.toolbar_back_image).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(buy.isFinishing)
    }

    @Test
    fun aCompanysPartIsOrderedFromItsPageAndPaidByLink() {
        val app = RuntimeEnvironment.getApplication() as AvtoVseApplication
        TestBackend.signInAsGuest(app, "buy-company-part")
        // The serviceCompany object is what makes this a company's part; the title carries a
        // unique marker for the search below.
        val params = JSONObject().put("title", "Колодки Camry заказ-8").put("price", 18000).put("city_id", 1).put("type", "SELL")
            .put("profile", JSONObject()).put("serviceCompany", JSONObject().put("identifier", 7).put("title", "Автомир"))
        AvtoVseApplication.api.submitParts(JSONObject().put("command", "create_parts").put("params", params).toString()).blockingFirst()
        // single() fails unless exactly one part on the backend matches "заказ-8", so the marker
        // must stay unique.
        val part = AvtoVseApplication.api.getLastPartsData(JSONObject().put("command", "parts_list")
            .put("params", JSONObject().put("text", "заказ-8")).toString()).blockingFirst().parts!!.single()

        val activity = Robolectric.buildActivity(PartsViewActivity::class.java,
            Intent(app, PartsViewActivity::class.java).putExtra("parts_list", part)).setup().get()
        activity.findViewById<View>(R.id.partsBuyBtn).performClick()
        // getLatestDialog is the buy dialog opened by the click just before; the address is typed
        // into its field before sending.
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.buyPartsAddress).setText("Алматы, Абая 1")
        dialog.findViewById<View>(R.id.send).performClick()
        // Idling lets the order request finish and the payment page start.
        shadowOf(Looper.getMainLooper()).idle()

        val payment = shadowOf(activity).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, payment.component!!.className)
        // The payment URL travels in the "notification" extra that WebViewActivity reads.
        assertTrue(payment.getStringExtra("notification")!!.contains("/pay/"))
    }
}
