/*
 * Opens the company list with the "region" extra set to Алматы, without signing anyone in, and
 * checks that the adapter is filled and that its first company has the expected title.
 */
package smf.kupiavto.companies

import android.content.Intent
import android.os.Looper

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

import smf.kupiavto.TestBackend
import smf.kupiavto.mvp.list_company.ListCompanyActivity

@RunWith(RobolectricTestRunner::class)
class ListCompanyActivityTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() = TestBackend.synchronousRx()
    }

    @Test
    fun aWidgetsShowAllListsTheCollectionsCompanies() {
        val app = RuntimeEnvironment.getApplication()
        val intent = Intent(app, ListCompanyActivity::class.java).putExtra("region", "Алматы")
        val activity = Robolectric.buildActivity(ListCompanyActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // Only a non-empty list is required here; the exact length is not fixed.
        assertTrue(activity.adapter.itemCount > 0)
        // The adapter's index operator returns a nullable item, hence the `!!`.
        assertEquals("СТО Мотор", activity.adapter[0]!!.title)
    }
}
