/*
 * Exercises the post list's mini filter, the list's row 0, in five tests: the sort order, the
 * search history, the parameters page's price range, the brand row, and the model then generations
 * picker. Each test signs in as its own guest and seeds sell posts in its own narrow range of
 * years. It then opens PostListActivity filtered to those years, so only its own posts are listed.
 * Three helpers are shared. open builds the activity and idles the main looper so loads finish.
 * laidOut forces a 480-wide layout so holders exist. prices reads the price of every row after the
 * mini filter.
 */
package smf.kupiavto.cars

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.android.schedulers.AndroidSchedulers

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.TestBackend
import smf.kupiavto.fragment.searchControls.GenerationSelectListFragment
import smf.kupiavto.fragment.searchControls.SingleSelectListFragment
import smf.kupiavto.model.DataInfoModel
import smf.kupiavto.mvp.post.filter.FilterPresenter
import smf.kupiavto.mvp.post.filter.PostFilterFragment
import smf.kupiavto.mvp.post.list.PostListActivity
import smf.kupiavto.mvp.post.searchHistory.SearchHistoryFragment
import smf.kupiavto.mvp.sn.common.ApiCall

/** The list's sort, the search history the mini filter offers again, its «Параметры» page and its brand row. */
@RunWith(RobolectricTestRunner::class)
class PostSearchTest {

    /**
     * Rx is made synchronous once before the class; the history test undoes this for a moment and
     * restores it.
     */
    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() = TestBackend.synchronousRx()
    }

    private val app = RuntimeEnvironment.getApplication() as AvtoVseApplication

    /**
     * Each post is type 3 with a year and a price; brand 0 is used when no brand is given.
     */
    private fun sell(year: Int, price: Int, brand: Int = 0) = AvtoVseApplication.api.getServerResult(ApiCall("submitSellPost").addParameter("type", 3)
        .addParameter("brand_id", brand).addParameter("year", year).addParameter("price", price).payload()).blockingFirst()

    private fun open(intent: Intent): Activity {
        val activity = Robolectric.buildActivity(PostListActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    /**
     * The list is laid out 8000 pixels tall, so every seeded row gets a holder without scrolling.
     */
    private fun laidOut(list: RecyclerView): RecyclerView {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 8000)
        return list
    }

    /**
     * The range starts at 1 to skip the mini filter at position 0; the !! throws if a row was not
     * laid out.
     */
    private fun prices(activity: Activity): List<String> {
        val list = laidOut(activity.findViewById(R.id.recyclerViewFragmentPostList))
        return (1 until list.adapter!!.itemCount).map {
            list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.textViewRowVerticalProdamPirce).text.toString()
        }
    }

    /**
     * Builds a filter holding one "year" parameter, such as "1930-1935", and passes its JSON text
     * as the jsonFilterParam extra.
     */
    private fun years(range: String) = Intent(app, PostListActivity::class.java)
        .putExtra("jsonFilterParam", FilterPresenter.filterParams(0, arrayListOf(DataInfoModel().setKey("year").setValue(range))).toString())

    @Test
    fun sortingByPriceReloadsTheListCheapestFirst() {
        TestBackend.signInAsGuest(app, "fp-post-sort")
        // The posts are submitted in the order 300, 100, 200.
        for (price in listOf(3000300, 3000100, 3000200)) sell(1932, price)

        val activity = open(years("1930-1935"))
        // Before any sort, the list comes in reverse order of submission: 200, 100, 300, that is,
        // newest first.
        assertEquals(listOf("3 000 200 ₸", "3 000 100 ₸", "3 000 300 ₸"), prices(activity))

        val list = laidOut(activity.findViewById(R.id.recyclerViewFragmentPostList))
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.textViewSortBtn).performClick()
        // Item 1 of the sort dialog is the cheapest-first order, as the next assertion shows.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).clickOnItem(1)
        shadowOf(Looper.getMainLooper()).idle()
        // The list is read again from the same activity, so choosing the order must reload it in
        // place: 100, 200, 300.
        assertEquals(listOf("3 000 100 ₸", "3 000 200 ₸", "3 000 300 ₸"), prices(activity))
        // the mini filter (the list's first row) names the chosen order
        assertEquals(app.getString(R.string.a_tsena_snachala_deshevle), laidOut(activity.findViewById(R.id.recyclerViewFragmentPostList))
            .findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.textViewSortBtn).text.toString())
    }

    @Test
    fun aSearchIsOfferedAgainInTheHistoryAndItsItemReappliesItsFilter() {
        TestBackend.signInAsGuest(app, "fp-post-history")
        // Only opening the filtered list matters here: that search becomes the history entry, and
        // the activity is dropped.
        sell(1942, 4000000)
        open(years("1940-1945"))

        // a new search: the mini filter offers the earlier one, with its one parameter
        val activity = open(Intent(app, PostListActivity::class.java))
        val list = laidOut(activity.findViewById(R.id.recyclerViewFragmentPostList))
        // The history is a RecyclerView nested inside the mini filter row and must be laid out on
        // its own.
        val history = laidOut(list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById(R.id.recyclerViewHistoryList))
        assertEquals(2, history.adapter!!.itemCount) // the search and "show all"
        val item = history.findViewHolderForAdapterPosition(0)!!.itemView
        // The title reads all brands and models because the earlier filter held no brand, and the
        // subtitle counts its one year parameter.
        assertEquals(app.getString(R.string.a_vse_marki_i_modeli), item.findViewById<TextView>(R.id.historyTitle).text.toString())
        assertEquals("1 " + app.getString(R.string.a_parametr), item.findViewById<TextView>(R.id.historySubtitle).text.toString())

        // Clicking the entry applies its year filter again, so only the 4 000 000 post of 1942 is
        // listed.
        item.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("4 000 000 ₸"), prices(activity))

        // "show all" opens the whole history, which binds its list before its answer arrives on the main thread
        RxAndroidPlugins.setMainThreadSchedulerHandler { AndroidSchedulers.from(Looper.getMainLooper()) }
        history.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The synchronous hooks are set again, so later steps and later tests of the class run
        // synchronously.
        TestBackend.synchronousRx()
        val all = (activity as FragmentActivity).supportFragmentManager.findFragmentByTag("filter_fragment") as SearchHistoryFragment
        // Only at least one entry is required, since the history may hold more than this test's
        // search.
        assertTrue(all.requireView().findViewById<RecyclerView>(R.id.recyclerViewSearchHistory).adapter!!.itemCount >= 1)
    }

    /**
     * Returns row 0 of a freshly laid-out list, the mini filter, as the other helpers do.
     */
    private fun miniFilter(activity: Activity) = laidOut(activity.findViewById(R.id.recyclerViewFragmentPostList)).findViewHolderForAdapterPosition(0)!!.itemView

    @Test
    fun aPriceRangeSetOnTheParametersPageNarrowsTheList() {
        TestBackend.signInAsGuest(app, "fp-post-params")
        // Submitted as 2 100 000, 1 900 000 and 3 500 000.
        for (price in listOf(2100000, 1900000, 3500000)) sell(1922, price)
        val activity = open(years("1920-1925"))

        // The first action of the mini filter opens the parameters page, which is found by its
        // "filter_fragment" tag.
        laidOut(miniFilter(activity).findViewById(R.id.recyclerViewActionsList)).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val filter = (activity as FragmentActivity).supportFragmentManager.findFragmentByTag("filter_fragment") as PostFilterFragment
        // «Цена»: от 1 800 000 до 2 500 000
        laidOut(filter.requireView().findViewById(R.id.recyclerViewFilter)).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val price = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        // Collects the EditTexts depth-first in child order, so the first is the lower bound and
        // the second is the upper bound; with fewer than two, the indexing below throws.
        fun inputs(v: View): List<EditText> = (v as? EditText)?.let { listOf(it) }
            ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { inputs(g.getChildAt(it)) } } ?: emptyList()
        inputs(price.window!!.decorView).let { it[0].setText("1800000"); it[1].setText("2500000") }
        price.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        filter.requireView().findViewById<View>(R.id.buttonFilterResult).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // 3 500 000 is above 2 500 000 and is left out. The other two keep the newest-first order:
        // 1 900 000, then 2 100 000.
        assertEquals(listOf("1 900 000 ₸", "2 100 000 ₸"), prices(activity))
    }

    @Test
    fun aBrandChosenInTheBrandRowListsOnlyItsPosts() {
        TestBackend.signInAsGuest(app, "fp-post-brand")
        // Brand ids 4, 3 and 1, each on a post from 1912.
        sell(1912, 2100000, 4); sell(1912, 4500000, 3); sell(1912, 3500000, 1) // Lada, Kia, Toyota
        val activity = open(years("1910-1915"))

        // The brand row is the first holder of the mini filter's list, and its brand cell opens
        // the picker.
        laidOut(miniFilter(activity).findViewById(R.id.recyclerViewBMGList)).findViewHolderForAdapterPosition(0)!!.itemView
            .findViewById<View>(R.id.constraintLayoutSelectBrand).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The brand picker is found by its "filter_brand" tag.
        val brands = laidOut(((activity as FragmentActivity).supportFragmentManager.findFragmentByTag("filter_brand") as SingleSelectListFragment)
            .requireView().findViewById(R.id.recyclerViewCrudList))
        (0 until brands.childCount).map { brands.getChildAt(it) }.first { it.findViewById<TextView>(R.id.textViewBottomSheetTitle).text == "Kia" }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("4 500 000 ₸"), prices(activity))
    }

    @Test
    fun aModelChosenAfterItsBrandOpensItsGenerationsPicker() {
        TestBackend.signInAsGuest(app, "fp-post-generation")
        // No posts are seeded, because the pickers are not read from the listed posts.
        val activity = open(years("1900-1905")) as FragmentActivity
        // row() lays out and finds the row again on each call, so each choice is read from the row
        // as it then stands.
        fun row() = laidOut(miniFilter(activity).findViewById(R.id.recyclerViewBMGList)).findViewHolderForAdapterPosition(0)!!.itemView
        // The brand is chosen first, then the model; both pickers are found under the same
        // "filter_brand" tag.
        for ((select, title) in listOf(R.id.constraintLayoutSelectBrand to "Toyota", R.id.constraintLayoutSelectModel to "Camry")) {
            row().findViewById<View>(select).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            val list = laidOut((activity.supportFragmentManager.findFragmentByTag("filter_brand") as SingleSelectListFragment).requireView().findViewById(R.id.recyclerViewCrudList))
            (0 until list.childCount).map { list.getChildAt(it) }.first { it.findViewById<TextView>(R.id.textViewBottomSheetTitle).text == title }.performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }

        row().findViewById<View>(R.id.constraintLayoutSelectGeneration).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val generations = activity.supportFragmentManager.findFragmentByTag("filter_generations") as GenerationSelectListFragment
        // The generations picker's first page is titled with the chosen model's name.
        assertEquals("Camry", generations.requireView().findViewById<ViewPager>(R.id.viewPager).adapter!!.getPageTitle(0))
    }
}
