/*
 * Walks the guest path from the launcher to the posts list. The launcher intent starts
 * MainActivity, which starts onboarding; leaving onboarding starts MainActivity again. After that,
 * the test taps the home feed's «Продажа авто» tag and then the list header's search button. Three
 * sell posts are submitted through the API before the home screen is built. The test then checks
 * two things: the header's count equals the activity's totalPostCount, and the row titled Toyota
 * Corolla opens a PostViewActivity showing the price posted with the first car triple. Each hop
 * builds the next activity from the intent the previous one recorded as started, and the main
 * looper is idled after each hop so queued work finishes.
 */
package smf.kupiavto.cars

import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import me.gujun.android.taggroup.TagGroup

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
import smf.kupiavto.activity.MainActivity
import smf.kupiavto.activity.views.PostViewActivity
import smf.kupiavto.mvp.onboarding.OnboardingActivity
import smf.kupiavto.mvp.sn.common.ApiCall
import smf.kupiavto.mvp.sn.views.posts.SNPostsListsActivity

/** The posts list the home's tag «Продажа авто» opens: its header counts the posts found, a post's row opens its page. */
@RunWith(RobolectricTestRunner::class)
class SNPostsListsActivityTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() = TestBackend.synchronousRx()
    }

    /**
     * Drains the main looper so posted UI work and callbacks run before the next assertion.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Lays the list out at a fixed 480 by 8000 pixels so it creates view holders for its rows.
     * findViewHolderForAdapterPosition returns null for rows that were never laid out, and the
     * `!!` calls below would then throw.
     */
    private fun laidOut(list: RecyclerView) = list.apply {
        measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 480, 8000)
    }

    @Test
    fun theHeaderCountsThePostsFoundAndAPostsRowOpensItsPage() {
        val app = RuntimeEnvironment.getApplication() as AvtoVseApplication
        TestBackend.online(app)
        // from the launcher, as a guest
        val start = Robolectric.buildActivity(MainActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()
        // MainActivity, started from the launcher, records the onboarding intent it started;
        // building onboarding from that intent continues the real launch path.
        val onboarding = Robolectric.buildActivity(OnboardingActivity::class.java, shadowOf(start).nextStartedActivity).setup().get()
        idle()
        // Pressing prev_button leaves onboarding without signing in, matching the «as a guest»
        // path above.
        onboarding.findViewById<Button>(R.id.prev_button).performClick()
        idle()
        // Each triple is brand_id, model_id and year, joined by commas and split apart below.
        // 4250000 is the price the Toyota Corolla row's page must show later.
        for ((car, price) in listOf("1,12,2017" to 4250000, "4,42,2020" to 2750000, "3,31,2019" to 3950000)) {
            val (brand, model, year) = car.split(",")
            // The car object is parsed from a JSON string so the ids go in as numbers, not quoted
            // strings.
            AvtoVseApplication.api.getServerResult(ApiCall("submitSellPost").addParameter("type", 3).addParameter("price", price).addParameter("car",
                com.google.gson.JsonParser.parseString("""{"brand_id":$brand,"model_id":$model,"year":$year}""")).payload()).blockingFirst()
        }
        // The second MainActivity comes from the intent onboarding started when it closed.
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(onboarding).nextStartedActivity).setup().get()
        idle()

        // «Главная» → «Продажа авто» → «Поиск»
        val tags = laidOut(main.findViewById(R.id.recyclerViewFeed)).findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TagGroup>(R.id.postTags)
        (0 until tags.childCount).map { tags.getChildAt(it) as TextView }.first { it.text == "Продажа авто" }.performClick()
        // The tag click records the intent for the posts list, and that intent is used to build
        // it.
        val posts = Robolectric.buildActivity(SNPostsListsActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        idle()
        val list = laidOut(posts.findViewById(R.id.recyclerViewFragmentPostList))
        // Position 0 of the posts list is the mini filter header, which holds the search button.
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<Button>(R.id.buttonMiniFilterSearch).performClick()
        idle()
        // The search replaced the adapter's content, so the list is laid out again to rebind the
        // header and create holders for the new rows.
        laidOut(list)

        // other tests of the run add their posts to the same backend stand-in
        val header = list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.textViewMiniFilterCount).text.toString()
        // The count is a lower bound, not an exact 3, because the three posts above may share the
        // backend with posts from other tests.
        assertTrue(posts.totalPostCount >= 3)
        assertEquals(posts.totalPostCount.toString(), header)

        // Starts at 1 to skip the header at position 0; each remaining position must already be
        // laid out, or `!!` throws.
        val rows = (1 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
        rows.first { it.findViewById<TextView>(R.id.textViewCommonItemTitle).text == "Toyota Corolla" }.performClick()
        val opened = shadowOf(posts).nextStartedActivity
        assertEquals(PostViewActivity::class.java.name, opened.component!!.className)
        val page = Robolectric.buildActivity(PostViewActivity::class.java, opened).setup().get()
        idle()
        // The price is expected with spaces as thousands separators and the ₸ sign: 4250000
        // becomes "4 250 000 ₸".
        assertEquals("4 250 000 ₸", page.findViewById<TextView>(R.id.textViewPostViewPrice).text.toString())
    }
}
