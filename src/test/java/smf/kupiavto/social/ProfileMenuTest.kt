/*
 * Checks that rows of the profile's top menu open their screens. In the first test one guest posts
 * a sale, and a second guest opens that post's page, taps the favourite button, then taps
 * «Избранное» and finds one item. In the second test an owner saves a business profile and a
 * client reviews it. The owner's «Отзывы» row then opens SNReviewActivity, whose list holds the
 * review text. views and laidOut help search a bound list for a text.
 */
package smf.kupiavto.social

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
import smf.kupiavto.activity.FavouriteActivity
import smf.kupiavto.activity.views.PostViewActivity
import smf.kupiavto.mvp.sn.common.ApiCall
import smf.kupiavto.mvp.sn.views.profile.reviews.SNReviewActivity

/** The rows of «Мой профиль»'s top menu open their screens: «Избранное» the favourites, and a business
 *  profile's «Отзывы» its reviews. */
@RunWith(RobolectricTestRunner::class)
class ProfileMenuTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() = TestBackend.synchronousRx()
    }

    private val app get() = RuntimeEnvironment.getApplication() as AvtoVseApplication

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun views(view: View): List<View> = listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else emptyList()

    /**
     * Returns the list itself after layout, so the result can be walked with views. Only rows that
     * fit in the 480×4000 size are bound.
     */
    private fun laidOut(list: RecyclerView) = list.apply {
        measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 480, 4000)
    }

    @Test
    fun theFavouritesRowListsThePostFavouredOnItsPage() {
        TestBackend.online(app)
        TestBackend.signInAsGuest(app, "fp-profile-menu-seller")
        val code = AvtoVseApplication.api.getServerResult(ApiCall("submitSellPost").addParameter("type", 3).payload()).blockingFirst().post!!.code
        // From here on the second guest is the current user, so the favourite on 620 is made as
        // them.
        val user = TestBackend.signInAsGuest(app, "fp-profile-menu-favourites")
        val page = Robolectric.buildActivity(PostViewActivity::class.java,
            Intent(app, PostViewActivity::class.java).putExtra("notification", true).putExtra("code", code)).setup().get()
        idle()
        page.findViewById<View>(R.id.fab_addFavorite).performClick()
        idle()

        // The row is picked by its string resource, and the intent that row starts comes back.
        val opened = TestBackend.tapMyProfileRow(app, user, app.getString(R.string.favorites))
        assertEquals(FavouriteActivity::class.java.name, opened.component!!.className)
        val favourites = Robolectric.buildActivity(FavouriteActivity::class.java, opened).setup().get()
        idle()
        // One item: the post favoured on its page above.
        assertEquals(1, favourites.findViewById<RecyclerView>(R.id.recyclerViewMyPostList).adapter!!.itemCount)
    }

    @Test
    fun aBusinessProfilesReviewsRowOpensItsReviews() {
        // the business profile, made in its wizard as BusinessProfileTest makes it
        val owner = TestBackend.signInAsGuest(app, "fp-profile-menu-business")
        // The returned company is what the client's review on 637 is submitted against.
        val company = TestBackend.saveBusinessProfile(app, "Шиномонтаж Меню", "+77011234568", "shina_menu")
        // a client's review of it
        TestBackend.signInAsGuest(app, "fp-profile-menu-client")
        app.postDataRepository.submitReview("Колёса поменяли за час", 5f, company).result

        val opened = TestBackend.tapMyProfileRow(app, owner, app.getString(R.string.a_otzyvy))
        assertEquals(SNReviewActivity::class.java.name, opened.component!!.className)
        val reviews = Robolectric.buildActivity(SNReviewActivity::class.java, opened).setup().get()
        idle()
        // Searches the whole tree of the bound rows and matches by contains, so extra text around
        // the review still passes.
        assertTrue(views(laidOut(reviews.findViewById(R.id.recyclerViewFragmentPostList))).any { it is TextView && it.text.contains("Колёса поменяли за час") })
    }
}
