/*
 * Submits a car review through CreateCarReviewWizardActivity, with the FeedPost passed as the
 * "feedPost" extra. It then looks for the review's text on the first page of review posts returned
 * by the repository.
 */
package smf.kupiavto.carReview

import android.content.Intent
import android.os.Looper

import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.TestBackend
import smf.kupiavto.mvp.sn.models.CarReview
import smf.kupiavto.mvp.sn.models.FeedPost
import smf.kupiavto.mvp.sn.views.carReview.createCarReview.wizard.CreateCarReviewWizardActivity
import smf.kupiavto.mvp.sn.views.home.videoPlay.CarQuestionFilterDto

@RunWith(RobolectricTestRunner::class)
class CreateCarReviewWizardActivityTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() = TestBackend.synchronousRx()
    }

    @Test
    fun aSubmittedReviewIsListedWithTheReviews() {
        val app = RuntimeEnvironment.getApplication() as AvtoVseApplication
        TestBackend.signInAsGuest(app, "fp-review-wizard")
        // The post carries its own text and a CarReview with one plus and a road rating of 5.
        val review = FeedPost(text = "Хорошая машина", carReview = CarReview().apply { plusText = "Экономичная"; ratingRoad = 5f })

        val wizard = Robolectric.buildActivity(CreateCarReviewWizardActivity::class.java,
            Intent(app, CreateCarReviewWizardActivity::class.java).putExtra("feedPost", review)).setup().get()
        // prepareSubmit is called directly, and the looper is drained so the submission finishes
        // before the repository is read.
        wizard.prepareSubmit()
        shadowOf(Looper.getMainLooper()).idle()

        // An empty filter and page 1; the call returns a result whose feedPosts are searched.
        val reviews = app.feedPostDataRepository.getReviewPosts(CarQuestionFilterDto(), 1).result.feedPosts
        assertTrue(reviews.any { it.text == "Хорошая машина" })  // other tests of the run add their reviews too
    }
}
