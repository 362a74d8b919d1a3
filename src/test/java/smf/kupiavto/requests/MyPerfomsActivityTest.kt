/*
 * Covers the owner's side of performer requests. One test sends a parts request through
 * CreatePerformActivity and the wizard, finds it in MyPerfomsActivity, opens it in PerformActivity
 * and finishes it with no responses. The other creates a request through the api and adds a
 * performer response on the backend. It then reports that response and picks it, after which the
 * reloaded list shows the request closed. myRequests idles the main looper and lays out the list
 * so the rows exist as child views.
 */
package smf.kupiavto.requests

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog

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
import org.robolectric.shadows.ShadowToast

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.TestBackend
import smf.kupiavto.activity.CreatePerformActivity
import smf.kupiavto.activity.MyPerfomsActivity
import smf.kupiavto.activity.views.PerformActivity
import smf.kupiavto.mvp.requests.wizard.CreateRequestActivity

@RunWith(RobolectricTestRunner::class)
class MyPerfomsActivityTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() = TestBackend.synchronousRx()
    }

    /**
     * Idles first so what the screen posted has run. It then measures with unspecified specs and
     * lays out at 1000x2000 so the rows exist as children, since getChildAt only indexes what is
     * laid out.
     */
    private fun myRequests(activity: MyPerfomsActivity): RecyclerView {
        shadowOf(Looper.getMainLooper()).idle()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerViewMyPerformList)
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        return list
    }

    @Test
    fun aRequestFromTheWizardIsListedOpenedAndFinished() {
        val app = RuntimeEnvironment.getApplication() as AvtoVseApplication
        TestBackend.signInAsGuest(app, "request-owner")
        TestBackend.online(app)
        // a part is asked for: CreatePerformActivity hands over to the request wizard, which sends the request
        val ask = Intent(app, CreatePerformActivity::class.java).putExtra("type", "parts")
        // CreatePerformActivity forwards during setup, so the wizard intent is recorded without
        // any tap.
        val start = Robolectric.buildActivity(CreatePerformActivity::class.java, ask).setup().get()
        val wizardIntent = shadowOf(start).nextStartedActivity
        assertEquals(CreateRequestActivity::class.java.name, wizardIntent.component!!.className)
        val wizard = Robolectric.buildActivity(CreateRequestActivity::class.java, wizardIntent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // submitPerformerRequest is called directly on the wizard, skipping its steps. The looper
        // is idled so the send completes before the list is opened.
        wizard.submitPerformerRequest()
        shadowOf(Looper.getMainLooper()).idle()

        val activity = Robolectric.buildActivity(MyPerfomsActivity::class.java).setup().get()
        val list = myRequests(activity)
        // The one row is the request just sent.
        assertEquals(1, list.adapter!!.itemCount)
        list.getChildAt(0).performClick()
        val open = shadowOf(activity).nextStartedActivity
        assertEquals(PerformActivity::class.java.name, open.component!!.className)

        val perform = Robolectric.buildActivity(PerformActivity::class.java, open).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // A new request has no responses, so the no-responses text is visible.
        assertEquals(View.VISIBLE, perform.findViewById<View>(R.id.textViewPerformNoResponses).visibility)
        perform.findViewById<View>(R.id.buttonPerformFinish).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Finishing ends the screen with RESULT_DELETED and a result extra of true, which is what
        // its caller receives.
        assertEquals(PerformActivity.RESULT_DELETED, shadowOf(perform).resultCode)
        assertTrue(shadowOf(perform).resultIntent.getBooleanExtra("result", false))
    }

    @Test
    fun aPerformersResponseReachesTheOwnerWhoFinishesTheRequestWithIt() {
        val app = RuntimeEnvironment.getApplication() as AvtoVseApplication
        TestBackend.signInAsGuest(app, "request-answered")
        TestBackend.online(app)
        // The request is created with a JSON command sent through the api, bypassing the screens,
        // and blockingFirst waits for it.
        AvtoVseApplication.api.submitPerformerRequest(JSONObject().put("command", "create_simple_request").put("params",
            JSONObject().put("type", "parts").put("description", "Фара Camry, левая")).toString()).blockingFirst()
        // single() throws unless exactly one request is listed, so this account must own no other
        // request. The code it returns is the key respond uses.
        val code = AvtoVseApplication.api.getPerformData(JSONObject().put("command", "myPerformerRequests").put("params",
            JSONObject().put("type", "parts")).toString()).blockingFirst().objectX.single().code
        // A response from co2, with a message and the number 45000, is put on the backend for that
        // request.
        TestBackend.stub.respond(code, "co2", "Есть в наличии, оригинал", 45000)

        val mine = Robolectric.buildActivity(MyPerfomsActivity::class.java).setup().get()
        myRequests(mine).getChildAt(0).performClick()
        val perform = Robolectric.buildActivity(PerformActivity::class.java, shadowOf(mine).nextStartedActivity).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val responses = perform.findViewById<RecyclerView>(R.id.recyclerViewPerformResponses)
        responses.measure(0, 0); responses.layout(0, 0, 1000, 2000)
        val response = responses.getChildAt(0)
        // The first response's title and message are compared as exact text.
        assertEquals("Запчасти 24", response.findViewById<TextView>(R.id.title).text.toString())
        assertEquals("Есть в наличии, оригинал", response.findViewById<TextView>(R.id.message).text.toString())

        // a complaint about the response (reportPerformerResponse) is thanked for
        response.findViewById<View>(R.id.report).performClick()
        // The dialog is looked up twice, so nothing may open another dialog between the two
        // lookups.
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.messager).setText("Цена не та")
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.send).performClick()
        assertEquals(app.getString(R.string.report_good), ShadowToast.getTextOfLatestToast())

        // the owner picks this response: request_finishRequest, and «Мои заявки» show the request closed
        response.findViewById<View>(R.id.selectCompany).performClick()
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(DialogAction.POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // After the pick, PerformActivity starts MyPerfomsActivity. The list built from that
        // intent shows the request's status as the closed string.
        val back = shadowOf(perform).nextStartedActivity
        assertEquals(MyPerfomsActivity::class.java.name, back.component!!.className)
        val reloaded = myRequests(Robolectric.buildActivity(MyPerfomsActivity::class.java, back).setup().get())
        assertEquals(app.getString(R.string.closed), reloaded.getChildAt(0).findViewById<TextView>(R.id.statusText).text.toString())
    }
}
