/*
 * Opens PostViewActivity the way a notification does, with the notification flag and the post's
 * code, after seeding the test backend through API calls. The first test reads the price string.
 * It then presses the favourite button and checks through myFavorites that the post was stored.
 * The second test seeds a garage car, two Sportage sales, a Rio sale, a part, a service and a buy
 * post around one Kia generation, so the average price and the stats line have known values. It
 * then checks the dial and share intents that the page's buttons start.
 */
package smf.kupiavto.cars

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView

import com.google.android.material.floatingactionbutton.FloatingActionButton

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

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.TestBackend
import smf.kupiavto.activity.views.PostViewActivity
import smf.kupiavto.mvp.sn.common.ApiCall

/** A post opened by its code shows its price, and the favourite button adds it to the user's favourites;
 *  its call and share buttons, the average price and the car's stats. */
@RunWith(RobolectricTestRunner::class)
class PostViewActivityTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() = TestBackend.synchronousRx()
    }

    @Test
    fun aPostOpenedByItsCodeShowsItsPriceAndIsAddedToFavourites() {
        val app = RuntimeEnvironment.getApplication() as AvtoVseApplication
        TestBackend.signInAsGuest(app, "fp-post-view")
        // Only priceStr is sent, and the page must show that string unchanged.
        val code = AvtoVseApplication.api.getServerResult(ApiCall("submitSellPost").addParameter("type", 3)
            .addParameter("priceStr", "5 000 000 ₸").payload()).blockingFirst().post!!.code

        val activity = Robolectric.buildActivity(PostViewActivity::class.java,
            Intent(app, PostViewActivity::class.java).putExtra("notification", true).putExtra("code", code)).setup().get()
        // Idling lets the post load and bind before its price is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("5 000 000 ₸", activity.findViewById<TextView>(R.id.textViewPostViewPrice).text.toString())

        activity.findViewById<FloatingActionButton>(R.id.fab_addFavorite).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The favourites are fetched from the backend again rather than read from the screen, so
        // the click must have reached the server.
        val favorites = AvtoVseApplication.api.getFavourData(ApiCall("myFavorites").payload()).blockingFirst().favorite
        assertTrue(favorites.any { it.post.code == code })
    }

    @Test
    fun aPostsPageCallsTheSellerSharesThePostAndShowsTheAveragePriceAndCarStats() {
        val app = RuntimeEnvironment.getApplication() as AvtoVseApplication
        TestBackend.signInAsGuest(app, "fp-post-view-call")
        // my Kia Sportage 2019 from the garage at 7 100 000, another at 9 100 000, a Rio at 4 300 000;
        // a part and a buy post for the Sportage's generation, a service for Kia
        fun call(command: String, params: String) = AvtoVseApplication.api.getServerResult(JSONObject().put("command", command).put("params", JSONObject(params)).toString()).blockingFirst()
        val sportage = """{"brand_id":3,"model_id":32,"generation_id":322,"year":2019}"""
        val car = call("addCar", """{"car":$sportage}""").car.code
        // This post names the car only by its garage code, so its brand, model and generation come
        // from the car added above.
        val code = call("submitSellPost", """{"price":7100000,"priceStr":"7 100 000 ₸","car":{"code":"$car"}}""").post!!.code
        call("submitSellPost", """{"price":9100000,"car":$sportage}""")
        // The Rio is model 31 of generation 312, so it must stay out of the Sportage average.
        call("submitSellPost", """{"price":4300000,"car":{"brand_id":3,"model_id":31,"generation_id":312,"year":2019}}""")
        call("create_parts", """{"title":"Фара","carGenerations":[322]}""")
        call("create_service", """{"title":"Kia сервис","brands":[3]}""")
        call("submitBuyPost", """{"price":9000000,"generations":[322]}""")
        // The seller's phone is taken from the repository, so the dial intent is checked against
        // real data.
        val seller = app.postDataRepository.getPost(code).result.creator.phone

        val activity = Robolectric.buildActivity(PostViewActivity::class.java,
            Intent(app, PostViewActivity::class.java).putExtra("notification", true).putExtra("code", code)).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, activity.findViewById<TextView>(R.id.textViewCarAvgPrice).visibility)
        // (7 100 000 + 9 100 000) / 2 = 8 100 000. Counting the Rio as well would give about 6 833
        // 333 instead.
        assertEquals("Средняя цена на Sportage: 8 100 000 ₸", activity.findViewById<TextView>(R.id.textViewCarAvgPrice).text.toString())
        // One part and one buy post for generation 322, and one service for brand 3.
        assertEquals("Запчастей: 1, сервисов: 1, покупателей: 1", activity.findViewById<TextView>(R.id.textViewPostViewStats).text.toString())

        activity.findViewById<View>(R.id.buttonPostViewCall).performClick()
        val call = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, call.action)
        assertTrue(seller.isNotEmpty())
        // The dial intent carries the seller's phone as a tel: URI, and the line above makes sure
        // that phone is not empty.
        assertEquals("tel:$seller", call.data.toString())

        activity.findViewById<View>(R.id.sharePostButton).performClick()
        val share = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, share.action)
        // The shared text must carry the post's price string.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.contains("7 100 000 ₸"))
    }
}
