/*
 * Opens a company page by the "company_url" extra and checks the title it loads. The first test
 * follows the show-on-map button to the map activity, which must hold exactly one place, this
 * company. The second test taps the first tag of the first attribute group to start
 * CompaniesListActivity with that tag as "searchText"; the search must find only this company. It
 * then taps the reviews tab, whose label carries a count, and checks that the reviews page lists
 * that many reviews under the company's "code". Every step builds the next activity from the
 * intent the previous one recorded as started.
 */
package smf.kupiavto.companies

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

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
import smf.kupiavto.activity.ReviewActivity
import smf.kupiavto.activity.auto_club.AvtoClubActivity
import smf.kupiavto.activity.auto_club.AvtoClubMapboxActivity
import smf.kupiavto.mvp.companies.list.CompaniesListActivity

@RunWith(RobolectricTestRunner::class)
class AvtoClubActivityTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() = TestBackend.synchronousRx()
    }

    @Test
    fun aCompanyPageByItsLinkShowsTheCompanyAndItsPlaceOnTheMap() {
        val app = RuntimeEnvironment.getApplication() as AvtoVseApplication
        TestBackend.signInAsGuest(app, "company-viewer")

        // The page is looked up by the URL slug, not by the company code, which is checked later
        // as "co1".
        val intent = Intent(app, AvtoClubActivity::class.java).putExtra("company_url", "sto-motor")
        val activity = Robolectric.buildActivity(AvtoClubActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("СТО Мотор", activity.findViewById<TextView>(R.id.titleF).text.toString())

        activity.findViewById<View>(R.id.btnShowOnMap).performClick()
        // The map activity is built from the intent the button recorded, so it gets the same
        // company the page loaded.
        val map = Robolectric.buildActivity(AvtoClubMapboxActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, map.places.size)
        assertEquals("СТО Мотор", map.places[0].service!!.title)
    }

    @Test
    fun aCompanysAttributeFindsTheCompaniesWithItAndItsReviewsTabOpensItsReviews() {
        val app = RuntimeEnvironment.getApplication() as AvtoVseApplication
        TestBackend.signInAsGuest(app, "company-attributes")
        app.commonDataRepository.reloadProfileData()
        val intent = Intent(app, AvtoClubActivity::class.java).putExtra("company_url", "sto-motor")
        val activity = Robolectric.buildActivity(AvtoClubActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val attributes = activity.findViewById<RecyclerView>(R.id.attributesView)
        // measure(0, 0) passes UNSPECIFIED specs, and the 1000 by 1000 layout makes the list
        // create child views; getChildAt(0) is then the first attribute group on screen.
        attributes.measure(0, 0); attributes.layout(0, 0, 1000, 1000)
        val group = attributes.getChildAt(0)
        assertEquals("Услуги", group.findViewById<TextView>(R.id.textViewAttributeTitle).text.toString())
        (group.findViewById<ViewGroup>(R.id.tagGroupAttributes).getChildAt(0) as TextView).performClick()

        // Tapping the tag starts a company search whose text is the tag's label.
        val search = shadowOf(activity).nextStartedActivity
        assertEquals("Диагностика", search.getStringExtra("searchText"))
        val list = Robolectric.buildActivity(CompaniesListActivity::class.java, search).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val rows = list.findViewById<RecyclerView>(R.id.recyclerViewServicesList)
        // A 5000-pixel height lets every found row be laid out, so the list of titles below covers
        // all results on screen.
        rows.measure(0, 0); rows.layout(0, 0, 1000, 5000)
        // mapNotNull skips children that have no companyTitle view, so only company rows are
        // compared.
        val found = (0 until rows.childCount).mapNotNull { rows.getChildAt(it).findViewById<TextView>(R.id.companyTitle)?.text?.toString() }
        assertEquals(listOf("СТО Мотор"), found)

        // the reviews tab counts the reviews that its page lists
        assertEquals("Отзывы (2)", activity.findViewById<TextView>(R.id.reviewsTab).text.toString())
        activity.findViewById<View>(R.id.reviewsTab).performClick()
        val reviews = shadowOf(activity).nextStartedActivity
        assertEquals(ReviewActivity::class.java.name, reviews.component!!.className)
        // The reviews page is keyed by the company code "co1", not by the "sto-motor" slug used to
        // open the page.
        assertEquals("co1", reviews.getStringExtra("code"))
        val page = Robolectric.buildActivity(ReviewActivity::class.java, reviews).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, page.findViewById<RecyclerView>(R.id.recyclerViewReviews).adapter!!.itemCount)
    }
}
