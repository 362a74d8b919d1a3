/*
 * Robolectric tests of auction and promotion flows. They cover a price offer on a post, putting a
 * sale post to auction from the sell-faster screen, the same flow across a recreation of the
 * wizard, and colouring a post. Each test signs in as a guest with its own fingerprint and creates
 * its post directly through api.submitResponse. It then drives the screens and checks that the
 * flow ends at BalanceFillActivity, or that the server holds the new bid.
 */
package smf.kupiavto.cars

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.EditText

import androidx.fragment.app.FragmentActivity

import org.json.JSONArray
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.TestBackend
import smf.kupiavto.model.Invoice
import smf.kupiavto.mvp.dialogs.BottomAuctionPriceOfferDialogFragment
import smf.kupiavto.mvp.payments.BalanceFillActivity
import smf.kupiavto.mvp.post.postToAuction.PostToAuctionActivity
import smf.kupiavto.mvp.vinCheck.PostVinCheckActivity

@RunWith(RobolectricTestRunner::class)
class AuctionTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() = TestBackend.synchronousRx()
    }

    /**
     * Builds the JSON text {"command": name, "params": params} that the api calls take as their
     * single argument.
     */
    private fun command(name: String, params: JSONObject) = JSONObject().put("command", name).put("params", params).toString()

    @Test
    fun anOfferBelowTheCurrentBidIsRefusedAndAHigherOneBecomesTheBid() {
        val app = RuntimeEnvironment.getApplication() as AvtoVseApplication
        TestBackend.signInAsGuest(app, "auction-offer")
        // A submitPost with price 3000000 gives the post whose price the dialog starts from.
        val post = AvtoVseApplication.api.submitResponse(command("submitPost", JSONObject().put("price", 3000000).put("city_id", 1)))
            .blockingFirst().post

        // A bare FragmentActivity hosts the dialog; idling after show lets the fragment
        // transaction commit, so requireView works.
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val dialog = BottomAuctionPriceOfferDialogFragment()
        dialog.arguments = Bundle().apply { putSerializable("postItem", post) }
        dialog.show(host.supportFragmentManager, "Auction price offer")
        shadowOf(Looper.getMainLooper()).idle()
        val price = dialog.requireView().findViewById<EditText>(R.id.editTextAuctionOfferPrice)
        assertEquals("3000000", price.text.toString())

        price.setText("2900000")
        dialog.requireView().findViewById<View>(R.id.buttonAuctionOffer).performClick()
        // 2900000 is below 3000000, so the click only sets error_price on the field.
        assertEquals(app.getString(R.string.error_price), price.error)

        price.setText("3200000")
        // 3200000 is above the current value, and after idling, the user's post list must show it
        // as that post's maxResponse.
        dialog.requireView().findViewById<View>(R.id.buttonAuctionOffer).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val mine = AvtoVseApplication.api.getLastPostData2(command("post_list", JSONObject().put("my", true))).blockingFirst()
        assertEquals(3200000, mine.posts!!.single { it!!.code == post!!.code }!!.maxResponse)
    }

    /** A sale post of the user signed in as [fingerprint], put to auction from "sell faster": the wizard it opens. */
    private fun auctionWizard(fingerprint: String): ActivityController<PostToAuctionActivity> {
        val app = RuntimeEnvironment.getApplication() as AvtoVseApplication
        TestBackend.signInAsGuest(app, fingerprint)
        // The sale post is submitted with price 5000000 and city_id 1, and the returned post must
        // be non-null.
        val post = AvtoVseApplication.api.submitResponse(command("submitSellPost", JSONObject().put("price", 5000000).put("city_id", 1)))
            .blockingFirst().post!!

        val sellFaster = Robolectric.buildActivity(PostVinCheckActivity::class.java, Intent(app, PostVinCheckActivity::class.java)
            .putExtra("post", post).putExtra("post_code", post.code)).setup().get()
        // promoAuction on PostVinCheckActivity must start PostToAuctionActivity, whose intent is
        // read from the application's shadow.
        sellFaster.findViewById<View>(R.id.promoAuction).performClick()
        val toAuction = shadowOf(app).nextStartedActivity
        assertEquals(PostToAuctionActivity::class.java.name, toAuction.component!!.className)
        // The set-up controller is returned rather than the activity, so a caller can recreate it.
        return Robolectric.buildActivity(PostToAuctionActivity::class.java, toAuction).setup()
    }

    /**
     * Each press of next is followed by idling the main looper, so the page change and any server
     * result are handled before the next press.
     */
    private fun next(wizard: PostToAuctionActivity, times: Int) = repeat(times) {
        wizard.findViewById<View>(R.id.next_button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun aSalePostPutToAuctionFromSellFasterGoesToPaymentUnpaid() {
        // Three presses from the first page reach payment, and BalanceFillActivity is the next
        // activity started.
        next(auctionWizard("auction-put").get(), 3)
        val payment = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(BalanceFillActivity::class.java.name, payment.component!!.className)
    }

    /** The auction wizard made again by the system (a turn of the screen) on its price page goes on to payment the same. */
    @Test
    fun theAuctionWizardMadeAgainGoesOnToPayment() {
        // One press, then a recreation, then two more presses: the same three presses as the plain
        // flow, split by the recreation.
        val controller = auctionWizard("auction-restored")
        next(controller.get(), 1)
        // recreate destroys the activity and builds a new one from its saved state; get returns
        // the new instance, which the remaining presses use.
        val wizard = controller.recreate().get()
        shadowOf(Looper.getMainLooper()).idle()
        next(wizard, 2)
        assertEquals(BalanceFillActivity::class.java.name, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.component!!.className)
    }

    /** A post coloured from "sell faster" goes to payment, unpaid. */
    @Test
    fun aPostColouredFromSellFasterGoesToPaymentUnpaid() {
        val app = RuntimeEnvironment.getApplication() as AvtoVseApplication
        TestBackend.signInAsGuest(app, "colour-post")
        TestBackend.online(app)
        val post = AvtoVseApplication.api.submitResponse(command("submitSellPost", JSONObject().put("price", 5000000)
            .put("images", JSONArray().put("colour-photo")))).blockingFirst().post!!

        val sellFaster = Robolectric.buildActivity(PostVinCheckActivity::class.java, Intent(app, PostVinCheckActivity::class.java)
            .putExtra("post", post).putExtra("post_code", post.code)).setup().get()
        sellFaster.findViewById<View>(R.id.promoColor).performClick()
        // The choose button is pressed on the latest dialog twice, with the looper idled after
        // each press, so the second press reaches whichever dialog the first one left showing.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.buttonChooseProdvijenie).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.buttonChooseProdvijenie).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val payment = shadowOf(app).nextStartedActivity
        assertEquals(BalanceFillActivity::class.java.name, payment.component!!.className)
        // The invoice passed to payment must have a positive price.
        assertTrue((payment.getSerializableExtra("invoice") as Invoice).price > 0)
    }
}
