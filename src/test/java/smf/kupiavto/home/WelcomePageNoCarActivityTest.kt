/*
 * Checks WelcomePageNoCarActivity. A guest submits three sell posts of types 3, 0 and 2 through
 * the API, and the welcome screen then lists one block per type. A tap on the guest's post in the
 * first block opens PostViewActivity with that post's code, and the skip link starts MainActivity.
 * Both started intents are read in turn from the activity's shadow.
 */
package smf.kupiavto.home

import android.os.Looper
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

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
import smf.kupiavto.activity.MainActivity
import smf.kupiavto.activity.views.PostViewActivity
import smf.kupiavto.activity.welcome.WelcomePageNoCarActivity
import smf.kupiavto.mvp.sn.common.ApiCall

@RunWith(RobolectricTestRunner::class)
class WelcomePageNoCarActivityTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() = TestBackend.synchronousRx()
    }

    @Test
    fun welcomeListsSaleAuctionAndExchangePostsOpensOneAndSkipsToTheMainScreen() {
        val app = RuntimeEnvironment.getApplication() as AvtoVseApplication
        TestBackend.signInAsGuest(app, "fp-welcome")
        // The list's order fixes the order of codes: codes[0] is the type 3 post titled
        // "Приветствие 3".
        val codes = listOf(3, 0, 2).map { type ->
            AvtoVseApplication.api.getServerResult(ApiCall("submitSellPost").addParameter("type", type)
                .addParameter("title", "Приветствие $type").payload()).blockingFirst().post!!.code
        }
        TestBackend.online(app)

        val activity = Robolectric.buildActivity(WelcomePageNoCarActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val blocks = activity.findViewById<RecyclerView>(R.id.recyclerViewSalePosts)
        assertEquals(3, blocks.adapter!!.itemCount) // post_list of types 3, 0, 2
        // The list is laid out by hand so holders exist; 1000 x 5000 leaves room for all three
        // blocks.
        blocks.measure(0, 0); blocks.layout(0, 0, 1000, 5000)
        val sale = blocks.findViewHolderForAdapterPosition(0)!!.itemView
        // The first block carries the prodam title.
        assertEquals(activity.getString(R.string.prodam), sale.findViewById<TextView>(R.id.textViewLentaParentTitle).text.toString())

        // a tap on a post of the block opens it by its code
        val posts = sale.findViewById<RecyclerView>(R.id.recyclerViewLentaParent)
        // A 5000 px wide layout gives every post of the block a holder before the search.
        posts.measure(0, 0); posts.layout(0, 0, 5000, 1000)
        // first throws NoSuchElementException if no post has the title, which fails the test.
        val mine = (0 until posts.adapter!!.itemCount).first {
            (posts.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.textViewLentaChildTitle)).text == "Приветствие 3"
        }
        posts.findViewHolderForAdapterPosition(mine)!!.itemView.performClick()
        val open = shadowOf(activity).nextStartedActivity
        assertEquals(PostViewActivity::class.java.name, open.component!!.className)
        // The code extra equals the code the API returned for the type 3 post.
        assertEquals(codes[0], open.getStringExtra("code"))

        // The PostViewActivity intent was already taken from the shadow, so the next started one
        // comes from the skip.
        activity.findViewById<TextView>(R.id.textViewPostListSkip).performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
