/*
 * Submits one post tagged with the collection code "dc-cars" through a raw submitPost JSON
 * command. It then opens PostDataCollectionListActivity for the same collection with a type of
 * "posts". Clicking the first laid-out row must start PostViewActivity with the submitted post as
 * its POST_LIST extra, which ties the list screen, its row click and the post page together.
 */
package smf.kupiavto.cars

import android.content.Intent
import android.os.Looper
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import org.json.JSONObject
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
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.activity.views.PostViewActivity
import smf.kupiavto.model.Post
import smf.kupiavto.mvp.post.post_data_collection.PostDataCollectionListActivity

/** A collection of posts (opened from a notification by its code) lists its posts; a post opens its page. */
@RunWith(RobolectricTestRunner::class)
class PostDataCollectionListTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() = TestBackend.synchronousRx()
    }

    @Test
    fun aCollectionListsItsPostAndOpensItsPage() {
        val app = RuntimeEnvironment.getApplication() as AvtoVseApplication
        TestBackend.signInAsGuest(app, "fp-data-collection")
        // The dataCollection_code puts the post into the collection; the same "dc-cars" is passed
        // as the screen's extra below.
        val params = JSONObject().put("price", 2500000).put("city_id", 1).put("dataCollection_code", "dc-cars")
        // The command travels as a hand-built JSON string of the form
        // {"command":"submitPost","params":{...}}, and the created post's code is kept.
        val code = AvtoVseApplication.api.submitResponse(JSONObject().put("command", "submitPost").put("params", params).toString())
            .blockingFirst().post!!.code

        val activity = Robolectric.buildActivity(PostDataCollectionListActivity::class.java, Intent(app, PostDataCollectionListActivity::class.java)
            .putExtra("dataCollectionType", "posts").putExtra("dataCollectionCode", "dc-cars")).setup().get()
        // Idling runs the list's load before it is laid out.
        shadowOf(Looper.getMainLooper()).idle()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerViewPostDataCollectionList)
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 4000)

        // the newest post first (the list then repeats itself as it scrolls on)
        list.getChildAt(0).performClick()
        // The started page is read from the application's shadow, which is where the test expects
        // this start to be recorded.
        val page = shadowOf(app).nextStartedActivity
        assertEquals(PostViewActivity::class.java.name, page.component!!.className)
        assertEquals(code, (page.getSerializableExtra(BaseActivity.POST_LIST) as Post).code)
    }
}
