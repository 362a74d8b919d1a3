package smf.kupiavto.services

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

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
import smf.kupiavto.model.Brand
import smf.kupiavto.model.Rubric
import smf.kupiavto.model.Service
import smf.kupiavto.mvp.base.CommonFilterAdapter
import smf.kupiavto.mvp.sn.common.ApiCall
import smf.kupiavto.mvp.services.create.CreateServiceActivity
import smf.kupiavto.mvp.services.list.ServicesListActivity

@RunWith(RobolectricTestRunner::class)
class CreateServiceActivityTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() = TestBackend.synchronousRx()
    }

    @Test
    fun aServiceAdGoesThroughTheWizardAndIsListedInServices() {
        val app = RuntimeEnvironment.getApplication() as AvtoVseApplication
        TestBackend.signInAsGuest(app, "service-seller")
        val service = Service(title = "Замена масла за 15 минут", description = "Масло и фильтр", rubric = Rubric("Ремонт", "repair", 0, 1),
            brands = listOf(Brand(identifier = 1)))
        val intent = Intent(app, CreateServiceActivity::class.java).putExtra("service", service)
        val wizard = Robolectric.buildActivity(CreateServiceActivity::class.java, intent).setup().get()
        // rubric, brands, description, photos: "next" three times, then "finish" sends the ad
        repeat(4) {
            wizard.findViewById<View>(R.id.next_button).performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertTrue(wizard.isFinishing)

        val list = Robolectric.buildActivity(ServicesListActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val rv = list.findViewById<RecyclerView>(R.id.recyclerViewFragmentPostList)
        rv.measure(0, 0); rv.layout(0, 0, 1000, 5000)
        val titles = (0 until rv.childCount).mapNotNull { rv.getChildAt(it).findViewById<TextView>(R.id.textViewCommonItemTitle)?.text?.toString() }
        assertTrue(titles.toString(), "Замена масла за 15 минут" in titles)
    }

    @Test
    fun myServicesFromMyProfileListOnlyMine() {
        val app = RuntimeEnvironment.getApplication() as AvtoVseApplication
        TestBackend.signInAsGuest(app, "services-other")
        AvtoVseApplication.api.getServerResult(ApiCall("create_service").addParameter("title", "Шиномонтаж чужой-8").payload()).blockingFirst()
        TestBackend.signInAsGuest(app, "services-mine")
        AvtoVseApplication.api.getServerResult(ApiCall("create_service").addParameter("title", "Полировка моя-8").payload()).blockingFirst()
        val me = app.commonDataRepository.reloadProfileData().result

        // the profile's «Услуги» opens the list of the profile's services (its profile_code)
        val intent = Intent(app, ServicesListActivity::class.java).putExtra("profile", me)
            .putExtra("referrer", CommonFilterAdapter.Referrer.MY_BUSINESS)
        val list = Robolectric.buildActivity(ServicesListActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(app.getString(R.string.a_moi_uslugi), list.findViewById<TextView>(R.id.toolbar_title).text.toString())
        val rv = list.findViewById<RecyclerView>(R.id.recyclerViewFragmentPostList)
        rv.measure(0, 0); rv.layout(0, 0, 1000, 5000)
        val titles = (0 until rv.childCount).mapNotNull { rv.getChildAt(it).findViewById<TextView>(R.id.textViewCommonItemTitle)?.text?.toString() }
        assertTrue(titles.toString(), "Полировка моя-8" in titles)
        assertFalse(titles.toString(), "Шиномонтаж чужой-8" in titles)
    }
}
