/*
 * Robolectric tests of SNViewNewCarEquipment. One test creates a post through submitSellPost with
 * type 4, a car JSON naming an equipment and a generation, and a price string. It then checks the
 * title, the characteristics and equipment lists, and the sellers' prices tab. The other test
 * opens the page by a code that no post has and expects a not-found toast. texts reads the key and
 * value of every laid-out row, so assertions look for a string anywhere in a list.
 */
package smf.kupiavto.cars

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonParser

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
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
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.mvp.sn.common.ApiCall
import smf.kupiavto.mvp.sn.views.posts.view.equipment.SNViewNewCarEquipment
import smf.kupiavto.mvp.sn.views.profile.SNProfileViewActivity

/** A new car's equipment page: its equipment and characteristics, then on the prices tab the sellers' prices, each opening the seller. */
@RunWith(RobolectricTestRunner::class)
class NewCarEquipmentTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() = TestBackend.synchronousRx()
    }

    /**
     * Lays the list out at exactly 480 by 4000 so its rows exist as children; each row is expected
     * to hold both textViewDataKey and textViewDataValue.
     */
    private fun texts(list: RecyclerView): List<String> {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 4000)
        return (0 until list.childCount).map { list.getChildAt(it) }.flatMap { row ->
            listOf(R.id.textViewDataKey, R.id.textViewDataValue).map { row.findViewById<TextView>(it).text.toString() }
        }
    }

    @Test
    fun theEquipmentPageShowsCharacteristicsAndSellersPrices() {
        val app = RuntimeEnvironment.getApplication() as AvtoVseApplication
        TestBackend.signInAsGuest(app, "fp-new-car")
        val car = JsonParser.parseString("""{"equipment":{"identifier":7701,"title":"Prestige 2.5"},"generation":{"identifier":7702,"title":"XV70"}}""")
        val code = AvtoVseApplication.api.getServerResult(ApiCall("submitSellPost").addParameter("type", 4)
            .addParameter("priceStr", "17 770 000 ₸").addParameter("car", car).payload()).blockingFirst().post!!.code
        // The post is fetched back through postDataRepository by the code the server returned, so
        // the intent carries the stored post.
        val post = app.postDataRepository.getPost(code).result

        // The intent passes the post as POST_LIST, with selected index, tab and position all 0.
        val intent = Intent(app, SNViewNewCarEquipment::class.java).putExtra("selectedIndex", 0).putExtra("selectedTab", 0)
            .putExtra(BaseActivity.POSITION, 0).putExtra(BaseActivity.POST_LIST, post).putExtra(BaseActivity.POST_TYPE, post.type)
        val activity = Robolectric.buildActivity(SNViewNewCarEquipment::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Prestige 2.5", activity.findViewById<TextView>(R.id.selectedEquipmentTitle).text.toString())
        assertTrue(texts(activity.findViewById(R.id.recyclerViewPostView)).contains("Двигатель"))
        assertTrue(texts(activity.findViewById(R.id.recyclerViewEquipments)).contains("Prestige 2.5"))

        // Selecting tab 1 must make the prices list visible, showing the price string exactly as
        // it was sent at creation.
        activity.findViewById<TabLayout>(R.id.tabs).getTabAt(1)!!.select()
        val prices = activity.findViewById<RecyclerView>(R.id.recyclerViewPostPricesView)
        assertEquals(View.VISIBLE, prices.visibility)
        assertTrue(texts(prices).contains("17 770 000 ₸"))
        // Clicking the first price row must open the seller's profile.
        prices.getChildAt(0).performClick()
        assertEquals(SNProfileViewActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    /** Opened by the code of a post that doesn't load (none has it), the page says so instead of staying empty. */
    @Test
    fun aPostThatFailsToLoadByItsCodeIsSaidNotFound() {
        val app = RuntimeEnvironment.getApplication() as AvtoVseApplication
        // Only a code extra is given; after idling, the failed load must end in the toast text
        // compared below.
        Robolectric.buildActivity(SNViewNewCarEquipment::class.java, Intent(app, SNViewNewCarEquipment::class.java).putExtra("code", "no-such-post")).setup()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Объявление не найдено", ShadowToast.getTextOfLatestToast())
    }
}
