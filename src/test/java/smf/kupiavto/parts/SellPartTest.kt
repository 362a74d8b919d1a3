package smf.kupiavto.parts

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.TestBackend
import smf.kupiavto.data_store.PreferenceHelper
import smf.kupiavto.data_store.PreferenceHelper.set
import smf.kupiavto.fragment.PartsViewFragment
import smf.kupiavto.model.City
import smf.kupiavto.model.Generation
import smf.kupiavto.model.PartsCategory
import smf.kupiavto.mvp.base.CommonListType
import smf.kupiavto.mvp.parts.list.PartsViewActivity
import smf.kupiavto.mvp.sn.views.parts.SNPartsListActivity
import smf.kupiavto.mvp.sn.views.parts.create.SNCreatePartsActivity
import smf.kupiavto.mvp.sn.views.parts.create.SNCreatePartsModel

/** Issue 8 job 2: a part is sold through the wizard (create_parts) and is then found in the parts list and opened. */
@RunWith(RobolectricTestRunner::class)
class SellPartTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() = TestBackend.synchronousRx()
    }

    private val app = RuntimeEnvironment.getApplication() as AvtoVseApplication

    private fun answer(text: String) {
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        fun input(v: View): EditText? = v as? EditText ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { input(g.getChildAt(it)) } }
        input(dialog.window!!.decorView)!!.setText(text)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun aPartSoldThroughTheWizardIsFoundInThePartsListAndOpens() {
        // a registered user: signed in by SMS through the app's calls, with the profile loaded
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "sell-part-device")
        val repo = app.commonDataRepository
        repo.sendSMS("77015550808", "register", "sell-part-device", "")
        val signedIn = repo.checkSMS("77015550808", TestBackend.stub.lastCode("77015550808")!!, "register", "sell-part-device", "").result
        PreferenceHelper.defaultPrefs(app)["token"] = signedIn.objectX.token
        repo.reloadProfileData()

        val activity = Robolectric.buildActivity(SNCreatePartsActivity::class.java).setup().get()
        val model = activity.onGetModel() as SNCreatePartsModel
        model.parts.partsCategory = PartsCategory(identifier = 2, title = "Оптика")
        model.parts.title = "Фара левая Camry 70"
        model.parts.price = 45000
        model.parts.description = "Оригинал, без сколов"
        model.parts.carGenerations.add(Generation(identifier = 112, title = "Camry 2"))
        model.parts.city = City(identifier = 1, title = "Алматы")
        activity.findViewById<ViewPager>(R.id.pager).currentItem = model.currentPageSequence.size - 1
        activity.findViewById<View>(R.id.next_button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        answer("+77015550808")
        answer(TestBackend.stub.lastCode("77015550808")!!)

        // the parts list for that generation shows it, and a tap opens its page
        val list = Robolectric.buildActivity(SNPartsListActivity::class.java, Intent(app, SNPartsListActivity::class.java)
            .putExtra("generation", Generation(identifier = 112, title = "Camry 2"))).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val found = list.lists.single { it.type == CommonListType.PARTS && it.parts!!.title == "Фара левая Camry 70" }.parts!!
        assertEquals(45000, found.price)
        assertEquals(listOf(112), found.carGenerations.map { it.identifier })

        val rows = list.findViewById<RecyclerView>(R.id.recyclerViewFragmentPostList)
        rows.measure(0, 0); rows.layout(0, 0, 1080, 10000)
        val row = rows.findViewHolderForAdapterPosition(list.lists.indexOfFirst { it.parts?.code == found.code })!!
        row.itemView.performClick()
        val opened = shadowOf(list).nextStartedActivity
        assertEquals(PartsViewActivity::class.java.name, opened.component!!.className)
        val view = Robolectric.buildActivity(PartsViewActivity::class.java, opened).setup().get()
        val page = view.supportFragmentManager.fragments.filterIsInstance<PartsViewFragment>().single()
        assertEquals("Фара левая Camry 70", page.requireView().findViewById<TextView>(R.id.titleSklad).text.toString())
    }
}
