/*
 * Checks the social search screen under Robolectric: one test finds a profile by nickname and
 * opens it, the other picks a tab, uses a search example, searches a feed post and opens all the
 * results of that type. Each test signs in a guest and seeds its data through the app's
 * repositories, then types into the search field, taps search and idles the main looper. The
 * results list is measured and laid out by hand before its rows are read.
 */
package smf.kupiavto.social

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.tabs.TabLayout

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
import smf.kupiavto.mvp.sn.models.FeedPost
import smf.kupiavto.mvp.sn.models.ProfileData
import smf.kupiavto.mvp.sn.models.SearchResultItemType
import smf.kupiavto.mvp.sn.views.profile.SNProfileViewActivity
import smf.kupiavto.mvp.sn.views.profile.SNSearchActivity
import smf.kupiavto.mvp.sn.views.universalSearch.searchResults.SNSearchResultsActivity

@RunWith(RobolectricTestRunner::class)
class SearchTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() = TestBackend.synchronousRx()
    }

    @Test
    fun aSearchFindsAProfileAndOpensIt() {
        val app = RuntimeEnvironment.getApplication() as AvtoVseApplication
        TestBackend.signInAsGuest(app, "fp-search")
        // The profile saved here carries the nickname that the search text "drift" is a part of;
        // the reload makes the app hold the saved profile.
        app.commonDataRepository.saveProfileData(ProfileData(name = "Марат", nickname = "drift_king")).result
        app.commonDataRepository.reloadProfileData()

        val activity = Robolectric.buildActivity(SNSearchActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        activity.findViewById<EditText>(R.id.universalSearchText).setText("drift")
        activity.findViewById<View>(R.id.searchBtn).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        val recycler = activity.findViewById<RecyclerView>(R.id.recyclerViewSearchResult)
        // An exact 480 by 800 measure and layout makes the list create its rows, since nothing
        // lays it out on its own here.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        recycler.layout(0, 0, 480, 800)
        // Position 0 is the first result; the !! fails when the search returned nothing to lay
        // out.
        val row = recycler.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("drift_king", row.findViewById<TextView>(R.id.searchTitle).text.toString())

        row.findViewById<View>(R.id.searchLayout).performClick()
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(SNProfileViewActivity::class.java.name, opened.component!!.className)
        // The opened profile activity gets the found profile, whose url is its nickname.
        assertEquals("drift_king", (opened.getSerializableExtra("profile") as ProfileData).url)
    }

    @Test
    fun theSearchOverEverythingOpensAllTheResultsOfAType() {
        val app = RuntimeEnvironment.getApplication() as AvtoVseApplication
        TestBackend.signInAsGuest(app, "fp-search-all")
        // A feed post whose text holds the words searched below, created under this guest.
        app.feedPostDataRepository.submit(FeedPost(text = "Зимние шины fp-search-all")).result
        app.commonDataRepository.reloadProfileData()

        val activity = Robolectric.buildActivity(SNSearchActivity::class.java).setup().get()
        // Tab index 1 is selected before the looper is idled, so the examples list belongs to that
        // tab.
        activity.findViewById<TabLayout>(R.id.screenTabs).getTabAt(1)!!.select()
        shadowOf(Looper.getMainLooper()).idle()
        // an example search, tapped, fills the search
        val examples = activity.findViewById<RecyclerView>(R.id.recyclerViewSearchExample)
        examples.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        examples.layout(0, 0, 480, 800)
        // Tapping the first example copies its text into the search field; the test then replaces
        // that text with its own search.
        examples.getChildAt(0).performClick()
        assertEquals(app.getString(R.string.a_tormoznoy_disk_kia_cerato_2015_goda), activity.findViewById<EditText>(R.id.universalSearchText).text.toString())
        activity.findViewById<EditText>(R.id.universalSearchText).setText("шины fp-search-all")
        activity.findViewById<View>(R.id.searchBtn).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        val recycler = activity.findViewById<RecyclerView>(R.id.recyclerViewSearchResult)
        recycler.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        recycler.layout(0, 0, 480, 800)
        // Tapping the first result row opens the list of all results of that row's type, not a
        // single record.
        recycler.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.searchLayout).performClick()
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(SNSearchResultsActivity::class.java.name, opened.component!!.className)
        // The type extra tells SNSearchResultsActivity which kind of results to list.
        assertEquals(SearchResultItemType.FEED_POST, opened.getSerializableExtra("type"))

        val results = Robolectric.buildActivity(SNSearchResultsActivity::class.java, opened).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // Exactly one feed post matches the search, so the results list holds one item.
        assertEquals(1, results.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)
    }
}
