/*
 * Seeds the test backend with two new cars, a used car and a buy post. Each new car is a type 4
 * post that carries an equipment and a generation. The test then follows the home feed's «Новые
 * авто» block into the Comfort car's generation page, and from there into one equipment's price
 * list. The local newCar helper submits a post and returns its code. The private row helper
 * scrolls a RecyclerView and forces a layout so that a holder exists at a given position. The
 * assertions expect the offer count, the price, the equipment list and the price list to hold only
 * the Comfort 1.6 car. The Prestige car of generation 7803 and the other posts of 7802 must be
 * left out.
 */
package smf.kupiavto.cars

import android.os.Looper
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.gson.JsonParser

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
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.activity.MainActivity
import smf.kupiavto.model.Post
import smf.kupiavto.mvp.sn.common.ApiCall
import smf.kupiavto.mvp.sn.views.home.videoPlay.TimelineAdapter
import smf.kupiavto.mvp.sn.views.home.videoPlay.suggested.SuggestedPostsPagerAdapter
import smf.kupiavto.mvp.sn.views.posts.view.SNViewNewCarGeneration
import smf.kupiavto.mvp.sn.views.posts.view.equipment.SNViewNewCarEquipment

/** A new car's generation page, opened from the home feed: its price and its own equipments; an equipment opens its prices. */
@RunWith(RobolectricTestRunner::class)
class NewCarGenerationTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() = TestBackend.synchronousRx()
    }

    /** The row at this adapter position, scrolled into a laid-out list. */
    private fun row(recycler: RecyclerView, position: Int): View {
        // Scrolling first moves a distant position into the laid-out window; without it, a holder
        // past the 4000 pixels would be null.
        recycler.scrollToPosition(position)
        recycler.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        recycler.layout(0, 0, 480, 4000)
        // The !! throws when the position is -1, as indexOfFirst returns when nothing matches, or
        // when that position was not laid out.
        return recycler.findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun theGenerationPageListsEquipmentsThatOpenTheirPrices() {
        val app = RuntimeEnvironment.getApplication() as AvtoVseApplication
        TestBackend.signInAsGuest(app, "fp-new-car-generation")
        // a dealer's new cars of two generations, each with its photo
        fun newCar(equipment: String, generation: Int, price: Int) = AvtoVseApplication.api.getServerResult(ApiCall("submitSellPost").addParameter("type", 4)
            .addParameter("price", price).addParameter("images", JsonParser.parseString("[\"new-car-$generation\"]")).addParameter("car",
                JsonParser.parseString("""{"equipment":{"identifier":${generation}1,"title":"$equipment"},"generation":{"identifier":$generation,"title":"XW80"}}""")
            ).payload()).blockingFirst().post!!.code
        // This car belongs to generation 7803, so the 7802 page must not count or list it.
        newCar("Prestige 2.5", 7803, 16900000)
        // Generation 7802 at 9 880 000; its code is what the feed card, the equipment link and the
        // price list are matched on.
        val code = newCar("Comfort 1.6", 7802, 9880000)
        // a used car of that generation (no equipment) and a buy post: neither is a new car's price
        AvtoVseApplication.api.getServerResult(ApiCall("submitSellPost").addParameter("price", 5500000)
            .addParameter("car", JsonParser.parseString("""{"generation":{"identifier":7802}}""")).payload()).blockingFirst()
        AvtoVseApplication.api.getServerResult(ApiCall("submitBuyPost").addParameter("price", 6000000).payload()).blockingFirst()
        // Profile reload and the online switch both happen before MainActivity is built, so the
        // feed's first load sees these posts.
        app.commonDataRepository.reloadProfileData()
        TestBackend.online(app)

        // the home feed's «Новые авто» block opens the car's generation
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Idling runs the feed's posted loads before the adapters are read.
        shadowOf(Looper.getMainLooper()).idle()
        val feed = main.findViewById<RecyclerView>(R.id.recyclerViewFeed)
        // The block is found by its suggest title, not by a fixed position, so other feed blocks
        // may come and go.
        val block = row(feed, (feed.adapter as TimelineAdapter).items.indexOfFirst { it.suggest?.title == "Новые авто" })
        val cars = block.findViewById<RecyclerView>(R.id.recyclerViewSuggest)
        val car = row(cars, (cars.adapter as SuggestedPostsPagerAdapter).items.indexOfFirst { it.code == code })
        // Only one offer: the Prestige is of another generation, and the used car and the buy post
        // carry no equipment.
        assertEquals("1 предложение", car.findViewById<TextView>(R.id.postCarCounts).text.toString())
        car.performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(SNViewNewCarGeneration::class.java.name, intent.component!!.className)
        val activity = Robolectric.buildActivity(SNViewNewCarGeneration::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // 9880000 is shown with spaces between thousands and the tenge sign.
        assertEquals("9 880 000 ₸", activity.findViewById<TextView>(R.id.textViewPostPrice).text.toString())

        val equipments = activity.findViewById<RecyclerView>(R.id.recyclerViewEquipments)
        equipments.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        equipments.layout(0, 0, 480, 4000)
        // Every laid-out row is read, so an extra equipment for this generation would fail the
        // test.
        assertEquals(listOf("Comfort 1.6"), (0 until equipments.childCount).map { equipments.getChildAt(it).findViewById<TextView>(R.id.textViewDataKey).text.toString() })
        val row = equipments.getChildAt(0)
        // The click goes to the value view, not to the whole row.
        row.findViewById<TextView>(R.id.textViewDataValue).performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(SNViewNewCarEquipment::class.java.name, started.component!!.className)
        // The default of 0 is not the expected value, so a missing "selectedTab" extra fails too.
        assertEquals(1, started.getIntExtra("selectedTab", 0))
        // The post rides under BaseActivity.POST_LIST and must be the Comfort car itself.
        assertEquals(code, (started.getSerializableExtra(BaseActivity.POST_LIST) as Post).code)

        // the equipment's prices: only the new cars of that equipment
        val prices = Robolectric.buildActivity(SNViewNewCarEquipment::class.java, started).setup().get().findViewById<RecyclerView>(R.id.recyclerViewPostPricesView)
        shadowOf(Looper.getMainLooper()).idle()
        // Each position goes through row(), so even a row below the first screen would be scrolled
        // in and read.
        assertEquals(listOf("9 880 000 ₸"), (0 until prices.adapter!!.itemCount).map { row(prices, it).findViewById<TextView>(R.id.textViewDataValue).text.toString() })
    }
}
