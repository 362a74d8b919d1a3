/*
 * Covers the first start. MainActivity, started from the launcher intent, sends the user to
 * OnboardingActivity only the first time. From onboarding, the next button leads to
 * GenericRegisterActivity; the prev button leads to MainActivity, after which a token is stored.
 * The second test follows that guest path into MainActivity, checks the feed and profile headers,
 * and opens the tow companies list through the SOS dialog. The helpers idle, laidOut and header
 * share one pattern: lay out a RecyclerView by hand at 480 x 4000 and read its first holder.
 */
package smf.kupiavto.mvp.onboarding

import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.material.tabs.TabLayout

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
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
import smf.kupiavto.activity.MainActivity
import smf.kupiavto.data_store.PreferenceHelper
import smf.kupiavto.mvp.companies.list.CompaniesListActivity
import smf.kupiavto.mvp.sn.views.signin.GenericRegisterActivity

@RunWith(RobolectricTestRunner::class)
class OnboardingActivityTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() = TestBackend.synchronousRx()
    }

    @Test
    fun firstStartShowsOnboardingThenJoinOrGuestLeadsOn() {
        val app = RuntimeEnvironment.getApplication() as AvtoVseApplication
        // The launcher intent, as the system would start the app.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val main = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
        val onboardingIntent = shadowOf(main).nextStartedActivity
        assertEquals(OnboardingActivity::class.java.name, onboardingIntent.component!!.className)
        // only the first start shows it
        val again = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
        // A second MainActivity starts nothing, so the first start was recorded.
        assertNull(shadowOf(again).nextStartedActivity)

        val onboarding = Robolectric.buildActivity(OnboardingActivity::class.java, onboardingIntent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // the first page's picture, which Glide loads on its own threads, shows
        val intro = onboarding.findViewById<ImageView>(R.id.onboardingIntro)
        // Polls at most 50 times, sleeping 100 ms and idling each time, which is about 5 s; it
        // stops early once a drawable is set.
        repeat(50) { if (intro.drawable == null) { Thread.sleep(100); idle() } }
        assertNotNull(intro.drawable)
        val join = onboarding.findViewById<TextView>(R.id.next_button)
        assertEquals(app.getString(R.string.a_prisoedinitisya), join.text.toString())
        join.performClick()
        assertEquals(GenericRegisterActivity::class.java.name, shadowOf(onboarding).nextStartedActivity.component!!.className)

        // The prev button takes the guest path.
        onboarding.findViewById<Button>(R.id.prev_button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val prefs = PreferenceHelper.defaultPrefs(app)
        // A non-empty token shows the guest session was saved before MainActivity was started.
        assertTrue(prefs.getString("token", "")!!.isNotEmpty())
        assertEquals(MainActivity::class.java.name, shadowOf(onboarding).nextStartedActivity.component!!.className)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Returns the same list so calls can chain; exact 480 x 4000 specs leave room for many rows.
     */
    private fun laidOut(list: RecyclerView) = list.apply {
        measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 480, 4000)
    }

    /**
     * Gives the text of the view with the given id in the list's first row, such as the feed's
     * header.
     */
    private fun header(list: RecyclerView, id: Int) = laidOut(list).findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(id).text.toString()

    @Test
    fun aGuestSeesTheHomeFeedTheProfileAndTheCompaniesAtOnce() {
        val app = RuntimeEnvironment.getApplication() as AvtoVseApplication
        TestBackend.online(app)
        // Robolectric gives each test a fresh application, so this start shows onboarding again.
        val start = Robolectric.buildActivity(MainActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()
        val onboarding = Robolectric.buildActivity(OnboardingActivity::class.java, shadowOf(start).nextStartedActivity).setup().get()
        idle()
        onboarding.findViewById<Button>(R.id.prev_button).performClick()
        idle()
        // MainActivity is built from the intent that onboarding started.
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(onboarding).nextStartedActivity).setup().get()
        idle()

        // the home feed's header with the guest's city, «Мой профиль» with the guest's name as it shows it
        assertEquals("Алматы", header(main.findViewById(R.id.recyclerViewFeed), R.id.cityTitle))
        // navigateTo(1) shows the profile fragment, which is found under the tag "tab1".
        main.navigateTo(1)
        idle()
        val profile = main.supportFragmentManager.findFragmentByTag("tab1")!!.requireView()
        assertEquals(app.getString(R.string.a_gostevoy_akkaunt), header(profile.findViewById(R.id.recyclerViewFeed), R.id.username_text))

        // «Сервисы» → SOS → «Эвакуатор»: the companies list opens with the tow companies of the guest's city
        main.navigateTo(0)
        main.findViewById<TabLayout>(R.id.homeTabs).getTabAt(1)!!.select()
        idle()
        main.supportFragmentManager.findFragmentByTag("tab0-1")!!.requireView().findViewById<View>(R.id.imageViewSos).performClick()
        val sos = laidOut((ShadowDialog.getLatestDialog() as MaterialDialog).customView!!.findViewById(R.id.recyclerViewSosList))
        // The SOS list's first entry starts CompaniesListActivity.
        sos.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val companies = Robolectric.buildActivity(CompaniesListActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        idle()
        val list = laidOut(companies.findViewById(R.id.recyclerViewServicesList))
        // mapNotNull drops children without a companyTitle view, and exactly one company name is
        // expected.
        assertEquals(listOf("Эвакуатор Буксир"), (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(R.id.companyTitle)?.text?.toString() })
    }
}
