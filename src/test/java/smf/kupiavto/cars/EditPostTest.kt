/*
 * Creates a sale post through the API and loads it back from the repository. It hands the post to
 * EditPostPresenter together with a price text and a new description. Then it opens
 * PostViewActivity for the same code and checks that the description is the edited one.
 */
package smf.kupiavto.cars

import android.content.Intent
import android.os.Looper
import android.widget.TextView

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
import smf.kupiavto.mvp.post.edit.EditPostContract
import smf.kupiavto.mvp.post.edit.EditPostPresenter
import smf.kupiavto.mvp.sn.common.ApiCall

/** Editing a sale post through EditPostPresenter (editSellPost): its page then shows the new description. */
@RunWith(RobolectricTestRunner::class)
class EditPostTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() = TestBackend.synchronousRx()
    }

    @Test
    fun anEditedPostShowsItsNewDescription() {
        val app = RuntimeEnvironment.getApplication() as AvtoVseApplication
        TestBackend.signInAsGuest(app, "fp-edit-post")
        // Type 3 with a first description; the returned post's code identifies it in every later
        // step.
        val code = AvtoVseApplication.api.getServerResult(ApiCall("submitSellPost").addParameter("type", 3)
            .addParameter("description", "Первый владелец").payload()).blockingFirst().post!!.code
        val post = app.postDataRepository.getPost(code).result

        var done = false
        val presenter = EditPostPresenter()
        // The view stub records success in done and turns any onError into a failed test carrying
        // the message.
        presenter.attachView(object : EditPostContract.EditPostView {
            override fun onSuccess() { done = true }
            override fun onLoading(isDone: Boolean) {}
            override fun onError(message: String) { throw AssertionError(message) }
        })
        presenter.addPost(post, 3, "4 500 000", "Второй владелец, не бит", true, false, false)
        // done is checked right after addPost returns, so the success callback must arrive within
        // that call.
        assertTrue(done)

        val activity = Robolectric.buildActivity(PostViewActivity::class.java,
            Intent(app, PostViewActivity::class.java).putExtra("notification", true).putExtra("code", code)).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Второй владелец, не бит", activity.findViewById<TextView>(R.id.textViewPostViewDescription).text.toString())
    }
}
