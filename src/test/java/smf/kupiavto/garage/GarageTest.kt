/*
 * Drives the garage screens against the test backend as a guest. The first test adds a car by
 * plate and tech passport. The home tab's garage page must then list it, and a tap must open
 * GarageViewActivity with the car's code and nine data rows. The second test opens
 * AddCarGarageActivity from the home tab's plate field and changes the plate; the garage must
 * still hold one car. The third test adds a car through the catalogue wizard and another by plate.
 * The garage page must list two, while the home feed's strip shows one card more. Deleting through
 * the strip's edit dialogs must leave one car on the page and two cards in the strip.
 * garageDataRepository.cars is the shared state these screens read.
 */
package smf.kupiavto.garage

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.material.tabs.TabLayout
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
import org.robolectric.shadows.ShadowLooper
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.TestBackend
import smf.kupiavto.activity.AddCarGarageActivity
import smf.kupiavto.activity.GarageViewActivity
import smf.kupiavto.activity.MainActivity
import smf.kupiavto.data_store.PreferenceHelper
import smf.kupiavto.data_store.PreferenceHelper.set
import smf.kupiavto.model.Car
import smf.kupiavto.model.Generation
import smf.kupiavto.mvp.garage.modificationWizard.SNCreateCarActivity

@RunWith(RobolectricTestRunner::class)
class GarageTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() = TestBackend.synchronousRx()
    }

    @Test
    fun aCarAddedByPlateIsListedInMyGarageAndOpensByItsCode() {
        val app = RuntimeEnvironment.getApplication() as AvtoVseApplication
        TestBackend.signInAsGuest(app, "fp-garage")
        val add = Robolectric.buildActivity(AddCarGarageActivity::class.java,
            Intent(app, AddCarGarageActivity::class.java).putExtra("type", "new")).setup().get()
        add.findViewById<EditText>(R.id.textInputEditTextGosNumber).setText("123ABC02")
        add.findViewById<EditText>(R.id.textInputEditTextTechpassport).setText("AA00112233")
        add.findViewById<Button>(R.id.buttonSaveCar).performClick()
        // Saving succeeds only if the activity finishes, so isFinishing stands for a completed
        // add.
        assertTrue(add.isFinishing)

        // addCar, then myGarage: the home tab's «Гараж» page lists the car, a tap opens it by its code (getCar)
        val host = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Drops any activities recorded during setup, so the next started intent is the one caused
        // by the tap.
        shadowOf(host).clearNextStartedActivities()
        // Home tab position 2 is the garage page, whose fragment is tagged "tab0-2".
        host.findViewById<TabLayout>(R.id.homeTabs).getTabAt(2)!!.select()
        ShadowLooper.idleMainLooper()
        val page = host.supportFragmentManager.findFragmentByTag("tab0-2")!!.requireView()
        // The page is measured and laid out at 480 by 1600 so its list gets a size and binds rows;
        // the looper is then idled again to run what layout posted.
        page.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY))
        page.layout(0, 0, 480, 1600)
        ShadowLooper.idleMainLooper()
        val list = page.findViewById<RecyclerView>(R.id.recyclerViewGarage)
        assertEquals(1, list.adapter!!.itemCount)
        // Reads the car straight from the repository's current value, so the checks compare
        // against the code the backend gave the car.
        val car = app.garageDataRepository.cars.value!![0]
        assertEquals("123ABC02", car.govNumber)
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val open = shadowOf(host).nextStartedActivity
        assertEquals(GarageViewActivity::class.java.name, open.component!!.className)
        assertEquals(car.code, open.getStringExtra("code"))
        val view = Robolectric.buildActivity(GarageViewActivity::class.java, open).setup().get()
        // Nine is the number of data rows the car's view builds for this car.
        assertEquals(9, view.findViewById<RecyclerView>(R.id.recyclerViewGarageData).adapter!!.itemCount)
    }

    @Test
    fun thePlateOfMyCarIsChangedFromTheHomeTab() {
        val app = RuntimeEnvironment.getApplication() as AvtoVseApplication
        TestBackend.signInAsGuest(app, "fp-garage-plate")
        val add = Robolectric.buildActivity(AddCarGarageActivity::class.java,
            Intent(app, AddCarGarageActivity::class.java).putExtra("type", "new")).setup().get()
        add.findViewById<EditText>(R.id.textInputEditTextGosNumber).setText("456PLT02")
        add.findViewById<Button>(R.id.buttonSaveCar).performClick()

        // the home tab's plate of my car: AddCarGarageActivity edits it (addCar with the car's code)
        TestBackend.online(app)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Home tab position 1 holds the view with the plate of my car.
        main.findViewById<TabLayout>(R.id.homeTabs).getTabAt(1)!!.select()
        ShadowLooper.idleMainLooper()
        // Cleared after the tab switch, so the next started intent is the one from the plate tap.
        shadowOf(main).clearNextStartedActivities()
        main.findViewById<View>(R.id.linearLayoutHomeFragmentSetGovNumber).performClick()
        val edit = Robolectric.buildActivity(AddCarGarageActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        edit.findViewById<EditText>(R.id.textInputEditTextGosNumber).setText("457PLT02")
        edit.findViewById<Button>(R.id.buttonSaveCar).performClick()
        assertTrue(edit.isFinishing)
        // single() throws unless exactly one car remains, so the edit must have replaced the car's
        // plate, not added a second car.
        assertEquals("457PLT02", app.garageDataRepository.cars.value!!.single().govNumber)
    }

    @Test
    fun theGaragePageListsMyCarsOnlyWhileTheHomeFeedKeepsItsAddCard() {
        val app = RuntimeEnvironment.getApplication() as AvtoVseApplication
        PreferenceHelper.defaultPrefs(app)["userid"] = TestBackend.signInAsGuest(app, "fp-garage-page").identifier
        TestBackend.online(app)
        val host = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        val feed = host.findViewById<RecyclerView>(R.id.recyclerViewFeed)
        // Lays the feed out again on each call and returns the garage strip inside its first row.
        // The strip's adapter changes as cars are added or removed, so it is remeasured each time.
        fun strip(): RecyclerView {
            feed.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
            feed.layout(0, 0, 480, 4000)
            return feed.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<RecyclerView>(R.id.recyclerViewGarage).apply {
                measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY))
                layout(0, 0, 480, 400)
            }
        }
        host.findViewById<TabLayout>(R.id.homeTabs).getTabAt(2)!!.select()
        ShadowLooper.idleMainLooper()
        val list = host.supportFragmentManager.findFragmentByTag("tab0-2")!!.requireView().findViewById<RecyclerView>(R.id.recyclerViewGarage)
        // The new guest starts with an empty garage.
        assertEquals(0, list.adapter!!.itemCount)

        // a Toyota Camry 2018 by the catalogue and a car by plate: the page lists the two, the feed's strip adds its card
        val wizard = Robolectric.buildActivity(SNCreateCarActivity::class.java,
            Intent(app, SNCreateCarActivity::class.java).putExtra("type", "new")).setup().get()
        // The catalogue car is saved with generation 111 and year 2018, and the confirmation
        // dialog that follows is accepted.
        wizard.saveCar(Car(generation = Generation(identifier = 111), year = 2018))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        val add = Robolectric.buildActivity(AddCarGarageActivity::class.java,
            Intent(app, AddCarGarageActivity::class.java).putExtra("type", "new")).setup().get()
        add.findViewById<EditText>(R.id.textInputEditTextGosNumber).setText("111AAA02")
        add.findViewById<Button>(R.id.buttonSaveCar).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(2, list.adapter!!.itemCount)
        // The strip has one item more than the page: two cars plus its add card.
        assertEquals(3, strip().adapter!!.itemCount)

        // the strip's edit → delete → yes: removeCar, and the page lists the one left
        strip().findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.imageViewEditCar).performClick()
        (ShadowDialog.getLatestDialog() as android.app.AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        ShadowLooper.idleMainLooper()
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(DialogAction.POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        // One car is left: the page lists 1 and the strip lists 2, one car plus its add card.
        assertEquals(1, list.adapter!!.itemCount)
        assertEquals(2, strip().adapter!!.itemCount)
    }
}
