/*
 * Drives the part-request wizard end to end under Robolectric. It signs in a guest with the
 * backend online and opens MainActivity from the launcher intent, then goes through the services
 * tab and the parts dialog to start CreateRequestActivity. On the form page it checks that Next
 * holds while required rows are empty, then fills «Описание» and «Бюджет» through their dialogs
 * and picks a car generation on the car page. It submits and finds the request in
 * MyPerfomsActivity. Steps that post work to the main looper are followed by idling it, so the
 * asserts see the delivered callbacks.
 */
package smf.kupiavto.requests

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.material.tabs.TabLayout

import org.junit.Assert.assertEquals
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
import smf.kupiavto.activity.MainActivity
import smf.kupiavto.activity.MyPerfomsActivity
import smf.kupiavto.adapter.MyPerfromAdapter
import smf.kupiavto.mvp.requests.wizard.CreateRequestActivity
import smf.kupiavto.mvp.requests.wizard.pages.carModel.RequestCarModelFragment
import smf.kupiavto.mvp.requests.wizard.pages.requestForm.RequestFormFragment

@RunWith(RobolectricTestRunner::class)
class RequestFormPageTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() = TestBackend.synchronousRx()
    }

    @Test
    fun theRequestFormPageShowsTheServersFormAndHoldsUntilItsRequiredFieldsAreFilled() {
        // The cast holds only while the manifest's application class is AvtoVseApplication,
        // because Robolectric builds the application from the manifest.
        val app = RuntimeEnvironment.getApplication() as AvtoVseApplication
        TestBackend.signInAsGuest(app, "request-form")
        TestBackend.online(app)
        // from the launcher: «Сервисы» → «Найти запчасть» → create a request
        val main = Robolectric.buildActivity(MainActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()
        // Selecting the tab posts its fragment work, so the looper is idled before the parts
        // layout is clicked.
        main.findViewById<TabLayout>(R.id.homeTabs).getTabAt(1)!!.select()
        shadowOf(Looper.getMainLooper()).idle()
        // The click shows a MaterialDialog, and the next line reads it back as the latest dialog.
        // Any other dialog shown in between would break that cast.
        main.findViewById<View>(R.id.linearLayoutParts).performClick()
        (ShadowDialog.getLatestDialog() as MaterialDialog).view.findViewById<View>(R.id.linearLayoutPartsTypesCreateRequest).performClick()
        // nextStartedActivity takes the intent the dialog click recorded on the application's
        // shadow, so the wizard starts with the extras that click set.
        val wizard = Robolectric.buildActivity(CreateRequestActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val pager = wizard.findViewById<ViewPager>(R.id.pager)
        // description, region, then the form
        pager.currentItem = 2
        // Idling lets the pager attach the fragment for page 2 before it is looked up.
        shadowOf(Looper.getMainLooper()).idle()

        // first() throws if the form fragment is not attached yet, which fails the test at this
        // step.
        val form = wizard.supportFragmentManager.fragments.filterIsInstance<RequestFormFragment>().first()
        val rows = form.requireView().findViewById<RecyclerView>(R.id.recyclerViewCarDetails)
        // Each call measures and lays out the list again, because the rows rebind after dialogs
        // and page changes. The 1000×3000 layout binds only rows that fit in that height. If no
        // row has the exact title, first() throws.
        fun row(title: String): View {
            rows.measure(0, 0); rows.layout(0, 0, 1000, 3000)
            return (0 until rows.childCount).map { rows.getChildAt(it) }.first { it.findViewById<TextView>(R.id.textViewCreateRowTitle).text == title }
        }
        // This only proves the row is there, since row() throws when no title matches.
        row("Бюджет")

        wizard.findViewById<View>(R.id.next_button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The pager stays on 2 because the required fields are still empty.
        assertEquals(2, pager.currentItem)

        // «Описание» typed in its dialog stays on the page after «Далее» reloads the form, and goes with the request
        row("Описание").performClick()
        // The input sits as the first child of the dialog's custom panel, which the next line
        // casts to EditText.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        (dialog.findViewById<ViewGroup>(androidx.appcompat.R.id.custom)!!.getChildAt(0) as EditText).setText("Фара левая")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        wizard.findViewById<View>(R.id.next_button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Once the description is set, Next moves on to 3. Prev then goes back to the form, which
        // reloads it.
        assertEquals(3, pager.currentItem)
        wizard.findViewById<View>(R.id.prev_button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The value shows upper-cased: "Фара левая" as typed comes back as "ФАРА ЛЕВАЯ".
        assertEquals("ФАРА ЛЕВАЯ", row("Описание").findViewById<TextView>(R.id.textViewHintFiled).text.toString())
        // «Бюджет» opens its input too
        row("Бюджет").performClick()
        val budget = ShadowDialog.getLatestDialog() as AlertDialog
        (budget.findViewById<ViewGroup>(androidx.appcompat.R.id.custom)!!.getChildAt(0) as EditText).setText("50000")
        budget.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The budget shows as typed, "50000", with no grouping.
        assertEquals("50000", row("Бюджет").findViewById<TextView>(R.id.textViewHintFiled).text.toString())

        // the car typed in, not a garage car: its generation picked brand → model → generation
        pager.currentItem = 4
        shadowOf(Looper.getMainLooper()).idle()
        val car = wizard.supportFragmentManager.fragments.filterIsInstance<RequestCarModelFragment>().first().requireView().findViewById<RecyclerView>(R.id.recyclerViewKaskoCarDetails)
        car.measure(0, 0); car.layout(0, 0, 1000, 3000)
        // The first row of the car list opens the picker sheet that the next line finds by the tag
        // "filter_brand".
        car.getChildAt(0).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The same sheet's list serves each level. After each click it shows the next level's
        // items, so the loop lays it out again before each lookup.
        val generations = wizard.supportFragmentManager.findFragmentByTag("filter_brand")!!.requireView().findViewById<RecyclerView>(R.id.recyclerViewCrudList)
        for (title in listOf("Toyota", "Camry", "Camry 2018–н.в.")) {
            generations.measure(0, 0); generations.layout(0, 0, 1000, 3000)
            (0 until generations.childCount).map { generations.getChildAt(it) }.first { it.findViewById<TextView>(R.id.textViewBottomSheetTitle).text == title }.performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }

        // The request is submitted by calling the activity's method directly, not through a
        // button.
        wizard.submitPerformerRequest()
        // The activity is built with no intent and loads the user's requests itself.
        val mine = Robolectric.buildActivity(MyPerfomsActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val list = mine.findViewById<RecyclerView>(R.id.recyclerViewMyPerformList)
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        // The request is matched by its description in the upper-cased form the form showed.
        val request = (0 until list.childCount).map { list.getChildAt(it) }.first { it.findViewById<TextView>(R.id.description).text == "ФАРА ЛЕВАЯ" }
        // The title shows the model, "Camry", not the generation picked.
        assertEquals("Camry", request.findViewById<TextView>(R.id.titleApplication).text.toString())
        // the generation's brand went with the request (brand_id), so the stand-in keeps a Toyota
        assertEquals("Toyota", (list.adapter as MyPerfromAdapter).lists[list.getChildAdapterPosition(request)].car.brand.title)
    }
}
