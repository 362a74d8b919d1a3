/*
 * Checks that the business profile wizard saves a company that «Мой профиль» then shows. It signs
 * in by SMS with the code the test backend recorded, stores the token, reloads the profile and
 * opens the profile tab. It runs CreateBusinessProfileActivity page by page: types, name and
 * street, city, two phones, then nickname and a confirmation. After that it checks the profile
 * header's texts, tags and call list, the menu rows that open services and parts, and the upgrade
 * path to BalanceFillActivity. The helpers work together: views flattens a view tree, laidOut
 * binds a list's rows at a fixed size, and row finds the first bound row holding a given text.
 */
package smf.kupiavto.social

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.afollestad.materialdialogs.MaterialDialog

import me.gujun.android.taggroup.TagGroup

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import smf.kupiavto.data_store.PreferenceHelper.set
import smf.kupiavto.model.Invoice
import smf.kupiavto.mvp.base.CommonFilterAdapter
import smf.kupiavto.mvp.payments.BalanceFillActivity
import smf.kupiavto.mvp.services.list.ServicesListActivity
import smf.kupiavto.mvp.sn.views.createBusinessProfile.CreateBusinessProfileActivity
import smf.kupiavto.mvp.sn.views.createBusinessProfile.SNUpgradeBusinessProfileActivity
import smf.kupiavto.mvp.sn.views.parts.SNPartsListActivity

@RunWith(RobolectricTestRunner::class)
class BusinessProfileTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() = TestBackend.synchronousRx()
    }

    /**
     * A getter rather than a stored value, so each access reads the application Robolectric set up
     * for the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication() as AvtoVseApplication

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Walks depth first in pre-order and includes the view itself, so a leaf gives a one-element
     * list.
     */
    private fun views(view: View): List<View> = listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else emptyList()

    private fun laidOut(list: RecyclerView): List<View> {
        // EXACTLY specs fix the list at 480×6000 whatever its content. Only rows that fit in 6000
        // px become children.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 6000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /**
     * Matches the whole text exactly and returns the first row in layout order. It throws when no
     * row matches.
     */
    private fun row(list: RecyclerView, text: String) = laidOut(list).first { r -> views(r).any { it is TextView && it.text.toString() == text } }

    @Test
    fun theWizardSavesABusinessProfileThatMyProfileShowsWithItsUpgrade() {
        // a user signed in by SMS, with the personal profile the stand-in gives; the app from the launcher, «Мой профиль»
        app.commonDataRepository.sendSMS("77015550301", "", "fp-business", "")
        // The !! fails the test when no code was sent to the number. The user from the result
        // carries the token stored next.
        val user = app.commonDataRepository.checkSMS("77015550301", TestBackend.stub.lastCode("77015550301")!!, "", "fp-business", "").result.objectX
        // The token is stored before the profile reload, so that reload and the activities below
        // run as this user.
        PreferenceHelper.defaultPrefs(app)["token"] = user.token
        app.commonDataRepository.reloadProfileData()
        val main = Robolectric.buildActivity(MainActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()
        // Tab 1 is shown under the fragment tag "tab1", which the next line looks up.
        main.navigateTo(1)
        idle()
        val profile = main.supportFragmentManager.findFragmentByTag("tab1")!!.requireView().findViewById<RecyclerView>(R.id.recyclerViewFeed)
        // A function, not a value: the header is re-laid-out and fetched again each time, since
        // the list rebinds after the save.
        fun header() = laidOut(profile).first()
        // Clearing earlier starts makes the wizard's intent the next one read on 199.
        shadowOf(main).clearNextStartedActivities()
        header().findViewById<View>(R.id.createBusinessProfileBtn).performClick()

        val wizard = Robolectric.buildActivity(CreateBusinessProfileActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        val pager = wizard.findViewById<ViewPager>(R.id.pager)
        // ViewPager's fragment adapters mark only the current page menu-visible, so this picks the
        // page now on screen.
        fun page() = wizard.supportFragmentManager.fragments.first { it.isMenuVisible && it.view != null }.requireView()
        fun next() { wizard.findViewById<View>(R.id.next_button).performClick(); idle() }
        next()
        // The two types are picked in this order, which the tag check on 226 expects.
        listOf("Шиномонтаж", "Автомойка").forEach { row(page().findViewById(R.id.recyclerViewAll), it).performClick() }
        next()
        // Takes the first EditText of each row: row 0 gets the name and row 1 the street.
        val title = laidOut(page().findViewById(R.id.recyclerViewKaskoCarDetails)).map { r -> views(r).filterIsInstance<EditText>().first() }
        title[0].setText("Шиномонтаж Алии")
        title[1].setText("Абая 150")
        next()
        row(page().findViewById(R.id.recyclerViewAll), "Алматы").performClick()  // a picked city goes on by itself
        idle()
        val phones = page()
        laidOut(phones.findViewById(R.id.recyclerViewKaskoCarDetails))[0].findViewById<EditText>(R.id.editTextPhoneNumber2).setText("701 555 01 31")
        // Adding a phone adds a second row. The list is laid out again so that row is bound at
        // index 1.
        phones.findViewById<View>(R.id.addPhoneNumber).performClick()
        laidOut(phones.findViewById(R.id.recyclerViewKaskoCarDetails))[1].findViewById<EditText>(R.id.editTextPhoneNumber2).setText("701 555 01 32")
        next()
        assertEquals(5, pager.currentItem)  // the nickname page, filled in from the name
        next()
        // The last Next raises a confirmation AlertDialog, and its positive button saves the
        // profile.
        next()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()

        // my profile: the company's name, types and both phones under «Позвонить», and its upgrade
        assertEquals("Шиномонтаж Алии", header().findViewById<TextView>(R.id.companyTitle).text.toString())
        // The address joins city and street: "Алматы" + ", " + "Абая 150".
        assertEquals("Алматы, Абая 150", header().findViewById<TextView>(R.id.address).text.toString())
        assertEquals(listOf("Шиномонтаж", "Автомойка"), header().findViewById<TagGroup>(R.id.profileCategories).tags)
        header().findViewById<View>(R.id.callBtn).performClick()
        // The phones were typed without a country prefix and are listed with "+7 ": "701 555 01
        // 31" becomes "+7 701 555 01 31".
        assertEquals(listOf("+7 701 555 01 31", "+7 701 555 01 32"), (ShadowDialog.getLatestDialog() as MaterialDialog).items!!.map { it.toString() })
        // its menu's «Услуги» and «Запчасти» open my services and my parts at once, with no restart of the app
        shadowOf(main).clearNextStartedActivities()
        row(header().findViewById(R.id.recyclerViewProfileMenu), "Услуги").performClick()
        val services = Robolectric.buildActivity(ServicesListActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        assertEquals("Мои услуги", services.findViewById<TextView>(R.id.toolbar_title).text.toString())
        row(header().findViewById(R.id.recyclerViewProfileMenu), "Запчасти").performClick()
        // For parts only the intent is checked: its target class and its referrer extra.
        val parts = shadowOf(main).nextStartedActivity
        assertEquals(SNPartsListActivity::class.java.name, parts.component!!.className)
        assertEquals(CommonFilterAdapter.Referrer.MY_BUSINESS, parts.getSerializableExtra("referrer"))
        // apply asserts the button is visible and then passes the same view on to the click.
        header().findViewById<View>(R.id.upgradeBusinessProfileBtn).apply { assertEquals(View.VISIBLE, visibility) }.performClick()
        val upgradeIntent = shadowOf(main).nextStartedActivity
        assertEquals(SNUpgradeBusinessProfileActivity::class.java.name, upgradeIntent.component!!.className)

        // the upgrade's page shows the price its invoice is for; the invoice goes to payment, unpaid: the profile stays a basic one
        val upgrade = Robolectric.buildActivity(SNUpgradeBusinessProfileActivity::class.java, upgradeIntent).setup().get()
        // The page shows the price with space grouping and the tenge sign. The invoice on 249
        // carries the same amount as the number 25000.
        assertEquals("25 000 ₸", upgrade.findViewById<TextView>(R.id.upgradePrice).text.toString())
        upgrade.findViewById<View>(R.id.upgradeBtn).performClick()
        idle()
        val pay = shadowOf(upgrade).nextStartedActivity
        assertEquals(BalanceFillActivity::class.java.name, pay.component!!.className)
        assertEquals(25000, (pay.getSerializableExtra("invoice") as Invoice).price)
        // Starting payment leaves the upgrade screen open.
        assertFalse(upgrade.isFinishing)
        assertEquals(0, app.commonDataRepository.reloadProfileData().result.accountType)
    }
}
