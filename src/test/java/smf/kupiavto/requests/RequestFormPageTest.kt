package smf.kupiavto.requests

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import org.junit.Assert.assertEquals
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
import smf.kupiavto.mvp.requests.wizard.CreateRequestActivity
import smf.kupiavto.mvp.requests.wizard.pages.requestForm.RequestFormFragment

@RunWith(RobolectricTestRunner::class)
class RequestFormPageTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() = TestBackend.synchronousRx()
    }

    @Test
    fun theRequestFormPageShowsTheServersFormAndHoldsUntilItsRequiredFieldsAreFilled() {
        val app = RuntimeEnvironment.getApplication() as AvtoVseApplication
        TestBackend.signInAsGuest(app, "request-form")
        val intent = Intent(app, CreateRequestActivity::class.java).putExtra("type", "services")
        val wizard = Robolectric.buildActivity(CreateRequestActivity::class.java, intent).setup().get()
        val pager = wizard.findViewById<ViewPager>(R.id.pager)
        // description, region, then the form
        pager.currentItem = 2
        shadowOf(Looper.getMainLooper()).idle()

        val form = wizard.supportFragmentManager.fragments.filterIsInstance<RequestFormFragment>().first()
        val rows = form.requireView().findViewById<RecyclerView>(R.id.recyclerViewCarDetails)
        rows.measure(0, 0); rows.layout(0, 0, 1000, 3000)
        val titles = (0 until rows.childCount).map { rows.getChildAt(it).findViewById<TextView>(R.id.textViewCreateRowTitle).text.toString() }
        assertTrue(titles.toString(), titles.containsAll(listOf("Описание", "Бюджет")))

        wizard.findViewById<View>(R.id.next_button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, pager.currentItem)
    }
}
