/*
 * Robolectric tests of the «Я хочу…» list. They check which screen each entry opens, check the
 * main-menu toggle that makes the app start on this list, and run two garage flows that put a car
 * up for sale or offer it for exchange. TestBackend.synchronousRx() is called once before the
 * class. Each test lays its RecyclerView out at 1000 by 5000 before asking for view holders,
 * because findViewHolderForAdapterPosition returns null for rows never laid out. Results are
 * checked through started intents and by reading the user's posts back through post_list with my
 * set.
 */
package smf.kupiavto.activity

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.ToggleButton

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.textfield.TextInputLayout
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.TestBackend
import smf.kupiavto.activity.penalty.CheckPenaltyActivity
import smf.kupiavto.data_store.PreferenceHelper
import smf.kupiavto.model.Car
import smf.kupiavto.mvp.post.wizard.CreatePostActivity
import smf.kupiavto.mvp.sn.common.ApiCall
import smf.kupiavto.mvp.sn.views.parts.create.SNCreatePartsActivity

@RunWith(RobolectricTestRunner::class)
class IWantActivityTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() = TestBackend.synchronousRx()
    }

    @Test
    fun choiceRoutesToItsScreenAndTheMainMenuKeepsTheToggle() {
        // setup drives the activity through create, start and resume, so the list is filled before
        // it is measured.
        val activity = Robolectric.buildActivity(IWantActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerViewIWantList)
        list.measure(0, 0); list.layout(0, 0, 1000, 5000)
        // The list holds 11 entries, positions 0 to 10, and the clicks below rely on that order.
        assertEquals(11, list.adapter!!.itemCount)

        list.findViewHolderForAdapterPosition(8)!!.itemView.performClick()
        val penalty = shadowOf(activity).nextStartedActivity
        assertEquals(CheckPenaltyActivity::class.java.name, penalty.component!!.className)
        assertTrue(penalty.getBooleanExtra("iwant", false))
        // the first entry opens the post wizard for a buy post, the last the parts sale wizard
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // AddPostActivity is built from the intent the list produced; it forwards its extras to
        // CreatePostActivity and finishes, so the wizard intent must carry type BUY.
        val buy = Robolectric.buildActivity(AddPostActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        val wizard = shadowOf(buy).nextStartedActivity
        assertEquals(listOf(CreatePostActivity::class.java.name, AvtoVseApplication.BUY), listOf(wizard.component!!.className, wizard.getIntExtra("type", -1)))
        // Building the wizard, and later the parts activity, with setup checks only that each
        // starts from its intent without throwing.
        Robolectric.buildActivity(CreatePostActivity::class.java, wizard).setup()
        list.findViewHolderForAdapterPosition(10)!!.itemView.performClick()
        val parts = shadowOf(activity).nextStartedActivity
        assertEquals(SNCreatePartsActivity::class.java.name, parts.component!!.className)
        Robolectric.buildActivity(SNCreatePartsActivity::class.java, parts).setup()

        // Turning the toggle on before pressing the main-menu button must store the iwant
        // preference and open MainActivity; idling the looper lets queued work run first.
        activity.findViewById<ToggleButton>(R.id.toggleButtonShowIwant).isChecked = true
        activity.findViewById<Button>(R.id.buttonGetMainMenu).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(PreferenceHelper.defaultPrefs(activity).getBoolean("iwant", false))
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        // with the toggle on, the app's start shows «Я хочу…», whose back leads to the main screen
        PreferenceHelper.defaultPrefs(activity).edit().putBoolean(AvtoVseApplication.SHARED_IS_FIRST_STARTUP, false).apply()
        // With SHARED_IS_FIRST_STARTUP set to false, MainActivity launched through the package's
        // launch intent must forward to IWantActivity with close set to true.
        val launch = activity.packageManager.getLaunchIntentForPackage(activity.packageName)!!
        val shown = shadowOf(Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()).nextStartedActivity
        assertEquals(IWantActivity::class.java.name, shown.component!!.className)
        assertTrue(shown.getBooleanExtra("close", false))
    }

    /** AddPostFromGarageActivity: a garage car is put up for sale from "I want…"; without a price it is refused. */
    @Test
    fun aGarageCarIsPutUpForSaleAndShowsInMyAds() {
        val app = RuntimeEnvironment.getApplication() as AvtoVseApplication
        // Each garage test signs in as a guest under its own fingerprint and expects post_list
        // with my set to return only the post it creates.
        TestBackend.signInAsGuest(app, "fp-garage-sale")
        val car = Car(code = "garage-sale-car", mileage = 42000)
        val iwant = Robolectric.buildActivity(IWantActivity::class.java, Intent(app, IWantActivity::class.java).putExtra("car", car)).setup().get()
        val list = iwant.findViewById<RecyclerView>(R.id.recyclerViewIWantList)
        list.measure(0, 0); list.layout(0, 0, 1000, 5000)
        // With a car extra, position 1 must open AddPostFromGarageActivity, which receives the car
        // through the started intent.
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val sell = shadowOf(iwant).nextStartedActivity
        assertEquals(AddPostFromGarageActivity::class.java.name, sell.component!!.className)

        val activity = Robolectric.buildActivity(AddPostFromGarageActivity::class.java, sell).setup().get()
        activity.findViewById<EditText>(R.id.textInputEditTextAddSelectedComment).setText("Один владелец")
        // Publishing with a comment but no price must put the error_price text on the price
        // layout; the later count of 1 shows that this press created no post.
        activity.findViewById<Button>(R.id.buttonPublishPost).performClick()
        assertEquals(activity.getString(R.string.error_price), activity.findViewById<TextInputLayout>(R.id.textInputLayoutAddSelectedPrice).error)

        activity.findViewById<EditText>(R.id.textInputEditTextAddSelectedPrice).setText("1500000")
        activity.findViewById<Button>(R.id.buttonPublishPost).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // blockingFirst waits for the post_list answer; its one post must carry the typed price
        // 1500000 and the garage car's code.
        val mine = AvtoVseApplication.api.getLastPostData2(ApiCall("post_list").addParameter("my", true).payload()).blockingFirst()
        assertEquals(1, mine.totalCount)
        assertEquals(1500000, mine.posts!![0].price)
        assertEquals("garage-sale-car", mine.posts!![0].car.code)
    }

    /** An exchange from the garage: the wished car picked from the brand and its models is counted and sent with the post. */
    @Test
    fun aGarageCarIsOfferedForExchangeForTheWishedCarPicked() {
        val app = RuntimeEnvironment.getApplication() as AvtoVseApplication
        TestBackend.signInAsGuest(app, "fp-garage-exchange")
        TestBackend.online(app)
        val car = Car(code = "garage-exchange-car", mileage = 42000)
        val iwant = Robolectric.buildActivity(IWantActivity::class.java, Intent(app, IWantActivity::class.java).putExtra("car", car)).setup().get()
        val list = iwant.findViewById<RecyclerView>(R.id.recyclerViewIWantList)
        list.measure(0, 0); list.layout(0, 0, 1000, 5000)
        list.findViewHolderForAdapterPosition(3)!!.itemView.performClick()
        val activity = Robolectric.buildActivity(AddPostFromGarageActivity::class.java, shadowOf(iwant).nextStartedActivity).setup().get()
        // Local helper: lays the list out, clicks the row at the given position and idles the
        // looper, so the click's follow-up work has run before the next step.
        fun RecyclerView.click(position: Int) { measure(0, 0); layout(0, 0, 1000, 5000); findViewHolderForAdapterPosition(position)!!.itemView.performClick(); shadowOf(Looper.getMainLooper()).idle() }

        // «Хочу»: Toyota, then its Camry
        activity.findViewById<View>(R.id.layoutAddExchangeWantCar).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The brand picker is the DialogFragment tagged filter_brand; the same RecyclerView is
        // clicked twice, first at row 0 and then at row 1.
        val brands = (activity.supportFragmentManager.findFragmentByTag("filter_brand") as DialogFragment).requireView().findViewById<RecyclerView>(R.id.recyclerViewCrudList)
        brands.click(0)
        brands.click(1)
        assertEquals("1/4", activity.findViewById<TextView>(R.id.textViewCountAddExchangeWishCar).text.toString())
        // the price, typed in its dialog
        activity.findViewById<RecyclerView>(R.id.recyclerViewCreateExchange).click(0)
        // The latest dialog is the price dialog; the first EditText found in its window gets
        // 1200000 before the positive button is pressed.
        val price = ShadowDialog.getLatestDialog() as AlertDialog
        inputs(price.window!!.decorView).first().setText("1200000")
        price.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        activity.findViewById<Button>(R.id.buttonPublishPost).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The sent request is read from the log: the last DataStr entry containing
        // submitExchangePost is parsed as JSON and its params object taken.
        val sent = JsonParser.parseString(ShadowLog.getLogsForTag("DataStr").last { it.msg.contains("submitExchangePost") }.msg).asJsonObject.getAsJsonObject("params")
        // The first wished car must carry model_id 11 and brand_id 1, compared as the list
        // [model_id, brand_id].
        assertEquals(listOf(11, 1), sent.getAsJsonArray("cars")[0].asJsonObject.let { listOf(it.get("model_id").asInt, it.get("brand_id").asInt) })
        val mine = AvtoVseApplication.api.getLastPostData2(ApiCall("post_list").addParameter("my", true).payload()).blockingFirst()
        assertEquals(listOf("garage-exchange-car"), mine.posts!!.map { it.car.code })
    }

    /**
     * Collects EditTexts depth-first in child order; a view that is neither an EditText nor a
     * ViewGroup contributes nothing.
     */
    private fun inputs(v: View): List<EditText> = (v as? EditText)?.let { listOf(it) }
        ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { inputs(g.getChildAt(it)) } } ?: emptyList()
}
