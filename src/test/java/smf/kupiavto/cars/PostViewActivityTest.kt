package smf.kupiavto.cars

import android.content.Intent
import android.os.Looper
import android.widget.TextView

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

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.TestBackend
import smf.kupiavto.activity.views.PostViewActivity
import smf.kupiavto.mvp.sn.common.ApiCall

/** Job 3: a post opened by its code shows its price, and the favourite button adds it to the user's favourites. */
@RunWith(RobolectricTestRunner::class)
class PostViewActivityTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() = TestBackend.synchronousRx()
    }

    @Test
    fun aPostOpenedByItsCodeShowsItsPriceAndIsAddedToFavourites() {
        val app = RuntimeEnvironment.getApplication() as AvtoVseApplication
        TestBackend.signInAsGuest(app, "fp-post-view")
        val code = AvtoVseApplication.api.getServerResult(ApiCall("submitSellPost").addParameter("type", 3)
            .addParameter("priceStr", "5 000 000 ₸").payload()).blockingFirst().post!!.code

        val activity = Robolectric.buildActivity(PostViewActivity::class.java,
            Intent(app, PostViewActivity::class.java).putExtra("notification", true).putExtra("code", code)).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("5 000 000 ₸", activity.findViewById<TextView>(R.id.textViewPostViewPrice).text.toString())

        activity.findViewById<FloatingActionButton>(R.id.fab_addFavorite).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val favorites = AvtoVseApplication.api.getFavourData(ApiCall("myFavorites").payload()).blockingFirst().favorite
        assertTrue(favorites.any { it.post.code == code })
    }
}
