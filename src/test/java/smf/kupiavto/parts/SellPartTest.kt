/*
 * Tests selling and editing car parts with Robolectric and the test backend set up once for the
 * class. The first test signs a user in by SMS, fills the SNCreatePartsActivity pages, confirms
 * the phone through two dialogs, and then finds and opens the new part in the list for its
 * generation. The second edits a part made through the API. The last two check a recreated
 * CreatePartsActivity and that a city picked for a part leaves the profile's city alone. The
 * helpers pick, next and answer each idle the main looper after clicking.
 */
package smf.kupiavto.parts

import android.app.Activity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.fxn.pix.Pix
import java.io.File
import smf.kupiavto.mvp.kasko_insurance.pages.carModel.CreatePartsMainFragment
import smf.kupiavto.mvp.kasko_insurance.pages.carModel.PickPartsGenerationFragment
import smf.kupiavto.mvp.sn.views.parts.create.pages.partsInfo.CreatePartsDescriptionFragment
import smf.kupiavto.mvp.sn.views.parts.create.pages.partsPhotos.PickPartsPhotosFragment
import smf.kupiavto.mvp.sn.views.parts.create.pages.pickCity.PickCityFragment
import smf.kupiavto.mvp.sn.views.parts.create.pages.pickPartsCategory.PickPartsCategoryFragment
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
import org.robolectric.shadows.ShadowDialog

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.TestBackend
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.mvp.kasko_insurance.pages.carModel.PartsCarModelFragment
import smf.kupiavto.mvp.kasko_insurance.pages.carModel.PartsMainInfoFragment
import smf.kupiavto.mvp.parts.create.CreatePartsActivity
import smf.kupiavto.data_store.PreferenceHelper
import smf.kupiavto.data_store.PreferenceHelper.set
import smf.kupiavto.fragment.PartsViewFragment
import smf.kupiavto.model.Generation
import smf.kupiavto.mvp.base.CommonListType
import smf.kupiavto.mvp.base.Session
import smf.kupiavto.mvp.parts.list.PartsViewActivity
import smf.kupiavto.mvp.sn.views.parts.SNPartsListActivity
import smf.kupiavto.mvp.sn.views.parts.create.SNCreatePartsActivity

/** A part is sold through the wizard (create_parts) and is then found in the parts list and opened. */
@RunWith(RobolectricTestRunner::class)
class SellPartTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() = TestBackend.synchronousRx()
    }

    /**
     * Set per test instance, since JUnit makes a new instance for each test.
     */
    private val app = RuntimeEnvironment.getApplication() as AvtoVseApplication

    /**
     * Fills the first EditText of the latest dialog and presses its positive button; used for the
     * phone and then the SMS code.
     */
    private fun answer(text: String) {
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Depth-first search of the view tree: an EditText is returned, a group yields its first
        // child's match, and anything else gives null, so the !! below throws when the dialog has
        // no input.
        fun input(v: View): EditText? = v as? EditText ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { input(g.getChildAt(it)) } }
        input(dialog.window!!.decorView)!!.setText(text)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * measure(0, 0) passes UNSPECIFIED specs; the 1080 by 10000 layout binds the rows that fit
     * within that height.
     */
    private fun laidOut(list: RecyclerView) = list.apply { measure(0, 0); layout(0, 0, 1080, 10000) }

    /**
     * single() throws if no fragment of type T is attached, or more than one.
     */
    private inline fun <reified T : Fragment> page(activity: FragmentActivity) = activity.supportFragmentManager.fragments.filterIsInstance<T>().single()

    private fun next(activity: FragmentActivity) {
        activity.findViewById<View>(R.id.next_button).performClick()
        idle()
    }

    private fun pick(list: RecyclerView, title: String) {
        laidOut(list)
        // Only rows laid out as children are searched, not every adapter position.
        val rows = (0 until list.childCount).map { list.getChildAt(it) }
        (rows.firstOrNull { it.findViewById<TextView>(R.id.textViewBottomSheetTitle).text.toString() == title }
            ?: throw AssertionError(rows.map { it.findViewById<TextView>(R.id.textViewBottomSheetTitle).text }.toString())).performClick()
        idle()
    }

    @Test
    fun aPartSoldThroughTheWizardIsFoundInThePartsListAndOpens() {
        // a registered user: signed in by SMS through the app's calls, with the profile loaded
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "sell-part-device")
        val repo = app.commonDataRepository
        repo.sendSMS("77015550808", "register", "sell-part-device", "")
        // The code comes from the backend stub's last SMS to that number; checkSMS's result
        // carries the token stored next.
        val signedIn = repo.checkSMS("77015550808", TestBackend.stub.lastCode("77015550808")!!, "register", "sell-part-device", "").result
        // Stored under "token" through PreferenceHelper's set operator; the profile is then loaded
        // for that user.
        PreferenceHelper.defaultPrefs(app)["token"] = signedIn.objectX.token
        repo.reloadProfileData()

        TestBackend.online(app)

        // the wizard's pages filled as a user fills them: category, title and price, description, generation, city, photo
        val activity = Robolectric.buildActivity(SNCreatePartsActivity::class.java).setup().get()
        idle()
        pick(page<PickPartsCategoryFragment>(activity).requireView().findViewById(R.id.recyclerViewAll), "Кузов")
        // Row 0 of the main page holds the title field and row 1 the price field.
        val main = laidOut(page<CreatePartsMainFragment>(activity).requireView().findViewById(R.id.recyclerViewKaskoCarDetails))
        main.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<EditText>(R.id.inputEditTextFieldInput).setText("Фара левая Camry 70")
        main.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<EditText>(R.id.inputEditTextPriceFieldInput).setText("45000")
        next(activity)
        laidOut(page<CreatePartsDescriptionFragment>(activity).requireView().findViewById(R.id.recyclerViewKaskoCarDetails))
            .findViewHolderForAdapterPosition(0)!!.itemView.findViewById<EditText>(R.id.inputEditTextFieldInput).setText("Оригинал, без сколов")
        next(activity)
        // Row 0's add button opens a dialog fragment tagged "filter_brand"; its one list is picked
        // three times, as brand, model and generation.
        laidOut(page<PickPartsGenerationFragment>(activity).requireView().findViewById(R.id.recyclerViewKaskoCarDetails))
            .findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.layoutAddCarGeneration).performClick()
        idle()
        val generations = (activity.supportFragmentManager.findFragmentByTag("filter_brand") as Fragment).requireView().findViewById<RecyclerView>(R.id.recyclerViewCrudList)
        pick(generations, "Toyota"); pick(generations, "Camry"); pick(generations, "Camry 2018–н.в.")
        next(activity)
        // Picking a city moves on to the photo page without next().
        pick(page<PickCityFragment>(activity).requireView().findViewById(R.id.recyclerViewAll), "Алматы")
        laidOut(page<PickPartsPhotosFragment>(activity).requireView().findViewById(R.id.recyclerViewPhotoCarDetails)).getChildAt(0)
            .findViewById<View>(R.id.layoutAddCarImage).performClick()
        val photo = File.createTempFile("part-photo", ".jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        // Answers the picker the photo row started with RESULT_OK and the temp file's path under
        // Pix.IMAGE_RESULTS; the file holds three bytes, not an image.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK,
            Intent().putStringArrayListExtra(Pix.IMAGE_RESULTS, arrayListOf(photo.path)))
        idle()
        // The last next() asks for a phone in a dialog, and then for the code the stub sent to it.
        next(activity)
        answer("+77015550808")
        answer(TestBackend.stub.lastCode("77015550808")!!)

        // the parts list for that generation shows it, and a tap opens its page
        val list = Robolectric.buildActivity(SNPartsListActivity::class.java, Intent(app, SNPartsListActivity::class.java)
            .putExtra("generation", Generation(identifier = 112, title = "Camry 2"))).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // single() throws unless exactly one PARTS item has the typed title.
        val found = list.lists.single { it.type == CommonListType.PARTS && it.parts!!.title == "Фара левая Camry 70" }.parts!!
        assertEquals(45000, found.price)
        assertEquals("Кузов", found.partsCategory.title)
        assertEquals("Оригинал, без сколов", found.description)
        assertEquals(listOf(112), found.carGenerations.map { it.identifier })
        assertEquals(1, found.images.size)

        val rows = list.findViewById<RecyclerView>(R.id.recyclerViewFragmentPostList)
        rows.measure(0, 0); rows.layout(0, 0, 1080, 10000)
        // The adapter position is taken as the part's index in list.lists, matched by code.
        val row = rows.findViewHolderForAdapterPosition(list.lists.indexOfFirst { it.parts?.code == found.code })!!
        row.itemView.performClick()
        val opened = shadowOf(list).nextStartedActivity
        assertEquals(PartsViewActivity::class.java.name, opened.component!!.className)
        val view = Robolectric.buildActivity(PartsViewActivity::class.java, opened).setup().get()
        val page = view.supportFragmentManager.fragments.filterIsInstance<PartsViewFragment>().single()
        assertEquals("Фара левая Camry 70", page.requireView().findViewById<TextView>(R.id.titleSklad).text.toString())
        // The price is shown with a space as thousands separator and ₸.
        assertEquals("45 000 ₸", page.requireView().findViewById<TextView>(R.id.tvPrice).text.toString())
    }

    @Test
    fun myPartIsEditedFromItsPageInCreatePartsActivity() {
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "edit-part-device")
        TestBackend.signInAsGuest(app, "edit-part")
        // The part is made straight through the API with create_parts; mine() searches parts_list
        // for "правка-8", and single() requires exactly one match.
        val params = JSONObject().put("title", "Генератор Camry правка-8").put("price", 52000).put("partsCategory_id", 1).put("city_id", 1)
            .put("carGenerationIds", JSONArray().put(112)).put("type", "SELL").put("description", "Б/у")
        AvtoVseApplication.api.submitParts(JSONObject().put("command", "create_parts").put("params", params).toString()).blockingFirst()
        fun mine() = AvtoVseApplication.api.getLastPartsData(JSONObject().put("command", "parts_list")
            .put("params", JSONObject().put("text", "правка-8")).toString()).blockingFirst().parts!!.single()
        val part = mine()
        // The part's creator id is stored as "userid", so the part's page treats the signed-in
        // user as its owner.
        PreferenceHelper.defaultPrefs(app)["userid"] = part.creator.identifier  // as signing in stores it

        // my part's page offers «Редактировать»: the CreatePartsActivity wizard with the part, its title changed, sent as edit_parts
        val view = Robolectric.buildActivity(PartsViewActivity::class.java,
            Intent(app, PartsViewActivity::class.java).putExtra(BaseActivity.PARTS_LIST, part)).setup().get()
        idle()
        page<PartsViewFragment>(view).requireView().findViewById<View>(R.id.partsEdit).performClick()
        // The edit wizard is built from the intent the «Редактировать» button started.
        val wizard = Robolectric.buildActivity(CreatePartsActivity::class.java, shadowOf(view).nextStartedActivity).setup().get()
        idle()
        laidOut(page<PartsMainInfoFragment>(wizard).requireView().findViewById(R.id.recyclerViewKaskoCarDetails))
            .findViewHolderForAdapterPosition(0)!!.itemView.findViewById<EditText>(R.id.inputEditTextFieldInput).setText("Генератор Camry 70 правка-8")
        // Three next() clicks pass the wizard's pages unchanged, then the phone and code dialogs
        // confirm as in the first test.
        repeat(3) { next(wizard) }
        answer("+77015550909")
        answer(TestBackend.stub.lastCode("77015550909")!!)
        assertEquals("Генератор Camry 70 правка-8", mine().title)
        // The same code shows the part was edited, not created again.
        assertEquals(part.code, mine().code)
    }

    /** The wizard made again by the system (a turn of the screen) builds its restored pages: the part's data and its car generations. */
    @Test
    fun aPartsWizardMadeAgainBuildsItsRestoredPages() {
        TestBackend.signInAsGuest(app, "parts-wizard-restored")
        // setup().recreate() destroys the new activity and builds it again from its saved state
        // before any page is checked.
        val wizard = Robolectric.buildActivity(CreatePartsActivity::class.java).setup().recreate().get()
        idle()
        assertEquals(app.getString(R.string.a_pokoleniya_avto),
            page<PartsCarModelFragment>(wizard).requireView().findViewById<TextView>(android.R.id.title).text.toString())
        // A non-empty list shows that the restored page built its rows.
        assertTrue(laidOut(page<PartsCarModelFragment>(wizard).requireView().findViewById(R.id.recyclerViewKaskoCarDetails)).adapter!!.itemCount > 0)
    }

    /** The part's page starts from the profile's city; a city picked for the part leaves the profile's as it is. */
    @Test
    fun aCityPickedForThePartLeavesTheProfilesCity() {
        TestBackend.signInAsGuest(app, "parts-city")
        // The profile is reloaded and its result read before the wizard opens, so its city is the
        // one the page starts from.
        app.commonDataRepository.reloadProfileData().result
        TestBackend.online(app)
        val wizard = Robolectric.buildActivity(CreatePartsActivity::class.java).setup().get()
        idle()
        val rows = laidOut(page<PartsCarModelFragment>(wizard).requireView().findViewById(R.id.recyclerViewKaskoCarDetails))
        // The last row of the list holds the city field; its hint opens the "filter_brand" dialog
        // with the cities.
        rows.findViewHolderForAdapterPosition(rows.adapter!!.itemCount - 1)!!.itemView.findViewById<View>(R.id.editTextHintFiled).performClick()
        idle()
        pick((wizard.supportFragmentManager.findFragmentByTag("filter_brand") as Fragment).requireView().findViewById(R.id.recyclerViewCrudList), "Астана")
        // The profile in Session keeps its own city, by title and by id 1, after "Астана" was
        // picked for the part.
        assertEquals("Алматы", Session.profileData.city.title)
        assertEquals(1, Session.profileData.city.identifier)
    }
}
