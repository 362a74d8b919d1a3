/*
 * Checks BaseActivity.showCrudList. It opens an AlertDialog whose list is filled from the
 * "crudListCarBody" dictionary through the test backend. Tapping a row hands that row's Lists item
 * to the callback and dismisses the dialog.
 */
package smf.kupiavto.activity

import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

import smf.kupiavto.R
import smf.kupiavto.TestBackend
import smf.kupiavto.model.Lists

@RunWith(RobolectricTestRunner::class)
class BaseActivityCrudListTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() = TestBackend.synchronousRx()
    }

    @Test
    fun showCrudListLoadsTheDictionaryAndHandsBackTheChosenItem() {
        val activity = Robolectric.buildActivity(BaseActivity::class.java).setup().get()
        var chosen: Any? = null

        BaseActivity.showCrudList(activity, activity.layoutInflater, "crudListCarBody", "", "Кузов", "carBody_id") { chosen = it }

        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val recycler = dialog.findViewById<RecyclerView>(R.id.recyclerViewCrudList)!!
        assertTrue(recycler.adapter!!.itemCount > 1)

        // Robolectric does not lay out this list by itself, so it is measured and laid out at 480
        // by 800 to create view holders for the visible rows.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        recycler.layout(0, 0, 480, 800)
        // Position 1 is used; the item count check above ensures that a second row exists.
        val row = recycler.findViewHolderForAdapterPosition(1)!!.itemView
        row.performClick()

        assertEquals(row.findViewById<TextView>(R.id.textViewBottomSheetTitle).text.toString(), (chosen as Lists).title)
        assertFalse(dialog.isShowing)
    }
}
