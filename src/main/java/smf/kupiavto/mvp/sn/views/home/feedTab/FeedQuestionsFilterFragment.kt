/*
 * Fragment showing the question feed item layout, with a private helper that edits the count badge
 * in the host activity's first tab.
 */
package smf.kupiavto.mvp.sn.views.home.feedTab

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.material.tabs.TabLayout
import smf.kupiavto.R

class FeedQuestionsFilterFragment: Fragment() {

    // Decrements the badge counter on the first tab and hides it once it reaches zero
    private fun changeTabView() {
        val tabs = requireActivity().findViewById<TabLayout>(R.id.tabs) as TabLayout
        // Throws if there is no first tab or it has no custom view.
        val v = tabs.getTabAt(0)!!.customView!!
        // The badge text must parse as an integer, or toInt throws; "0" gives -1, which is clamped
        // to 0.
        val count = Math.max(0, v!!.findViewById<TextView>(R.id.badge).text.toString().toInt() - 1)
        v!!.findViewById<TextView>(R.id.badge).text = "" + count
        if (count > 0)
            v!!.findViewById<TextView>(R.id.badge).visibility = View.VISIBLE
        else
            v.findViewById<TextView>(R.id.badge).visibility = View.GONE
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.car_question_feed_item, container, false)
    }

}
