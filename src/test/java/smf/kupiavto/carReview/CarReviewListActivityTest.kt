/*
 * Checks that car reviews and car questions land in separate lists. A review is submitted straight
 * through the API and a question through its wizard. Then each list activity is built and the
 * questionText of every row is read. Because the backend is shared across the run, the assertions
 * ask only for the presence of one text and the absence of the other, never for exact lists.
 */
package smf.kupiavto.carReview

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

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
import smf.kupiavto.mvp.sn.common.ApiCall
import smf.kupiavto.mvp.sn.views.carQuestion.createCarQuestion.CreateCarQuestionWizardActivity
import smf.kupiavto.mvp.sn.views.carQuestion.list.CarQuestionListActivity
import smf.kupiavto.mvp.sn.views.carReview.list.CarReviewListActivity

@RunWith(RobolectricTestRunner::class)
class CarReviewListActivityTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() = TestBackend.synchronousRx()
    }

    /**
     * Lays the list out at 480×1600 so that the RecyclerView binds rows; without a layout,
     * findViewHolderForAdapterPosition returns null. Every item must get a holder inside that
     * height, or the !! fails.
     */
    private fun RecyclerView.texts(): List<String> {
        measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY))
        layout(0, 0, 480, 1600)
        return (0 until adapter!!.itemCount).map { findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.questionText).text.toString() }
    }

    @Test
    fun reviewsAndQuestionsAreListedApart() {
        val app = RuntimeEnvironment.getApplication() as AvtoVseApplication
        TestBackend.signInAsGuest(app, "fp-car-reviews")
        // blockingFirst waits for the server's answer, so the review exists before the list is
        // loaded.
        AvtoVseApplication.api.getServerResult(ApiCall("submitCarReview").addParameter("text", "Надёжная машина").payload()).blockingFirst()
        // the question is asked through its wizard (submitCarQuestion)
        Robolectric.buildActivity(CreateCarQuestionWizardActivity::class.java, Intent(app, CreateCarQuestionWizardActivity::class.java)
            .putExtra("questionText", "Какое масло лучше?")).setup().get().prepareSubmit()

        val reviews = Robolectric.buildActivity(CarReviewListActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val reviewTexts = reviews.findViewById<RecyclerView>(R.id.recyclerView).texts()
        assertTrue("Надёжная машина" in reviewTexts && "Какое масло лучше?" !in reviewTexts)

        val questions = Robolectric.buildActivity(CarQuestionListActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // other tests of the run add their questions to the same backend
        val questionTexts = questions.findViewById<RecyclerView>(R.id.recyclerView).texts()
        assertTrue("Какое масло лучше?" in questionTexts && "Надёжная машина" !in questionTexts)
    }
}
