/*
 * Runs home-tab tests on MainActivity under Robolectric. Each test signs in as a guest under its
 * own fingerprint string and puts data on the backend, either through screens
 * (AddCarGarageActivity, SNCreateCarActivity) or directly through AvtoVseApplication.api. It then
 * opens the home screen to check what the fragments show. openHome switches to the second home tab
 * and returns the HomeFragmentLight found under the "tab0-1" tag; there, the garage pager holds
 * one page per car plus a final add-a-car page. Idling the main looper after each tab switch,
 * click or dialog action lets posted work and fragment transactions run before the assertions.
 */
package smf.kupiavto.home

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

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

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.TestBackend
import smf.kupiavto.activity.AddCarGarageActivity
import smf.kupiavto.activity.MainActivity
import smf.kupiavto.model.Car
import smf.kupiavto.model.Generation
import smf.kupiavto.mvp.garage.modificationWizard.SNCreateCarActivity
import smf.kupiavto.mvp.home_fragment.HomeFragmentLight
import smf.kupiavto.mvp.sn.common.ApiCall
import smf.kupiavto.mvp.sn.views.home.viewCar.SNViewCarActivity

@RunWith(RobolectricTestRunner::class)
class HomeTabTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() = TestBackend.synchronousRx()
    }

    /**
     * TestBackend.online is called before MainActivity is built. The looper is idled after the tab
     * switch, so the fragment and its view exist when looked up by tag.
     */
    private fun openHome(): HomeFragmentLight {
        val app = RuntimeEnvironment.getApplication()
        TestBackend.online(app)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // the home tab's second page, «Сервисы» (HomeFragmentLight)
        activity.findViewById<TabLayout>(R.id.homeTabs).getTabAt(1)!!.select()
        shadowOf(Looper.getMainLooper()).idle()
        // If no fragment is found under the tag, the cast of null throws, and the test fails right
        // here.
        return activity.supportFragmentManager.findFragmentByTag("tab0-1") as HomeFragmentLight
    }

    @Test
    fun homeTabLoadsItsBannersAndDiscountCategories() {
        val app = RuntimeEnvironment.getApplication() as AvtoVseApplication
        TestBackend.signInAsGuest(app, "fp-home-tab")
        // requireView throws if the fragment's view was never created.
        val view = openHome().requireView()
        // banner_list fills the slider, club_list_tags the discount categories after «Новые»
        assertTrue(view.findViewById<ViewPager>(R.id.viewPagerHomeBanner).adapter!!.count > 0)
        assertTrue(view.findViewById<RecyclerView>(R.id.recyclerViewStocksHomeFragment).adapter!!.itemCount > 1)
    }

    @Test
    fun aCarAddedByPlateIsOnTheHomeGarageAndDeletingRemovesIt() {
        val app = RuntimeEnvironment.getApplication() as AvtoVseApplication
        TestBackend.signInAsGuest(app, "fp-home-garage")
        val add = Robolectric.buildActivity(AddCarGarageActivity::class.java,
            Intent(app, AddCarGarageActivity::class.java).putExtra("type", "new")).setup().get()
        add.findViewById<EditText>(R.id.textInputEditTextGosNumber).setText("777HOM02")
        add.findViewById<EditText>(R.id.textInputEditTextTechpassport).setText("AA00445566")
        add.findViewById<Button>(R.id.buttonSaveCar).performClick()

        val home = openHome()
        val pager = home.requireView().findViewById<ViewPager>(R.id.viewPagerGarageCars)
        assertEquals(2, pager.adapter!!.count) // my car and the "add a car" page
        // Idling after the count check lets the pager bind its pages before the plate text is
        // read.
        shadowOf(Looper.getMainLooper()).idle()
        // Spaces are stripped from the shown plate before it is compared with the typed one.
        assertEquals("777HOM02",
            pager.findViewById<TextView>(R.id.textViewHomeFragmentCarGovNumber).text.toString().replace(" ", ""))

        // the «Гараж» page, opened before the removal, lists the car too
        val tabs = home.requireActivity().findViewById<TabLayout>(R.id.homeTabs)
        // Tab 2 holds the fragment tagged "tab0-2".
        tabs.getTabAt(2)!!.select()
        shadowOf(Looper.getMainLooper()).idle()
        val page = home.requireActivity().supportFragmentManager.findFragmentByTag("tab0-2")!!.requireView()
        // The page is measured and laid out by hand at 480 x 1600 so its RecyclerView creates
        // rows; the next idle lets posted updates run.
        page.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY))
        page.layout(0, 0, 480, 1600)
        shadowOf(Looper.getMainLooper()).idle()
        val garage = page.findViewById<RecyclerView>(R.id.recyclerViewGarage)
        // One row for the one car.
        assertEquals(1, garage.adapter!!.itemCount)
        // The test goes back to tab 1, where the edit link is; the garage list is kept so it can
        // be checked after the delete.
        tabs.getTabAt(1)!!.select()
        shadowOf(Looper.getMainLooper()).idle()

        // edit → delete → yes: removeCar, and both garages reload without it
        home.requireView().findViewById<TextView>(R.id.textViewHomeFragmentCarEdit).performClick()
        (ShadowDialog.getLatestDialog() as MaterialDialog).view.findViewById<TextView>(R.id.textViewCarDelete).performClick()
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(DialogAction.POSITIVE).performClick()
        // Edit opens a MaterialDialog with the delete entry, and that opens a second dialog whose
        // positive action confirms. Idling afterwards lets both garages reload.
        shadowOf(Looper.getMainLooper()).idle()
        // Only the add-a-car page is left: 2 − 1 = 1.
        assertEquals(1, pager.adapter!!.count)
        // The «Гараж» list opened before the removal updates too.
        assertEquals(0, garage.adapter!!.itemCount)
    }

    @Test
    fun aCarSavedFromTheCatalogueWizardIsOnTheHomeGarage() {
        val app = RuntimeEnvironment.getApplication() as AvtoVseApplication
        TestBackend.signInAsGuest(app, "fp-home-catalogue")
        val wizard = Robolectric.buildActivity(SNCreateCarActivity::class.java,
            Intent(app, SNCreateCarActivity::class.java).putExtra("type", "new")).setup().get()
        // the wizard's last step: addCar with the generation picked from the catalogue (Camry 2012–2018)
        wizard.saveCar(Car(generation = Generation(identifier = 111), govNumber = "555CAT02"))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Confirming the AlertDialog and idling runs the save, and the wizard finishes on success.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(wizard.isFinishing)

        val pager = openHome().requireView().findViewById<ViewPager>(R.id.viewPagerGarageCars)
        // The pager shows the saved car plus the add-a-car page.
        assertEquals(2, pager.adapter!!.count)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("555CAT02",
            pager.findViewById<TextView>(R.id.textViewHomeFragmentCarGovNumber).text.toString().replace(" ", ""))
        // The test's Car carries only the generation identifier, so the model title comes back
        // from the backend.
        assertEquals("Camry", app.garageDataRepository.cars.value!!.single().generation.model.title)
    }

    @Test
    fun theMainPageShowsMyGarageAndMyCarOpensOnItsOwnPage() {
        val app = RuntimeEnvironment.getApplication() as AvtoVseApplication
        TestBackend.signInAsGuest(app, "fp-main-page")
        // The car is added straight through the API, skipping the add screen; blockingFirst waits
        // for the reply.
        AvtoVseApplication.api.getServerResult(ApiCall("addCar").addParameter("grnz", "777MPG02").payload()).blockingFirst()
        // what the app loads at its start for a signed-in user
        app.commonDataRepository.reloadProfileData()
        app.garageDataRepository.loadCars()
        TestBackend.online(app)

        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // The feed is laid out by hand at 480 x 4000 so position 0, which holds the garage row,
        // gets a view holder.
        val feed = activity.findViewById<RecyclerView>(R.id.recyclerViewFeed)
        feed.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        feed.layout(0, 0, 480, 4000)
        val garage = feed.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<RecyclerView>(R.id.recyclerViewGarage)
        // The nested garage list needs its own layout pass before its first car's view holder
        // exists.
        garage.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY))
        garage.layout(0, 0, 480, 400)
        garage.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.linearLayoutGarageCar).performClick()

        // The tap on the car row is checked through the intent the shadow recorded, and the page
        // is then built from that intent.
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(SNViewCarActivity::class.java.name, opened.component!!.className)
        val page = Robolectric.buildActivity(SNViewCarActivity::class.java, opened).setup().get()
        // Here the plate is compared as shown, without stripping spaces.
        assertEquals("777MPG02", page.findViewById<TextView>(R.id.textViewCarGrnz).text.toString())
    }

    @Test
    fun nextCarOnTheHomeGarageShowsMyNextCarWithoutOpeningTheNewCarWizard() {
        val app = RuntimeEnvironment.getApplication() as AvtoVseApplication
        TestBackend.signInAsGuest(app, "fp-home-next-car")
        // Two cars are added through the API, so the pager has 3 pages.
        for (plate in listOf("111NXT02", "222NXT02")) AvtoVseApplication.api.getServerResult(ApiCall("addCar").addParameter("grnz", plate).payload()).blockingFirst()

        val home = openHome()
        val pager = home.requireView().findViewById<ViewPager>(R.id.viewPagerGarageCars)
        assertEquals(3, pager.adapter!!.count) // my two cars and the "add a car" page
        // Cleared so the null check below sees only what the next-car click starts.
        shadowOf(home.requireActivity()).clearNextStartedActivities()
        home.requireView().findViewById<TextView>(R.id.textViewHomeNextCar).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // currentItem 1 is the second car. No activity is started, so the new-car wizard is not
        // opened.
        assertEquals(1, pager.currentItem)
        assertEquals(null, shadowOf(home.requireActivity()).nextStartedActivity)
    }
}
