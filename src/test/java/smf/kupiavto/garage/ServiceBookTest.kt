/*
 * Drives the service-book flow under Robolectric: a guest adds a car by plate, opens its service
 * book from the home tab, adds one service record and checks that the record is listed and stored.
 * The framework launches nothing, so each screen's started intent is taken from the shadow of the
 * previous activity and built by hand. These intents carry state between screens, such as the
 * book's code passed from ServiceBookActivity to AddServiceBookActivity. The car comes from
 * app.garageDataRepository, and the last check reads the visits straight from
 * AvtoVseApplication.api to confirm the mileage that was sent.
 */
package smf.kupiavto.garage

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ExpandableListView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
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
import smf.kupiavto.activity.AddCarGarageActivity
import smf.kupiavto.activity.AddServiceBookActivity
import smf.kupiavto.activity.MainActivity
import smf.kupiavto.activity.ServiceBookActivity
import smf.kupiavto.model.Children
import smf.kupiavto.mvp.sn.common.ApiCall

@RunWith(RobolectricTestRunner::class)
class ServiceBookTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() = TestBackend.synchronousRx()
    }

    @Test
    fun aServiceRecordAddedToTheBookIsListedInIt() {
        val app = RuntimeEnvironment.getApplication() as AvtoVseApplication
        // Sign-in comes first, so the car and its service book below are made under this guest.
        TestBackend.signInAsGuest(app, "fp-service-book")
        // The screen is opened with the "type" extra of "new", and only the plate field is filled
        // before saving.
        val addCar = Robolectric.buildActivity(AddCarGarageActivity::class.java,
            Intent(app, AddCarGarageActivity::class.java).putExtra("type", "new")).setup().get()
        addCar.findViewById<EditText>(R.id.textInputEditTextGosNumber).setText("321SBK02")
        addCar.findViewById<Button>(R.id.buttonSaveCar).performClick()

        // the home tab's service book of my car
        TestBackend.online(app)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<TabLayout>(R.id.homeTabs).getTabAt(1)!!.select()
        // Idling runs the work posted by the tab switch, so the service book tile is in the
        // hierarchy before it is clicked.
        shadowOf(Looper.getMainLooper()).idle()
        // Drops intents queued during setup, so nextStartedActivity below is the one started by
        // the tile's click.
        shadowOf(main).clearNextStartedActivities()
        main.findViewById<View>(R.id.constraintLayoutFragmentHomeCarServiceBook).performClick()
        val open = shadowOf(main).nextStartedActivity
        assertEquals(ServiceBookActivity::class.java.name, open.component!!.className)
        // single() also asserts the guest has exactly one car, the one saved above, and throws
        // otherwise.
        val car = app.garageDataRepository.cars.value!!.single()
        val book = Robolectric.buildActivity(ServiceBookActivity::class.java, open).setup().get()
        // With no records yet, the book shows its placeholder.
        assertEquals(View.VISIBLE, book.findViewById<View>(R.id.layoutPlaceholder).visibility)
        book.findViewById<View>(R.id.buttonAddServiceBook).performClick()
        val add = shadowOf(book).nextStartedActivity
        // The add screen is handed the car's serviceBookCode under the "code" extra.
        assertEquals(car.serviceBookCode, add.getStringExtra("code"))

        // getServiceTypes fills the groups; a service type marked done is sent with serviceBook_addRecords
        val record = Robolectric.buildActivity(AddServiceBookActivity::class.java, add).setup().get()
        val types = record.findViewById<ExpandableListView>(R.id.expandable).expandableListAdapter
        assertEquals(2, types.groupCount)
        (types.getChild(0, 0) as Children).apply { isGood = true; nextMileage = "15000"; master = ""; description = "" }
        // the current mileage typed in its row is the one sent
        val mileage = record.findViewById<RecyclerView>(R.id.recyclerCurrentMileage)
        // The list has no window to lay it out, so it is measured and laid out by hand; without
        // that, findViewHolderForAdapterPosition returns null.
        mileage.measure(0, 0); mileage.layout(0, 0, 480, 200)
        mileage.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // The row's click opens an AlertDialog whose custom view holds the mileage EditText as its
        // first child.
        val input = ShadowDialog.getLatestDialog() as AlertDialog
        (input.findViewById<ViewGroup>(androidx.appcompat.R.id.custom)!!.getChildAt(0) as EditText).setText("12500")
        input.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Idling after the positive button lets the row take the typed value before the record is
        // saved.
        shadowOf(Looper.getMainLooper()).idle()
        record.findViewById<Button>(R.id.buttonSaveAddCompany).performClick()
        // The zapis_otpr toast and the finishing activity together mark a successful send.
        assertEquals(record.getString(R.string.zapis_otpr), ShadowToast.getTextOfLatestToast())
        assertTrue(record.isFinishing)

        // A fresh ServiceBookActivity built from the same intent loads the book again, now with
        // one record.
        val again = Robolectric.buildActivity(ServiceBookActivity::class.java, open).setup().get()
        assertEquals(1, again.findViewById<RecyclerView>(R.id.recyclerViewServiceBookList).adapter!!.itemCount)
        // Visits are read from the API with the same code and page 1, so the check does not depend
        // on the list's view holders.
        val visits = AvtoVseApplication.api.getServiceBook(ApiCall("getServiceBookVisits").addParameter("page", 1)
            .addParameter("code", open.getStringExtra("code")).payload()).blockingFirst().visits
        // 12500 is the value typed in the dialog, not the 15000 next mileage set on the child.
        assertEquals(12500, visits.single().currentMileage)
    }
}
