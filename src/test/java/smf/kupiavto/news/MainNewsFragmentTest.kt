/*
 * Tests the news tab of the notifications screen with Robolectric and the test backend set up once
 * for the class. One test lists a tab's news, retries, bookmarks an article, opens it from
 * BookmarksActivity, shares it and removes the bookmark. Each BookmarksActivity is built new, so
 * it reads the saved list again. row() lays a list out so view holders exist for the positions
 * read.
 */
package smf.kupiavto.news

import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.ImageButton
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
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
import smf.kupiavto.data_store.PreferenceHelper
import smf.kupiavto.mvp.sn.views.profile.SNNotificationsActivity
import smf.kupiavto.mvp.news.NewsViewActivity
import smf.kupiavto.mvp.news.bookmarks.BookmarksActivity

@RunWith(RobolectricTestRunner::class)
class MainNewsFragmentTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() = TestBackend.synchronousRx()
    }

    /**
     * Lays the list out at 480 by 1600 pixels; without a layout pass no view holder is bound and
     * the !! throws.
     */
    private fun RecyclerView.row(position: Int): View {
        measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY))
        layout(0, 0, 480, 1600)
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun newsOfATabAreListedAndABookmarkedArticleShowsInBookmarks() {
        val app = RuntimeEnvironment.getApplication() as AvtoVseApplication
        TestBackend.signInAsGuest(app, "fp-news")
        val host = Robolectric.buildActivity(SNNotificationsActivity::class.java).setup().get()
        // the news are the notifications screen's third tab
        host.findViewById<TabLayout>(R.id.screenTabs).getTabAt(2)!!.select()
        shadowOf(Looper.getMainLooper()).idle()

        val pager = host.findViewById<ViewPager>(R.id.viewPagerNews)
        assertEquals(3, pager.adapter!!.count)
        // ViewPager builds its page fragments while measuring, so the news list only exists after
        // this measure, layout and idle.
        pager.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY))
        pager.layout(0, 0, 480, 1600)
        shadowOf(Looper.getMainLooper()).idle()
        val list = host.findViewById<RecyclerView>(R.id.recyclerViewNewsList)
        assertEquals(3, list.adapter!!.itemCount)
        // a retry loads the first page again in place of the list
        (list.parent.parent as View).findViewById<View>(R.id.refreshInternet).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(3, list.adapter!!.itemCount)
        val row = list.row(1)
        assertEquals("Цены на бензин", row.findViewById<TextView>(R.id.textViewRowNewsTitle).text.toString())
        row.findViewById<ImageButton>(R.id.imageButtonBookmark).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        // A fresh BookmarksActivity lists what the bookmark click saved: one item, with the same
        // title.
        val bookmarks = Robolectric.buildActivity(BookmarksActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val saved = bookmarks.findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals(1, saved.adapter!!.itemCount)
        assertEquals("Цены на бензин", saved.row(0).findViewById<TextView>(R.id.textViewRowNewsTitle).text.toString())

        // the bookmark opens the article in NewsViewActivity, which loads its page with the user's token
        saved.row(0).performClick()
        val article = shadowOf(bookmarks).nextStartedActivity
        // resolveActivity returns null unless the intent matches an activity the app declares.
        assertNotNull(app.packageManager.resolveActivity(article, 0))
        val page = Robolectric.buildActivity(NewsViewActivity::class.java, article).setup().get()
        val loaded = shadowOf(page.findViewById<WebView>(R.id.webView1NewsView)).lastLoadedUrl
        // The token is read from the default preferences, "" when none is stored, and must end the
        // loaded URL as its query.
        assertTrue(loaded.endsWith("?token=" + PreferenceHelper.defaultPrefs(app).getString("token", "")))
        // shared, the article's link goes without the token
        page.findViewById<ImageButton>(R.id.buttonNewsViewShareBtn).performClick()
        // The shared text must equal the loaded URL cut before "?token=".
        assertEquals(loaded.substringBefore("?token="), shadowOf(page).nextStartedActivity.getStringExtra(Intent.EXTRA_TEXT))

        // its bookmark, marked, takes it out of the bookmarks (news_removeFavorite)
        saved.row(0).findViewById<ImageButton>(R.id.imageButtonBookmark).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val left = Robolectric.buildActivity(BookmarksActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, left.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)
    }
}
