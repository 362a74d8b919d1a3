/*
 * Creates a sale post through the post wizard and finds it in the user's own posts.
 * AddPostActivity with type 3 starts CreatePostActivity. The test sets the car year on the
 * wizard's model, types the description and the price on their pages, and submits from the last
 * page. It then asks the API for page 1 of the user's own posts and checks the description, the
 * price and the city taken from the profile.
 */
package smf.kupiavto.cars

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText

import androidx.recyclerview.widget.RecyclerView

import androidx.viewpager.widget.ViewPager

import org.json.JSONObject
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
import smf.kupiavto.activity.AddPostActivity
import smf.kupiavto.mvp.post.wizard.CreatePostActivity
import smf.kupiavto.mvp.post.wizard.CreatePostModel
import smf.kupiavto.mvp.post.wizard.pages.carDetails.PostCarDetailsPage
import smf.kupiavto.mvp.post.wizard.pages.postInfo.PostInfoPage
import smf.kupiavto.mvp.post.wizard.pages.postPrice.PostPricePage

@RunWith(RobolectricTestRunner::class)
class CreatePostWizardTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() = TestBackend.synchronousRx()
    }

    @Test
    fun aSalePostFromIWantIsSubmittedAndListedInMyAds() {
        val app = RuntimeEnvironment.getApplication() as AvtoVseApplication
        TestBackend.signInAsGuest(app, "create-post")

        Robolectric.buildActivity(AddPostActivity::class.java, Intent(app, AddPostActivity::class.java).putExtra("type", 3)).setup()
        // The wizard's intent is read from the application's shadow, since AddPostActivity started
        // it.
        val wizardIntent = shadowOf(app).nextStartedActivity
        assertEquals(CreatePostActivity::class.java.name, wizardIntent.component!!.className)

        val activity = Robolectric.buildActivity(CreatePostActivity::class.java, wizardIntent).setup().get()
        val model = activity.onGetModel() as CreatePostModel
        // The year is written straight into the model instead of being entered on a page.
        model.post.car.year = 2015
        val pager = activity.findViewById<ViewPager>(R.id.pager)
        // the region page offers the profile's city, which the user keeps
        val city = app.commonDataRepository.reloadProfileData().also { shadowOf(Looper.getMainLooper()).idle() }.result.city
        pager.currentItem = model.currentPageSequence.indexOfFirst { it is PostCarDetailsPage }
        shadowOf(Looper.getMainLooper()).idle()
        // the description and the price are typed on their own pages
        fun type(page: Class<*>, text: String) {
            pager.currentItem = model.currentPageSequence.indexOfFirst { page.isInstance(it) }
            shadowOf(Looper.getMainLooper()).idle()
            val rows = activity.supportFragmentManager.fragments.single { it.isMenuVisible }.requireView().findViewById<RecyclerView>(R.id.recyclerViewCarDetails)
            rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
            rows.layout(0, 0, 480, 2000)
            // Depth-first search that returns the view itself if it is an EditText, else the first
            // EditText among its children, or null if there is none.
            fun input(v: View): EditText? = v as? EditText ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { input(g.getChildAt(it)) } }
            input(rows)!!.setText(text)
        }
        type(PostInfoPage::class.java, "Один владелец")
        type(PostPricePage::class.java, "4500000")
        // Submission is started with next_button from the last page of the current sequence.
        pager.currentItem = model.currentPageSequence.size - 1
        activity.findViewById<View>(R.id.next_button).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        val mine = AvtoVseApplication.api.getLastPostData2(JSONObject().put("command", "post_list")
            .put("params", JSONObject().put("my", true).put("page", 1)).toString()).blockingFirst()
        // Mapping to the descriptions also checks that exactly one post of the user exists.
        assertEquals(listOf("Один владелец"), mine.posts!!.map { it!!.descr })
        assertEquals(4500000, mine.posts!![0]!!.price)
        // A non-zero id keeps the next equality from passing on two defaults.
        assertTrue(city.identifier != 0)
        assertEquals(city.identifier, mine.posts!![0]!!.city.identifier)
    }
}
