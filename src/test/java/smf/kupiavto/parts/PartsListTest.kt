/*
 * Robolectric tests of the parts list: search, favourites, the part's page, the filter and the
 * garage's «Склад» tab. sell() creates parts directly on the backend, and favourites() reads the
 * favourites list from the API, so assertions check server state rather than only the screen.
 * rows() exposes the PartsListAdapter's backing list, whose entries have a type and an optional
 * part. Each test signs in its own guest and puts a unique marker in its titles, so searches match
 * only that test's parts. Screens are chained the same way throughout: build, idle the main
 * looper, lay out the list so view holders exist, click, then build the next activity from
 * nextStartedActivity.
 */
package smf.kupiavto.parts

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.widget.EditText
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import androidx.appcompat.app.AlertDialog

import com.afollestad.materialdialogs.MaterialDialog

import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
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
import smf.kupiavto.activity.FavouriteActivity
import smf.kupiavto.adapter.PartsListAdapter
import smf.kupiavto.fragment.PartsViewFragment
import smf.kupiavto.fragment.tab.PartsFragment
import smf.kupiavto.fragment.tab.my_garage.MySkladFragment
import smf.kupiavto.model.Parts
import smf.kupiavto.mvp.parts.filter.FilterFragmentParts
import smf.kupiavto.mvp.parts.list.PartsListActivity
import smf.kupiavto.mvp.parts.list.PartsViewActivity
import smf.kupiavto.mvp.sn.views.parts.create.SNCreatePartsActivity

/** Parts are searched in the parts list, favoured and opened; my parts are edited and deleted. */
@RunWith(RobolectricTestRunner::class)
class PartsListTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() = TestBackend.synchronousRx()
    }

    /**
     * JUnit 4 makes a new instance of the class for each test, so this field is read again for
     * every test.
     */
    private val app = RuntimeEnvironment.getApplication() as AvtoVseApplication

    /**
     * Defaults: price 30000 and category 1. City 1 and a single image named "rad-photo" are fixed
     * for every part.
     */
    private fun sell(title: String, price: Int = 30000, category: Int = 1) {
        val params = JSONObject().put("title", title).put("price", price).put("partsCategory_id", category).put("city_id", 1).put("type", "SELL")
            .put("carType", "AUTOMOBILE").put("description", "Б/у, целый").put("images", JSONArray().put("rad-photo"))
        AvtoVseApplication.api.submitParts(JSONObject().put("command", "create_parts").put("params", params).toString()).blockingFirst()
    }

    /**
     * Reads the signed-in guest's favourites from the server; entries are matched by post.code.
     */
    private fun favourites() = AvtoVseApplication.api.getFavourData(JSONObject().put("command", "myFavorites").toString())
        .blockingFirst().favorite

    /**
     * The cast throws if the list's adapter is not a PartsListAdapter.
     */
    private fun rows(list: RecyclerView) = (list.adapter as PartsListAdapter).lists

    @Test
    fun aSearchedPartIsFavouredAndOpensItsPage() {
        TestBackend.signInAsGuest(app, "parts-list")
        sell("Радиатор Corolla поиск-8")
        sell("Бампер Corolla")

        val activity = Robolectric.buildActivity(PartsListActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerViewFragmentPostList)
        // Position 0 is the header row holding the search field and its button.
        val filter = list.findViewHolderForAdapterPosition(0)!!.itemView
        filter.findViewById<EditText>(R.id.universalSearchText).setText("поиск-8")
        filter.findViewById<android.view.View>(R.id.searchBtn).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Part rows are taken to be those of type 0, and !! asserts that each carries a part. Only
        // the marked part matches, so "Бампер Corolla" must not appear.
        val found = rows(list).filter { it.type == 0 }.map { it.parts!! }
        assertEquals(listOf("Радиатор Corolla поиск-8"), found.map { it.title })

        // A layout 10000 pixels tall binds every row, so the row found by index below has a view
        // holder.
        list.measure(0, 0); list.layout(0, 0, 1080, 10000)
        val row = list.findViewHolderForAdapterPosition(rows(list).indexOfFirst { it.parts?.code == found[0].code })!!.itemView
        // Clicking the photo strip is expected to favour the part; the result is checked on the
        // server.
        row.findViewById<RecyclerView>(R.id.recyclerViewRowPartsPhotos).performClick()
        assertTrue(favourites().any { it.post.code == found[0].code })

        row.performClick()
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(PartsViewActivity::class.java.name, opened.component!!.className)
        val page = Robolectric.buildActivity(PartsViewActivity::class.java, opened).setup().get()
            .supportFragmentManager.fragments.filterIsInstance<PartsViewFragment>().single()
        assertEquals("Радиатор Corolla поиск-8", page.requireView().findViewById<TextView>(R.id.titleSklad).text.toString())
    }

    @Test
    fun thePartsFavouriteButtonAddsItToTheFavourites() {
        TestBackend.signInAsGuest(app, "parts-page-favourite")
        TestBackend.online(app)
        sell("Фара левая Camry 70 избранное-22", 45000)
        sell("Амортизатор передний Camry избранное-22", 22000)

        // the part's page, opened from the parts list: its favourite button adds it
        val activity = Robolectric.buildActivity(PartsListActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerViewFragmentPostList)
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<EditText>(R.id.universalSearchText).setText("избранное-22")
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<android.view.View>(R.id.searchBtn).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        list.measure(0, 0); list.layout(0, 0, 1080, 10000)
        // Exactly two part rows show that the search matched both parts sold above and nothing
        // else.
        assertEquals(2, rows(list).count { it.parts != null })
        val part = rows(list).mapNotNull { it.parts }.single { it.title == "Фара левая Camry 70 избранное-22" }
        list.findViewHolderForAdapterPosition(rows(list).indexOfFirst { it.parts?.code == part.code })!!.itemView.performClick()
        val page = Robolectric.buildActivity(PartsViewActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        page.findViewById<android.view.View>(R.id.fab_addFavorite).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        // A newly signed-in guest has no other favourites, so the list must be exactly this one
        // code.
        assertEquals(listOf(part.code), favourites().map { it.post.code })
        val favourites = Robolectric.buildActivity(FavouriteActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val favList = favourites.findViewById<RecyclerView>(R.id.recyclerViewMyPostList).apply { measure(0, 0); layout(0, 0, 1080, 10000) }
        assertEquals(1, favList.adapter!!.itemCount)
        // A non-null adapter on the photo strip shows the favourite row was bound with the part's
        // images.
        assertNotNull(favList.getChildAt(0).findViewById<RecyclerView>(R.id.recyclerViewRowAuctionPhotos).adapter)  // with the part's photo
    }

    @Test
    fun theFilterNarrowsTheListByCategoryAndPriceAndAMissShowsTheEmptyRow() {
        TestBackend.signInAsGuest(app, "parts-filter")
        // Worked case: the filter below keeps «Подвеска» at 15000 to 50000. 20000 in category 2
        // passes, 90000 exceeds the top price, and 25000 in category 3 fails the category. The
        // test relies on category 2 being the one listed as «Подвеска».
        sell("Амортизатор фильтр-8", 20000, 2)
        sell("Амортизатор дорогой фильтр-8", 90000, 2)
        sell("Капот фильтр-8", 25000, 3)
        fun idle() = shadowOf(Looper.getMainLooper()).idle()
        fun laidOut(rv: RecyclerView) = rv.apply { measure(0, 0); layout(0, 0, 1080, 10000) }

        val activity = Robolectric.buildActivity(PartsListActivity::class.java).setup().get()
        idle()
        laidOut(activity.findViewById(R.id.recyclerViewFragmentPostList)).findViewHolderForAdapterPosition(0)!!
            .itemView.findViewById<android.view.View>(R.id.buttonPartsFragmentFilter).performClick()
        idle()
        // The filter is a child fragment of the PartsFragment, not of the activity, so it is found
        // through childFragmentManager.
        val filter = activity.supportFragmentManager.fragments.filterIsInstance<PartsFragment>().single().childFragmentManager.fragments.filterIsInstance<FilterFragmentParts>().single()
        val fields = laidOut(filter.requireView().findViewById(R.id.recyclerViewFilter))
        // «Категория»: Подвеска from the categories list
        fields.findViewHolderForAdapterPosition(3)!!.itemView.performClick()
        idle()
        // The category dialog's rows are searched by their title text, and single() fails unless
        // exactly one is «Подвеска».
        val categories = laidOut((ShadowDialog.getLatestDialog() as AlertDialog).findViewById(R.id.recyclerViewCrudList)!!)
        (0 until categories.childCount).map { categories.getChildAt(it) }
            .single { it.findViewById<TextView>(R.id.textViewBottomSheetTitle).text == "Подвеска" }.performClick()
        idle()
        // «Цена»: от 15000 до 50000
        laidOut(fields).findViewHolderForAdapterPosition(4)!!.itemView.performClick()
        idle()
        val price = ShadowDialog.getLatestDialog() as AlertDialog
        // Collects EditTexts depth-first in view-tree order, so it[0] is taken as the lower price
        // and it[1] as the upper.
        fun inputs(v: android.view.View): List<EditText> = (v as? EditText)?.let { listOf(it) }
            ?: (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).flatMap { inputs(g.getChildAt(it)) } } ?: emptyList()
        inputs(price.window!!.decorView).let { it[0].setText("15000"); it[1].setText("50000") }
        price.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        // Applying the filter starts a new PartsListActivity, read from the original activity's
        // started intents.
        filter.requireView().findViewById<android.view.View>(R.id.buttonFilterResult).performClick()

        val found = Robolectric.buildActivity(PartsListActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        idle()
        val list = laidOut(found.findViewById(R.id.recyclerViewFragmentPostList))
        val titles = rows(list).mapNotNull { it.parts?.title }
        assertTrue(titles.toString(), "Амортизатор фильтр-8" in titles)
        assertFalse(titles.toString(), titles.any { it == "Амортизатор дорогой фильтр-8" || it == "Капот фильтр-8" })

        // a search that nothing in the filter matches shows the empty row
        val header = list.findViewHolderForAdapterPosition(0)!!.itemView
        header.findViewById<EditText>(R.id.universalSearchText).setText("Капот")
        header.findViewById<android.view.View>(R.id.searchBtn).performClick()
        idle()
        assertTrue(rows(list).none { it.parts != null })
        // The existing comment names the empty row; type 555 is the entry type this test takes for
        // it.
        assertTrue(rows(list).any { it.type == 555 })
    }

    @Test
    fun myPartsAreEditedInTheWizardAndDeleted() {
        TestBackend.signInAsGuest(app, "my-parts")
        TestBackend.online(app)
        sell("Стартер Camry мой-склад")

        // the garage's «Склад» tab lists my parts
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, MySkladFragment()).commitNow()
        shadowOf(Looper.getMainLooper()).idle()
        val list = host.findViewById<RecyclerView>(R.id.recyclerViewMyPostList)
        list.measure(0, 0); list.layout(0, 0, 1080, 10000)
        assertEquals(listOf("Стартер Camry мой-склад"), rows(list).map { it.parts!!.title })
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView

        row.findViewById<TextView>(R.id.partsEdit).performClick()
        val edit = shadowOf(host).nextStartedActivity
        assertEquals(SNCreatePartsActivity::class.java.name, edit.component!!.className)
        // The edit screen receives the whole part under "parts", not just its code.
        assertEquals("Стартер Camry мой-склад", (edit.getSerializableExtra("parts") as Parts).title)

        row.findViewById<TextView>(R.id.partsDelete).performClick()
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(com.afollestad.materialdialogs.DialogAction.POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The adapter's list empties locally, and the is_my query below checks that the server no
        // longer returns the part.
        assertTrue(rows(list).isEmpty())
        val mine = AvtoVseApplication.api.getLastPartsData(JSONObject().put("command", "parts_list")
            .put("params", JSONObject().put("is_my", true)).toString()).blockingFirst().parts!!
        assertFalse(mine.any { it.title == "Стартер Camry мой-склад" })
    }
}
