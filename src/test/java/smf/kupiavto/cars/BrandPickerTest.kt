/*
 * Hosts BMGAdapter.selectBrand in a bare AppCompatActivity and finds the picker fragment by its
 * "filter_brand" tag. It clicks the last brand in the picker's list and checks that the callback's
 * data and the BMGInfo's brand agree on id and title.
 */
package smf.kupiavto.cars

import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

import smf.kupiavto.R
import smf.kupiavto.TestBackend
import smf.kupiavto.adapter.BMGAdapter
import smf.kupiavto.fragment.searchControls.SingleSelectListFragment
import smf.kupiavto.fragment.tab.BMGInfo
import smf.kupiavto.model.Lists

/** The brand picker of the cars filter lists the backend's brands, and the chosen one goes into the filter row. */
@RunWith(RobolectricTestRunner::class)
class BrandPickerTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() = TestBackend.synchronousRx()
    }

    @Test
    fun aBrandPickedFromTheBackendListIsSetOnTheFilterRow() {
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        // The theme is set on the created activity before setup() runs the rest of its lifecycle,
        // so its views inflate under AppTheme.
        controller.get().setTheme(R.style.AppTheme)
        val activity = controller.setup().get()
        val info = BMGInfo()
        var picked: Any? = null
        // No starting brand is passed; the callback keeps only its second argument, the chosen
        // item.
        BMGAdapter.selectBrand(info, activity, null) { _, data -> picked = data }
        shadowOf(Looper.getMainLooper()).idle()

        val picker = activity.supportFragmentManager.findFragmentByTag("filter_brand") as SingleSelectListFragment
        val list = picker.requireView().findViewById<RecyclerView>(R.id.recyclerViewCrudList)
        // measure(0, 0) passes UNSPECIFIED specs, and the 1000×5000 layout then gives rows room to
        // bind, including the last one.
        list.measure(0, 0)
        list.layout(0, 0, 1000, 5000)
        assertTrue(list.adapter!!.itemCount > 0)

        // The last position is clicked so the choice is not just the first row; !! fails if that
        // row got no holder.
        list.findViewHolderForAdapterPosition(list.adapter!!.itemCount - 1)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()

        val brand = picked as Lists
        // A non-zero id keeps the equality below from passing on two defaults.
        assertNotEquals(0, brand.identifier)
        assertEquals(brand.identifier, info.brand.id)
        assertEquals(brand.title, info.brand.title)
    }
}
