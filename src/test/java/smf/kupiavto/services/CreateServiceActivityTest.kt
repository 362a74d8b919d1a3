/*
 * Drives the app's services and listing screens under Robolectric against the test backend,
 * tapping views and reading both the app's API and the lists shown. The private helpers idle the
 * main looper, find a wizard page's list and lay it out by hand, and pick a row by its title text;
 * each test calls them between taps because fragment transactions and posted work settle only when
 * the looper is idled. The first test goes from the profile row through «Мои услуги» into the
 * wizard, saves a service, then checks what the API returns and the row the list shows. The second
 * recreates the wizard halfway, and the third checks that the profile's list holds only the
 * signed-in user's services.
 */
package smf.kupiavto.services

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.request.SingleRequest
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

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.TestBackend
import smf.kupiavto.mvp.base.CommonFilterAdapter
import smf.kupiavto.mvp.sn.common.ApiCall
import smf.kupiavto.mvp.kasko_insurance.pages.carModel.ServiceDescriptionFragment
import smf.kupiavto.mvp.services.create.CreateServiceActivity
import smf.kupiavto.mvp.services.create.CreateServiceModel
import smf.kupiavto.mvp.services.create.pages.photos.ServicePhotosFragment
import smf.kupiavto.mvp.services.create.pages.pickBrands.PickBrandsFragment
import smf.kupiavto.mvp.services.create.pages.pickRubric.PickRubricFragment
import smf.kupiavto.mvp.services.list.ServicesListActivity

@RunWith(RobolectricTestRunner::class)
class CreateServiceActivityTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() = TestBackend.synchronousRx()
    }

    private val description = "Химчистка салона и полировка кузова, 3 часа, Алматы, от 25 000 ₸"

    /**
     * Runs every task queued on the main looper, so clicks, fragment transactions and posted
     * callbacks finish before the next step reads views.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * single throws unless exactly one fragment of the page's class is attached; the list is
     * measured and laid out by hand, with a tall height, so that it creates the child rows that
     * row() searches.
     */
    private fun rows(activity: FragmentActivity, page: Class<out Fragment>) = activity.supportFragmentManager.fragments.single { page.isInstance(it) }
        .requireView().findViewById<RecyclerView>(R.id.recyclerViewKaskoCarDetails).apply { measure(0, 0); layout(0, 0, 1000, 10000) }

    /**
     * A row matches when either its bottom-sheet title or its checker title shows the text; first
     * throws when no laid-out child matches.
     */
    private fun row(list: RecyclerView, title: String) = (0 until list.childCount).map { list.getChildAt(it) }
        .first { v -> listOf(R.id.textViewBottomSheetTitle, R.id.textViewCheckerTitle).any { v.findViewById<TextView>(it)?.text?.toString() == title } }

    @Test
    fun aServiceAddedOnMyServicesIsListedWithItsPhotoAsTheWizardCloses() {
        val app = RuntimeEnvironment.getApplication() as AvtoVseApplication
        val user = TestBackend.signInAsGuest(app, "service-seller")
        // a business profile, saved by its wizard's last page
        TestBackend.saveBusinessProfile(app, "Детейлинг 30", "+77011234530", "detailing30")
        // my profile's «Услуги» opens «Мои услуги»; its empty view's button opens the wizard
        val opened = TestBackend.tapMyProfileRow(app, user, app.getString(R.string.onboarding_uslugi))
        // The profile row must start ServicesListActivity; the intent it started is then used to
        // build that activity.
        assertEquals(ServicesListActivity::class.java.name, opened.component!!.className)
        val list = Robolectric.buildActivity(ServicesListActivity::class.java, opened).setup().get()
        idle()
        list.findViewById<View>(R.id.emptyViewButton).performClick()
        // The intent the list started for a result; it is kept so the wizard's result can be
        // delivered back against it later.
        val started = shadowOf(list).nextStartedActivityForResult
        val wizard = Robolectric.buildActivity(CreateServiceActivity::class.java, started.intent).setup().get()
        idle()
        // rubric (a tap moves on), brands, description, photo, then "finish" sends the ad
        row(rows(wizard, PickRubricFragment::class.java), "Мойка").performClick()
        idle()
        listOf("Toyota", "Hyundai").forEach { row(rows(wizard, PickBrandsFragment::class.java), it).performClick() }
        wizard.findViewById<View>(R.id.next_button).performClick()
        idle()
        // Position 0 is the description field's row; the !! fails when the list has not laid that
        // row out.
        rows(wizard, ServiceDescriptionFragment::class.java).findViewHolderForAdapterPosition(0)!!.itemView
            .findViewById<EditText>(R.id.inputEditTextFieldInput).setText(description)
        wizard.findViewById<View>(R.id.next_button).performClick()
        idle()
        val photos = wizard.supportFragmentManager.fragments.filterIsInstance<ServicePhotosFragment>().single().requireView()
            .findViewById<RecyclerView>(R.id.recyclerViewPhotoCarDetails).apply { measure(0, 0); layout(0, 0, 1000, 5000) }
        // The first cell of the photo grid is the add-photo tile, whose click starts a picker for
        // a result.
        photos.getChildAt(0).findViewById<View>(R.id.layoutAddCarImage).performClick()
        // A temporary file with three bytes of content stands for the chosen photo.
        val photo = File.createTempFile("service-photo", ".jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        // Hands the started picker a RESULT_OK with the file's path under Pix.IMAGE_RESULTS, as
        // the picker would return it.
        shadowOf(wizard).receiveResult(shadowOf(wizard).nextStartedActivityForResult.intent, Activity.RESULT_OK,
            Intent().putStringArrayListExtra(Pix.IMAGE_RESULTS, arrayListOf(photo.path)))
        idle()
        wizard.findViewById<View>(R.id.next_button).performClick()
        idle()
        // The last page's next button sends the service and closes the wizard.
        assertTrue(wizard.isFinishing)

        // single fails unless exactly one of my services carries this description, so a duplicate
        // save would fail the test too.
        val mine = AvtoVseApplication.api.getLastServiceData(ApiCall("my_service_list").payload()).blockingFirst().services!!
            .single { it.description == description }
        assertEquals("Мойка", mine.title)
        assertEquals("Мойка", mine.rubric.title)
        // The two tapped brands come back as identifiers 1 and 2, in the order they were tapped.
        assertEquals(listOf(1, 2), mine.brands.map { it.identifier })
        assertEquals(1, mine.images.size)

        // back on «Мои услуги»: the service's row, its photo beside its title
        shadowOf(list).receiveResult(started.intent, shadowOf(wizard).resultCode, shadowOf(wizard).resultIntent)
        idle()
        val rv = list.findViewById<RecyclerView>(R.id.recyclerViewFragmentPostList)
        rv.measure(0, 0); rv.layout(0, 0, 1000, 5000)
        val row = (0 until rv.childCount).map { rv.getChildAt(it) }.single { it.findViewById<TextView>(R.id.textViewCommonItemTitle)?.text?.toString() == "Мойка" }
        // Glide keeps its request on the view under this tag; the request's private model field,
        // read by reflection, is what it was asked to load.
        val request = row.findViewById<ImageView>(R.id.imageViewCommonItem).getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag)
        // The row's image must be loading the small size of the service's only photo.
        assertEquals(mine.images.first().small, SingleRequest::class.java.getDeclaredField("model").apply { isAccessible = true }.get(request))
    }

    /** The wizard made again by the system (a turn of the screen): its restored pages go on filling the service. */
    @Test
    fun theWizardMadeAgainGoesOnFillingTheService() {
        val app = RuntimeEnvironment.getApplication() as AvtoVseApplication
        TestBackend.signInAsGuest(app, "service-restored")
        // Built with no intent, so the wizard starts on its first page without the list before it.
        val controller = Robolectric.buildActivity(CreateServiceActivity::class.java).setup()
        idle()
        row(rows(controller.get(), PickRubricFragment::class.java), "Мойка").performClick()
        idle()
        // on the brands page: the rubric, brands and description pages are made again
        val wizard = controller.recreate().get()
        idle()
        row(rows(wizard, PickBrandsFragment::class.java), "Toyota").performClick()
        rows(wizard, ServiceDescriptionFragment::class.java).findViewHolderForAdapterPosition(0)!!.itemView
            .findViewById<EditText>(R.id.inputEditTextFieldInput).setText(description)
        // The brand tapped and the text typed after the recreation must reach the model the new
        // activity holds.
        val service = (wizard.onGetModel() as CreateServiceModel).service
        assertEquals(listOf(1), service.brands.map { it.identifier })
        assertEquals(description, service.description)
    }

    @Test
    fun myServicesFromMyProfileListOnlyMine() {
        val app = RuntimeEnvironment.getApplication() as AvtoVseApplication
        TestBackend.signInAsGuest(app, "services-other")
        // A service created under another guest, so the list below has one record it must leave
        // out.
        AvtoVseApplication.api.getServerResult(ApiCall("create_service").addParameter("title", "Шиномонтаж чужой-8").payload()).blockingFirst()
        TestBackend.signInAsGuest(app, "services-mine")
        AvtoVseApplication.api.getServerResult(ApiCall("create_service").addParameter("title", "Полировка моя-8").payload()).blockingFirst()
        // Reloads the signed-in user's profile, which the list's intent carries as its "profile"
        // extra.
        val me = app.commonDataRepository.reloadProfileData().result

        // the profile's «Услуги» opens the list of the profile's services (its profile_code)
        val intent = Intent(app, ServicesListActivity::class.java).putExtra("profile", me)
            .putExtra("referrer", CommonFilterAdapter.Referrer.MY_BUSINESS)
        val list = Robolectric.buildActivity(ServicesListActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // The MY_BUSINESS referrer gives the list the «Мои услуги» title.
        assertEquals(app.getString(R.string.a_moi_uslugi), list.findViewById<TextView>(R.id.toolbar_title).text.toString())
        val rv = list.findViewById<RecyclerView>(R.id.recyclerViewFragmentPostList)
        rv.measure(0, 0); rv.layout(0, 0, 1000, 5000)
        // mapNotNull skips children that have no title view.
        val titles = (0 until rv.childCount).mapNotNull { rv.getChildAt(it).findViewById<TextView>(R.id.textViewCommonItemTitle)?.text?.toString() }
        // The message on failure is the list of titles shown.
        assertTrue(titles.toString(), "Полировка моя-8" in titles)
        assertFalse(titles.toString(), "Шиномонтаж чужой-8" in titles)
    }
}
