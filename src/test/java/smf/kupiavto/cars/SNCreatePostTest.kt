/*
 * Drives the sale, exchange and buy post wizards and the My ads screen under Robolectric, then
 * reads back what was stored through the post_list command with my=true. Tests either fill the
 * pager page by page as a user would (fillPages) or set fields on the wizard model directly. In
 * both cases they jump to the last page and press next (publish). The sale and exchange tests then
 * answer a phone dialog and an SMS code dialog, using the code read from TestBackend.stub, and
 * accept a final dialog. Every UI step is followed by draining the main looper, so that posted
 * work and activity results land before the next read.
 */
package smf.kupiavto.cars

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.EditText

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

import com.fxn.pix.Pix

import java.io.File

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
import smf.kupiavto.mvp.sn.views.posts.create.pages.pickColorExtra.PostCarColorExtraFragment
import smf.kupiavto.mvp.sn.views.posts.create.pages.postCarStateInfo.PostCarStateInfoFragment
import smf.kupiavto.mvp.sn.views.posts.create.pages.postDescription.PostDescriptionFragment
import smf.kupiavto.mvp.sn.views.posts.create.pages.postExchange.PostExchangeFragment
import smf.kupiavto.mvp.sn.views.posts.create.pages.postPhotos.PostPhotosFragment
import smf.kupiavto.mvp.sn.views.posts.create.pages.postPrice.PostPriceFragment
import smf.kupiavto.mvp.vinCheck.PostVinCheckActivity

/** Exchange and buy posts are published from their forms and then listed in My ads. */
@RunWith(RobolectricTestRunner::class)
class SNCreatePostTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() = TestBackend.synchronousRx()
    }

    private val app = RuntimeEnvironment.getApplication() as AvtoVseApplication

    /**
     * Asks the server directly, not through the UI, for the signed-in user's posts; the !! on the
     * list and on each item makes a missing list or a null entry fail at once.
     */
    private fun myPosts() = AvtoVseApplication.api.getLastPostData2(JSONObject().put("command", "post_list")
        .put("params", JSONObject().put("my", true)).toString()).blockingFirst().posts!!.map { it!! }

    /** The types of the rows My ads shows. */
    private fun myAds(): List<Int> {
        // TestBackend.online is called before the screen is built. Rows are read from laid-out
        // children, so only rows that fit in 480x4000 are counted, in screen order, which is why
        // callers look at first().
        TestBackend.online(app)
        val list = Robolectric.buildActivity(MyAds::class.java).setup().get().findViewById<RecyclerView>(R.id.recyclerViewMyPostList)
        shadowOf(Looper.getMainLooper()).idle()
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 4000)
        return (0 until list.childCount).map { list.getChildViewHolder(list.getChildAt(it)).itemViewType }
    }

    /**
     * Sets the last page directly without visiting the pages between, so whatever the model holds
     * at that moment is what the next button publishes.
     */
    private fun publish(activity: Activity, pages: Int) {
        activity.findViewById<ViewPager>(R.id.pager).currentItem = pages - 1
        activity.findViewById<View>(R.id.next_button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Finds the first EditText of the latest dialog by a depth-first search of its view tree,
     * types into it and presses the positive button. The !! fails the test if the dialog has no
     * input. Idling lets the following dialog, if any, show before the next call.
     */
    private fun answer(text: String) {
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        fun input(v: View): EditText? = v as? EditText ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { input(g.getChildAt(it)) } }
        input(dialog.window!!.decorView)!!.setText(text)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * A RecyclerView has no children until it is measured and laid out, so this fixes it at an
     * exact 480x4000 first; apply hands back the same list.
     */
    private fun laidOut(list: RecyclerView) = list.apply {
        measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 480, 4000)
    }

    /**
     * Types into the first EditText found depth-first in the page's recyclerViewAll, after laying
     * the list out so its rows exist.
     */
    private fun type(page: View, text: String) {
        fun input(v: View): EditText? = v as? EditText ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { input(g.getChildAt(it)) } }
        input(laidOut(page.findViewById(R.id.recyclerViewAll)))!!.setText(text)
    }

    /** The fragment of the wizard's page [at]. */
    private fun pageAt(activity: FragmentActivity, model: SNCreatePostModel, at: Int): Fragment {
        // A page fragment is recognised by any argument equal to the key of the page at that
        // position; single fails if no fragment or more than one carries the key.
        val key = model.currentPageSequence[at].key
        return activity.supportFragmentManager.fragments.single { f -> f.arguments?.let { a -> a.keySet().any { a.get(it) == key } } == true }
    }

    /** Fills each page of the sale wizard as a user would: the first item of each list (and of each features list), typed mileage, price and text, a photo. */
    private fun fillPages(activity: FragmentActivity, model: SNCreatePostModel) {
        val pager = activity.findViewById<ViewPager>(R.id.pager)
        // Stops before the last page, which is left for publish; each pass must move the pager
        // forward, or the assertion at its end fails.
        while (pager.currentItem < model.currentPageSequence.size - 1) {
            idle()
            val at = pager.currentItem
            val page = pageAt(activity, model, at)
            // Colour-extra and exchange pages take no input, text pages get typed values, and the
            // photo page gets two picks. Any other page gets its first list row clicked, which
            // must make a choice.
            when (page) {
                is PostCarColorExtraFragment, is PostExchangeFragment -> {}
                is PostCarStateInfoFragment -> type(page.requireView(), "85000")
                is PostPriceFragment -> type(page.requireView(), "7300000")
                is PostDescriptionFragment -> type(page.requireView(), "Семейный седан, сервисная книжка")
                // an empty photo is refused by the upload and dropped; the page goes on with the one that uploads
                is PostPhotosFragment -> for (photo in listOf(File.createTempFile("sn-sale-empty", ".jpg"), File.createTempFile("sn-sale", ".jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) })) {
                    // The add-image tile starts an activity for result, and the test answers that
                    // exact intent with the photo path under Pix.IMAGE_RESULTS, as the picker
                    // would.
                    laidOut(page.requireView().findViewById(R.id.recyclerViewPhotoCarDetails)).findViewById<View>(R.id.layoutAddCarImage).performClick()
                    shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK,
                        Intent().putStringArrayListExtra(Pix.IMAGE_RESULTS, arrayListOf(photo.path)))
                }
                else -> (laidOut(page.requireView().findViewById(R.id.recyclerViewAll)).getChildAt(0) ?: error("nothing to pick on ${page.javaClass.simpleName}")).performClick()
            }
            idle()
            // A pick may move the pager by itself, so next is pressed only when it did not; this
            // keeps a page from being skipped.
            if (pager.currentItem == at) activity.findViewById<View>(R.id.next_button).performClick()
            idle()
            assertTrue("stuck on ${page.javaClass.simpleName}", pager.currentItem > at)
        }
    }

    @Test
    fun aSalePostFilledPageByPageIsPublishedWithWhatWasTyped() {
        TestBackend.signInAsGuest(app, "sn-sale")
        // CAMERA is granted before the photo page is reached.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "sn-sale-device")
        // Type 3 with carType AUTOMOBILE opens the sale wizard; the exchange test passes 2.
        val intent = Intent(app, SNCreatePostActivity::class.java).putExtra("type", 3).putExtra("carType", "AUTOMOBILE")
        val activity = Robolectric.buildActivity(SNCreatePostActivity::class.java, intent).setup().get()
        val model = activity.onGetModel() as SNCreatePostModel
        fillPages(activity, model)

        // After fillPages the pager is on its last page; publish sets it there again and presses
        // next, which opens the phone dialog.
        publish(activity, model.currentPageSequence.size)
        answer("+77011234568")
        // The code is the last one the stub issued for the number without its plus sign, typed
        // into the second dialog.
        answer(TestBackend.stub.lastCode("77011234568")!!)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()

        // The post is found by the text typed on the description page, and single also proves it
        // was stored once.
        val post = myPosts().single { it.descr == "Семейный седан, сервисная книжка" }
        assertEquals(3, post.type)
        assertEquals(7300000, post.price)
        assertEquals(85000, post.car.mileage)
        // The year is compared with the model's value rather than a literal, since it came from
        // whichever year the page listed first.
        assertEquals(model.post.car.year, post.car.year)
        assertTrue(post.car.year > 0 && post.car.generation.identifier > 0 && post.car.color.identifier > 0 && post.car.carFeatures.isNotEmpty())
        assertEquals(model.post.city.identifier, post.city.identifier)
        // Two photos were picked, but the empty one is dropped, leaving one image.
        assertEquals(1, post.images.size)
    }

    /** The sale wizard made again by the system (a turn of the screen) lists the choices of its restored page. */
    @Test
    fun theSaleWizardMadeAgainListsTheChoicesOfItsRestoredPage() {
        TestBackend.signInAsGuest(app, "sn-sale-restored")
        val intent = Intent(app, SNCreatePostActivity::class.java).putExtra("type", 3).putExtra("carType", "AUTOMOBILE")
        // recreate destroys and rebuilds the activity after setup, as the system does on a
        // configuration change. The check is that the restored page's list has at least one row.
        val activity = Robolectric.buildActivity(SNCreatePostActivity::class.java, intent).setup().recreate().get()
        idle()
        val page = pageAt(activity, activity.onGetModel() as SNCreatePostModel, activity.findViewById<ViewPager>(R.id.pager).currentItem)
        assertTrue(page.javaClass.simpleName, laidOut(page.requireView().findViewById(R.id.recyclerViewAll)).childCount > 0)
    }

    @Test
    fun anExchangeIsPublishedAfterThePhoneIsConfirmedAndLeadsToSellingFaster() {
        TestBackend.signInAsGuest(app, "sn-exchange")
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "sn-exchange-device")
        val intent = Intent(app, SNCreatePostActivity::class.java).putExtra("type", 2).putExtra("carType", "AUTOMOBILE")
        val activity = Robolectric.buildActivity(SNCreatePostActivity::class.java, intent).setup().get()
        val model = activity.onGetModel() as SNCreatePostModel
        // This test skips the pages and sets the city, the text and wanted generation 112 on the
        // model, which publish then sends as they are.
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
        // After publishing, the next activity started on the application is the VIN check, and it
        // carries the new post's code under post_code.
        val next = shadowOf(app).nextStartedActivity
        assertEquals(PostVinCheckActivity::class.java.name, next.component!!.className)
        assertEquals(post.code, next.getStringExtra("post_code"))
        // The first row of My ads has the exchange post's type, 2.
        assertEquals(2, myAds().first())
    }

    @Test
    fun aBuyPostNamesTheWantedGenerations() {
        TestBackend.signInAsGuest(app, "sn-buy")
        // The buy wizard takes no intent extras, and no phone dialogs are answered here; publish
        // alone stores the post.
        val activity = Robolectric.buildActivity(SNCreateBuyPostActivity::class.java).setup().get()
        val model = activity.onGetModel() as SNCreateBuyPostModel
        model.post.city = City(identifier = 2, title = "Астана")
        model.post.price = 6000000
        model.exchangePost.generations.add(Generation(identifier = 111))

        publish(activity, model.currentPageSequence.size)

        // Found by type 1, which only the buy post has in this user's list.
        val post = myPosts().single { it.type == 1 }
        assertEquals(listOf(111), post.generations.map { it.identifier })
        assertEquals(6000000, post.price)
        assertEquals(1, myAds().first())
    }
}
