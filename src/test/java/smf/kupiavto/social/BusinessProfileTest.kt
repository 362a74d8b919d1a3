package smf.kupiavto.social

import android.os.Looper
import android.view.View

import androidx.viewpager.widget.ViewPager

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
import smf.kupiavto.model.City
import smf.kupiavto.model.PartsCategory
import smf.kupiavto.mvp.sn.models.Phone
import smf.kupiavto.mvp.sn.models.ProfileType
import smf.kupiavto.mvp.sn.views.createBusinessProfile.CreateBusinessProfileActivity
import smf.kupiavto.mvp.sn.views.createBusinessProfile.CreateBusinessProfileModel

@RunWith(RobolectricTestRunner::class)
class BusinessProfileTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() = TestBackend.synchronousRx()
    }

    @Test
    fun theWizardSavesABusinessProfile() {
        val app = RuntimeEnvironment.getApplication() as AvtoVseApplication
        TestBackend.signInAsGuest(app, "fp-business")

        val activity = Robolectric.buildActivity(CreateBusinessProfileActivity::class.java).setup().get()
        val model = activity.onGetModel() as CreateBusinessProfileModel
        model.profileData.apply {
            businessCategories = arrayListOf(PartsCategory(5))
            name = "Шиномонтаж 24"
            address = "Абая 1"
            city = City(identifier = 1, title = "Алматы")
            phones = arrayListOf(Phone("+77011234567", false, false))
            nickname = "shina24"
        }
        model.usernameCheckStatus = true
        val pager = activity.findViewById<ViewPager>(R.id.pager)
        pager.currentItem = pager.adapter!!.count - 1
        shadowOf(Looper.getMainLooper()).idle()
        activity.findViewById<View>(R.id.next_button).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        val profile = app.commonDataRepository.reloadProfileData().result
        assertEquals(ProfileType.BUSINESS, profile.type)
        assertEquals("Шиномонтаж 24", profile.name)
        assertEquals("shina24", profile.nickname)
        assertEquals("+77011234567", profile.phones.first().phone)
    }
}
