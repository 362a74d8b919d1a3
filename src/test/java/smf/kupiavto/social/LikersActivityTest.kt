/*
 * Checks that LikersActivity lists the user who liked a post. The test signs in a guest, creates a
 * question post through a raw API call, takes the first of the user's posts and likes it as that
 * same user. It then opens the likers screen with the post as the "feedPost" extra and reads the
 * one row's nickname.
 */
package smf.kupiavto.social

import android.content.Intent
import android.os.Looper
import android.view.View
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
import smf.kupiavto.mvp.sn.common.ApiCall
import smf.kupiavto.mvp.sn.views.viewLikers.LikersActivity

@RunWith(RobolectricTestRunner::class)
class LikersActivityTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() = TestBackend.synchronousRx()
    }

    @Test
    fun aLikedPostShowsItsLiker() {
        val app = RuntimeEnvironment.getApplication() as AvtoVseApplication
        val user = TestBackend.signInAsGuest(app, "fp-likers")
        AvtoVseApplication.api.getServerResult(ApiCall("submitCarQuestion").addParameter("text", "Какое масло лучше?").payload()).blockingFirst()
        // Index 0 relies on the new question being the first of this guest's posts.
        val post = app.feedPostDataRepository.getMyPosts(1).result[0]
        app.feedPostDataRepository.likePost(post, true)

        val activity = Robolectric.buildActivity(LikersActivity::class.java,
            Intent(app, LikersActivity::class.java).putExtra("feedPost", post)).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        val recycler = activity.findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals(1, recycler.adapter!!.itemCount)
        recycler.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        recycler.layout(0, 0, 480, 800)
        val row = recycler.findViewHolderForAdapterPosition(0)!!.itemView
        // The nickname has the form user plus identifier, so identifier 42 would show "user42".
        assertEquals("user${user.identifier}", row.findViewById<TextView>(R.id.nickname).text.toString())
    }
}
