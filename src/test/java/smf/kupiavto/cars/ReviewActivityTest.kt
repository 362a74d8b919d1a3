/*
 * Posts one five-star review to each of two company profiles through the API as a guest. It then
 * opens the review screen for the first company, passing its code in the "code" extra. The test
 * checks that the review list holds exactly one item, so a review left on the other profile must
 * not appear.
 */
package smf.kupiavto.cars

import android.content.Intent
import android.os.Looper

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
import smf.kupiavto.activity.ReviewActivity
import smf.kupiavto.mvp.sn.common.ApiCall

/** A company's reviews page lists the reviews left on its profile, and only those. */
@RunWith(RobolectricTestRunner::class)
class ReviewActivityTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() = TestBackend.synchronousRx()
    }

    @Test
    fun theCompanysReviewsAreListed() {
        val app = RuntimeEnvironment.getApplication() as AvtoVseApplication
        TestBackend.signInAsGuest(app, "fp-reviews")
        // Each company gets an identical review, so the single item expected below can only come
        // from filtering by the "code" extra.
        for (company in listOf("comp-a", "comp-b"))
            AvtoVseApplication.api.getServerResult(ApiCall("sn_submitProfileReview").addParameter("profile_code", company)
                .addParameter("text", "Отличный сервис").addParameter("rating", 5).payload()).blockingFirst()

        val activity = Robolectric.buildActivity(ReviewActivity::class.java,
            Intent(app, ReviewActivity::class.java).putExtra("code", "comp-a")).setup().get()
        // Runs the work queued on the main looper so the review list has been filled before its
        // adapter is counted.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, activity.findViewById<RecyclerView>(R.id.recyclerViewReviews).adapter!!.itemCount)
    }
}
