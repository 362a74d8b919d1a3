/*
 * Checks that a feed post with a photo, a place and tags is uploaded and listed among the user's
 * posts. A job scheduler shadow records each intent enqueued through it. A publish with empty text
 * is refused with a toast. The photo comes back as a faked picker result, the place and a tag are
 * picked in their dialogs, and publishing finishes the activity. The test then runs
 * FeedPostUploadService's onHandleWork by reflection on the last recorded intent and reads the
 * post back from the repository.
 */
package smf.kupiavto.social

import android.app.Activity
import android.app.AlertDialog
import android.app.job.JobInfo
import android.app.job.JobWorkItem
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.fxn.pix.Pix

import java.io.File

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowJobScheduler
import org.robolectric.shadows.ShadowToast

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.TestBackend
import smf.kupiavto.mvp.sn.views.createFeedPost.CreateFeedPostActivity
import smf.kupiavto.service.FeedPostUploadService

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [CreateFeedPostTest.KeepingJobScheduler::class])
class CreateFeedPostTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() = TestBackend.synchronousRx()
    }

    /** Robolectric's job scheduler drops the work JobIntentService enqueues; this one keeps its intents. */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    class KeepingJobScheduler : ShadowJobScheduler.ShadowJobSchedulerImpl() {
        @Implementation
        override fun enqueue(job: JobInfo, work: JobWorkItem): Int = super.enqueue(job, work).also { works.add(work.intent) }

        /**
         * The list lives in the companion, so it is shared across tests in the JVM and never
         * cleared. The test reads its last entry.
         */
        companion object { val works = ArrayList<Intent>() }
    }

    @Test
    fun aPostWithPhotoPlaceAndTagsIsUploadedAndListedAsMine() {
        val app = RuntimeEnvironment.getApplication() as AvtoVseApplication
        TestBackend.signInAsGuest(app, "fp-create-feed-post")
        val activity = Robolectric.buildActivity(CreateFeedPostActivity::class.java).setup().get()
        val publish = activity.findViewById<Button>(R.id.publishBtn)

        publish.performClick()
        assertEquals("Вы ещё не заполнили текст!", ShadowToast.getTextOfLatestToast())
        // The activity stays open because the empty text was refused.
        assertFalse(activity.isFinishing)

        val actions = activity.findViewById<LinearLayout>(R.id.actionsLayout)
        actions.getChildAt(0).performClick()  // photos and videos
        // The file is written, so the path handed back as the picker's result names a real file.
        val photo = File.createTempFile("fp-photo", ".jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        // receiveResult delivers RESULT_OK to the request the photo action started, with the file
        // path under Pix.IMAGE_RESULTS.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK,
            Intent().putStringArrayListExtra(Pix.IMAGE_RESULTS, arrayListOf(photo.path)))
        assertEquals(1, activity.findViewById<RecyclerView>(R.id.mediaRecyclerView).adapter!!.itemCount)  // the picked photo's tile
        actions.getChildAt(2).performClick()  // the place
        shadowOf(Looper.getMainLooper()).idle()
        // The first place in the dialog is picked, and its title is checked on 357.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)

        activity.findViewById<View>(R.id.tagsText).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val tags = ShadowAlertDialog.getLatestAlertDialog().findViewById<RecyclerView>(R.id.recyclerView)
        tags.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        tags.layout(0, 0, 480, 800)
        tags.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.addTagBtn).performClick()
        // One tag comes from the dialog and one from the text's hashtag. The dialog's "#тюнинг"
        // comes first and the text's "#дрифт" second, as asserted on 356.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()

        activity.findViewById<EditText>(R.id.postText).setText("Утренний выезд #дрифт с @garage_fp")
        publish.performClick()
        assertTrue(activity.isFinishing)

        val service = Robolectric.setupService(FeedPostUploadService::class.java)
        // onHandleWork is protected, so reflection with isAccessible is used. The call runs on the
        // test thread.
        FeedPostUploadService::class.java.getDeclaredMethod("onHandleWork", Intent::class.java).apply { isAccessible = true }
            .invoke(service, KeepingJobScheduler.works.last())
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Публикация успешно создана", ShadowToast.getTextOfLatestToast())

        val post = app.feedPostDataRepository.getMyPosts(1).result.first { it.text == "Утренний выезд #дрифт с @garage_fp" }
        assertEquals(listOf("#тюнинг", "#дрифт"), post.tags.map { it.title })
        assertEquals("Центральный парк", post.location.title)
        assertEquals(1, post.media.size)
        // A non-empty code on the media shows the upload gave the photo an identity.
        assertTrue(post.media[0].code.isNotEmpty())
    }
}
