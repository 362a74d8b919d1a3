package smf.kupiavto.cars

import android.content.Intent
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
import smf.kupiavto.model.Post
import smf.kupiavto.mvp.sn.common.ApiCall
import smf.kupiavto.mvp.sn.views.posts.view.SNViewNewCarGeneration
import smf.kupiavto.mvp.sn.views.posts.view.equipment.SNViewNewCarEquipment

/** A new car's generation page, opened from the feed: its price and equipments; an equipment opens its prices. */
@RunWith(RobolectricTestRunner::class)
class NewCarGenerationTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() = TestBackend.synchronousRx()
    }

    @Test
    fun theGenerationPageListsEquipmentsThatOpenTheirPrices() {
        val app = RuntimeEnvironment.getApplication() as AvtoVseApplication
        TestBackend.signInAsGuest(app, "fp-new-car-generation")
        val car = JsonParser.parseString("""{"equipment":{"identifier":7801,"title":"Comfort 1.6"},"generation":{"identifier":7802,"title":"XW80"}}""")
        val code = AvtoVseApplication.api.getServerResult(ApiCall("submitSellPost").addParameter("type", 4)
            .addParameter("priceStr", "9 880 000 ₸").addParameter("car", car).payload()).blockingFirst().post!!.code
        val post = app.postDataRepository.getPost(code).result

        val intent = Intent(app, SNViewNewCarGeneration::class.java).putExtra(BaseActivity.POSITION, 0)
            .putExtra(BaseActivity.POST_LIST, post).putExtra(BaseActivity.POST_TYPE, post.type)
        val activity = Robolectric.buildActivity(SNViewNewCarGeneration::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("9 880 000 ₸", activity.findViewById<TextView>(R.id.textViewPostPrice).text.toString())

        val equipments = activity.findViewById<RecyclerView>(R.id.recyclerViewEquipments)
        equipments.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        equipments.layout(0, 0, 480, 4000)
        val row = equipments.getChildAt(0)
        assertEquals("Comfort 1.6", row.findViewById<TextView>(R.id.textViewDataKey).text.toString())
        row.findViewById<TextView>(R.id.textViewDataValue).performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(SNViewNewCarEquipment::class.java.name, started.component!!.className)
        assertEquals(1, started.getIntExtra("selectedTab", 0))
        assertEquals(code, (started.getSerializableExtra(BaseActivity.POST_LIST) as Post).code)
    }
}
