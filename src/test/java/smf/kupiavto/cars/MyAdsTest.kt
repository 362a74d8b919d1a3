/*
 * Covers the user's own ads and favourites against the test backend. Each test signs in under its
 * own fingerprint, goes online and creates its posts through the API before building MyAds or
 * FavouriteActivity. The rows helper is called before each read so that queued work has run and
 * the rows are bound. The tests cover marking a post sold, editing, renewing and deleting posts,
 * and a favourite leaving the list after it is unfavoured on its page.
 */
package smf.kupiavto.cars

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.floatingactionbutton.FloatingActionButton

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.TestBackend
import smf.kupiavto.activity.FavouriteActivity
import smf.kupiavto.activity.FinishPostResponseList
import smf.kupiavto.activity.MyAds
import smf.kupiavto.activity.views.PostViewActivity
import smf.kupiavto.data_store.PreferenceHelper
import smf.kupiavto.data_store.PreferenceHelper.set
import smf.kupiavto.model.Post
import smf.kupiavto.mvp.sn.common.ApiCall
import smf.kupiavto.mvp.sn.views.posts.create.SNCreatePostActivity

/** My ads list the user's own posts with their count, and finishing one marks it sold; a post is edited, renewed
 *  and removed from my ads; favourites list the favoured posts, and one unfavoured on its page leaves the list. */
@RunWith(RobolectricTestRunner::class)
class MyAdsTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() = TestBackend.synchronousRx()
    }

    /**
     * Drains the main looper, then measures and lays out the list at 480×4000 so view holders
     * exist. It is called again after each action so that the rows reflect the change.
     */
    private fun rows(activity: Activity): RecyclerView {
        shadowOf(Looper.getMainLooper()).idle()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerViewMyPostList)
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 4000)
        return list
    }

    @Test
    fun myAdsListTheUsersPostAndFinishingItMarksItSold() {
        val app = RuntimeEnvironment.getApplication() as AvtoVseApplication
        TestBackend.signInAsGuest(app, "fp-my-ads")
        TestBackend.online(app)
        val code = AvtoVseApplication.api.getServerResult(ApiCall("submitSellPost").addParameter("type", 3).payload()).blockingFirst().post!!.code

        val activity = Robolectric.buildActivity(MyAds::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // One item and a badge of "1": the list and its counter both count only this user's post.
        assertEquals(1, activity.findViewById<RecyclerView>(R.id.recyclerViewMyPostList).adapter!!.itemCount)
        assertEquals("1", activity.findViewById<TextView>(R.id.badge).text.toString())

        val finish = Robolectric.buildActivity(FinishPostResponseList::class.java,
            Intent(app, FinishPostResponseList::class.java).putExtra("code", code).putExtra("postType", 3)).setup().get()
        // Finishing without choosing a response closes the screen and marks the post sold on the
        // backend.
        finish.findViewById<Button>(R.id.buttonFinishPostWithoutResponse).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(finish.isFinishing)
        assertTrue(app.postDataRepository.getPost(code).result.isSold)
    }

    @Test
    fun aPostInMyAdsIsEditedAnExpiredOneRenewedAndOneRemoved() {
        val app = RuntimeEnvironment.getApplication() as AvtoVseApplication
        // the user's id, as the app's sign-in keeps it, marks the user's own posts
        PreferenceHelper.defaultPrefs(app)["userid"] = TestBackend.signInAsGuest(app, "fp-my-ads-edit").identifier
        TestBackend.online(app)
        val kept = AvtoVseApplication.api.getServerResult(ApiCall("submitSellPost").addParameter("type", 3).payload()).blockingFirst().post!!.code
        // a post whose term has run out
        val expired = AvtoVseApplication.api.getServerResult(ApiCall("submitSellPost").addParameter("type", 3).addParameter("status", 4).payload()).blockingFirst().post!!.code

        val activity = Robolectric.buildActivity(MyAds::class.java).setup().get()
        // a fresh post is published
        assertEquals("Опубликовано", rows(activity).findViewHolderForAdapterPosition(1)!!.itemView.findViewById<TextView>(R.id.textViewMyPostStatusTitle).text.toString())
        var row = rows(activity).findViewHolderForAdapterPosition(0)!!.itemView
        // Editing starts SNCreatePostActivity with the "edit" flag and the row's Post as the
        // serializable "post" extra.
        row.findViewById<View>(R.id.postEdit).performClick()
        val edit = shadowOf(app).nextStartedActivity
        assertEquals(SNCreatePostActivity::class.java.name, edit.component!!.className)
        assertTrue(edit.getBooleanExtra("edit", false))
        assertEquals(expired, (edit.getSerializableExtra("post") as Post).code)

        // The expired row's end button reads btn_refresh, and clicking it shows success_refreshed.
        assertEquals(app.getString(R.string.btn_refresh), row.findViewById<TextView>(R.id.postEnd).text.toString())
        row.findViewById<View>(R.id.postEnd).performClick()
        assertEquals(app.getString(R.string.success_refreshed), ShadowToast.getTextOfLatestToast())
        assertEquals(1, rows(activity).adapter!!.itemCount)

        // The holder is fetched again after the new layout, so the click goes to the row as it is
        // now shown.
        row = rows(activity).findViewHolderForAdapterPosition(0)!!.itemView
        row.findViewById<View>(R.id.postDelete).performClick()
        assertEquals(0, rows(activity).adapter!!.itemCount)
        // The deleted row was the kept post: the list is empty, and loading that post gives an
        // exception instead of a result.
        assertTrue(app.postDataRepository.getPost(kept).exception != null)
    }

    @Test
    fun favouritesListTheFavouredPostAndOneUnfavouredOnItsPageLeavesTheList() {
        val app = RuntimeEnvironment.getApplication() as AvtoVseApplication
        TestBackend.signInAsGuest(app, "fp-favourites")
        TestBackend.online(app)
        val code = AvtoVseApplication.api.getServerResult(ApiCall("submitSellPost").addParameter("type", 3).payload()).blockingFirst().post!!.code
        // The favourite is added through the API before the screen is built.
        AvtoVseApplication.api.getServerResult(ApiCall("addToFavorite").addParameter("code", code).payload()).blockingFirst()

        val favourites = Robolectric.buildActivity(FavouriteActivity::class.java).setup().get()
        assertEquals(1, rows(favourites).adapter!!.itemCount)
        assertEquals("1", favourites.findViewById<TextView>(R.id.badge).text.toString())

        rows(favourites).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // A row click starts PostViewActivity for a result, and that intent is used both to build
        // the page and to route its result back.
        val open = shadowOf(favourites).nextStartedActivityForResult.intent
        val page = Robolectric.buildActivity(PostViewActivity::class.java, open).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // The fab unfavours the post on its page; back then finishes the page with its result.
        page.findViewById<FloatingActionButton>(R.id.fab_addFavorite).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        page.findViewById<View>(R.id.imageButtonPostViewBack).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Hands the page's result code and intent to the favourites screen, so the list reloads
        // empty and the no-favourites view shows.
        shadowOf(favourites).receiveResult(open, shadowOf(page).resultCode, shadowOf(page).resultIntent)
        assertEquals(0, rows(favourites).adapter!!.itemCount)
        assertEquals(View.VISIBLE, favourites.findViewById<View>(R.id.linearLayoutNoFav).visibility)
    }
}
