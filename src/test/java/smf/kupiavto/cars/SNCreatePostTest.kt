package smf.kupiavto.cars

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.EditText

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.TestBackend
import smf.kupiavto.activity.MyAds
import smf.kupiavto.model.City
import smf.kupiavto.model.Generation
import smf.kupiavto.mvp.sn.views.posts.create.SNCreatePostActivity
import smf.kupiavto.mvp.sn.views.posts.create.SNCreatePostModel
import smf.kupiavto.mvp.sn.views.posts.create.buy.SNCreateBuyPostActivity
import smf.kupiavto.mvp.sn.views.posts.create.buy.SNCreateBuyPostModel
import smf.kupiavto.mvp.vinCheck.PostVinCheckActivity

/** Jobs 4 and 5: exchange and buy posts are published from their forms and then listed in My ads. */
@RunWith(RobolectricTestRunner::class)
class SNCreatePostTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() = TestBackend.synchronousRx()
    }

    private val app = RuntimeEnvironment.getApplication() as AvtoVseApplication

    private fun myPosts() = AvtoVseApplication.api.getLastPostData2(JSONObject().put("command", "post_list")
        .put("params", JSONObject().put("my", true)).toString()).blockingFirst().posts!!.map { it!! }

    /** The types of the rows My ads shows. */
    private fun myAds(): List<Int> {
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) })
        val list = Robolectric.buildActivity(MyAds::class.java).setup().get().findViewById<RecyclerView>(R.id.recyclerViewMyPostList)
        shadowOf(Looper.getMainLooper()).idle()
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 4000)
        return (0 until list.childCount).map { list.getChildViewHolder(list.getChildAt(it)).itemViewType }
    }

    private fun publish(activity: Activity, pages: Int) {
        activity.findViewById<ViewPager>(R.id.pager).currentItem = pages - 1
        activity.findViewById<View>(R.id.next_button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun answer(text: String) {
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        fun input(v: View): EditText? = v as? EditText ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { input(g.getChildAt(it)) } }
        input(dialog.window!!.decorView)!!.setText(text)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun anExchangeIsPublishedAfterThePhoneIsConfirmedAndLeadsToSellingFaster() {
        TestBackend.signInAsGuest(app, "sn-exchange")
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "sn-exchange-device")
        val intent = Intent(app, SNCreatePostActivity::class.java).putExtra("type", 2).putExtra("carType", "AUTOMOBILE")
        val activity = Robolectric.buildActivity(SNCreatePostActivity::class.java, intent).setup().get()
        val model = activity.onGetModel() as SNCreatePostModel
        model.post.city = City(identifier = 1, title = "Алматы")
        model.post.descr = "Меняю на кроссовер"
        model.exchangePost.generations.add(Generation(identifier = 112))

        publish(activity, model.currentPageSequence.size)
        answer("+77011234567")
        answer(TestBackend.stub.lastCode("77011234567")!!)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        val post = myPosts().single { it.descr == "Меняю на кроссовер" }
        assertEquals(2, post.type)
        assertEquals(listOf(112), post.generations.map { it.identifier })
        val next = shadowOf(app).nextStartedActivity
        assertEquals(PostVinCheckActivity::class.java.name, next.component!!.className)
        assertEquals(post.code, next.getStringExtra("post_code"))
        assertEquals(2, myAds().first())
    }

    @Test
    fun aBuyPostNamesTheWantedGenerations() {
        TestBackend.signInAsGuest(app, "sn-buy")
        val activity = Robolectric.buildActivity(SNCreateBuyPostActivity::class.java).setup().get()
        val model = activity.onGetModel() as SNCreateBuyPostModel
        model.post.city = City(identifier = 2, title = "Астана")
        model.post.price = 6000000
        model.exchangePost.generations.add(Generation(identifier = 111))

        publish(activity, model.currentPageSequence.size)

        val post = myPosts().single { it.type == 1 }
        assertEquals(listOf(111), post.generations.map { it.identifier })
        assertEquals(6000000, post.price)
        assertEquals(1, myAds().first())
    }
}
