/*
 * Drives the companies list, its city picker, a company's page and the map screen under
 * Robolectric. Each test signs in as a guest under its own key and reloads the profile before the
 * list is built. The rows helper lays the list out and returns its children. The first child is
 * the filter row, with the search text, search button, city picker and show-on-map button.
 * Assertions read company titles, the marked radio button in the picker, the activity started by a
 * tap, and the distances the map list shows.
 */
package smf.kupiavto.companies

import android.Manifest
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import smf.kupiavto.activity.auto_club.AvtoClubActivity
import smf.kupiavto.activity.auto_club.AvtoClubMapboxActivity
import smf.kupiavto.mvp.companies.list.CompaniesListActivity
import smf.kupiavto.mvp.sn.views.common.PickCityFragment

@RunWith(RobolectricTestRunner::class)
class CompaniesListActivityTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() = TestBackend.synchronousRx()
    }

    /**
     * Drains the looper first so loaded companies are bound. measure(0, 0) passes UNSPECIFIED
     * specs, and layout then sets 1000x5000 bounds, which gives a child for every row that fits.
     */
    private fun rows(activity: CompaniesListActivity): List<View> {
        shadowOf(Looper.getMainLooper()).idle()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerViewServicesList)
        list.measure(0, 0); list.layout(0, 0, 1000, 5000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /**
     * Rows without a companyTitle view, such as the filter row, are dropped by mapNotNull.
     */
    private fun titles(rows: List<View>) = rows.mapNotNull { it.findViewById<TextView>(R.id.companyTitle)?.text?.toString() }

    @Test
    fun aSearchByTagFindsOnlyTheCompaniesWithIt() {
        val app = RuntimeEnvironment.getApplication() as AvtoVseApplication
        TestBackend.signInAsGuest(app, "companies-searcher")
        app.commonDataRepository.reloadProfileData()
        val activity = Robolectric.buildActivity(CompaniesListActivity::class.java).setup().get()
        val filter = rows(activity)[0]
        // The word typed must find the repair shop by its tag and leave out the car wash.
        filter.findViewById<EditText>(R.id.companiesSearchText).setText("ремонт")
        filter.findViewById<View>(R.id.companiesSearchButton).performClick()

        val found = titles(rows(activity))
        assertTrue(found.toString(), "СТО Мотор" in found)
        assertFalse(found.toString(), "Автомойка Блеск" in found)
    }

    /** The city picked for the search is the one marked when the picker opens again; the profile's city keeps its identifier. */
    @Test
    fun theCityPickedForTheSearchIsMarkedWhenThePickerOpensAgain() {
        val app = RuntimeEnvironment.getApplication() as AvtoVseApplication
        TestBackend.signInAsGuest(app, "companies-city")
        app.commonDataRepository.reloadProfileData()
        val activity = Robolectric.buildActivity(CompaniesListActivity::class.java).setup().get()
        // Opens the picker from the filter row on every call, so the second call shows a fresh
        // picker whose marked row reflects the earlier pick. The picker is the PickCityFragment
        // tagged filter_city, and the row is matched by its exact title.
        fun city(title: String): View {
            rows(activity)[0].findViewById<View>(R.id.companiesSelectCity).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            val list = (activity.supportFragmentManager.findFragmentByTag("filter_city") as PickCityFragment).requireView().findViewById<RecyclerView>(R.id.recyclerViewAll)
            list.measure(0, 0); list.layout(0, 0, 1000, 5000)
            return (0 until list.childCount).map { list.getChildAt(it) }.first { it.findViewById<TextView>(R.id.textViewBottomSheetTitle).text == title }
        }
        city("Астана").performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(city("Астана").findViewById<RadioButton>(R.id.radioButtonBottomSheet).isChecked)
        // The search's city is kept apart from the profile, whose city stays at identifier 1.
        assertEquals(1, app.commonDataRepository.profileData.value!!.city.identifier)
    }

    @Test
    fun aCompanyFromTheListOpensItsPage() {
        val app = RuntimeEnvironment.getApplication() as AvtoVseApplication
        TestBackend.signInAsGuest(app, "companies-viewer")
        app.commonDataRepository.reloadProfileData()
        // The search text arrives as the searchText intent extra instead of being typed.
        val intent = Intent(app, CompaniesListActivity::class.java).putExtra("searchText", "мойка")
        val activity = Robolectric.buildActivity(CompaniesListActivity::class.java, intent).setup().get()

        rows(activity).first { it.findViewById<TextView>(R.id.companyTitle)?.text == "Автомойка Блеск" }.performClick()
        // Tapping the row starts AvtoClubActivity; the test builds that activity from the very
        // same intent to read the title on its toolbar.
        val page = shadowOf(activity).nextStartedActivity
        assertEquals(AvtoClubActivity::class.java.name, page.component!!.className)
        val club = Robolectric.buildActivity(AvtoClubActivity::class.java, page).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Автомойка Блеск", club.findViewById<TextView>(R.id.toolbar_title).text.toString())
    }

    @Test
    fun theCompaniesOnTheMapAreListedNearestFirstWithTheirDistanceFromTheUser() {
        val app = RuntimeEnvironment.getApplication() as AvtoVseApplication
        TestBackend.signInAsGuest(app, "companies-map")
        app.commonDataRepository.reloadProfileData()
        // Fine location is granted and a GPS fix is simulated before the list opens, so the map
        // screen can measure distances from that point.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // the user stands 1.1 km south of СТО Мотор (43.21, 76.9); the others are 1.1 km apart further north
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
            .simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 43.2; longitude = 76.9 })
        val activity = Robolectric.buildActivity(CompaniesListActivity::class.java).setup().get()
        rows(activity)[0].findViewById<View>(R.id.companiesShowOnMap).performClick()

        // The map screen is built from the intent that the show-on-map button started.
        val map = Robolectric.buildActivity(AvtoClubMapboxActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val list = map.findViewById<RecyclerView>(R.id.recyclerViewLocations)
        list.measure(0, 0); list.layout(0, 0, 1000, 5000)
        val shown = (0 until list.childCount).map { list.getChildAt(it) }.map {
            it.findViewById<TextView>(R.id.textViewServiceCompanyTitle).text.toString() + ": " +
                it.findViewById<TextView>(R.id.ServiceCompanyDistance).text.toString()
        }
        val km = app.getString(R.string.a_km)
        // The expected distances are 1.1, 2.2 and 3.3 in ascending order, each followed by the
        // a_km string with no space; the order checks nearest first.
        assertEquals(listOf("СТО Мотор: 1.1$km", "Запчасти 24: 2.2$km", "Автомойка Блеск: 3.3$km"), shown)
    }
}
