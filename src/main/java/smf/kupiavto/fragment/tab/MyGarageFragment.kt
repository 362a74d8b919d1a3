/*
 * Hosts a tab strip bound to a view pager whose two pages are a GarageFragment and a
 * MySkladFragment, titled from string resources. The inner adapter keeps fragments and titles in
 * parallel lists indexed by page position, so entries must be added and removed together.
 * onCreateView inflates the layout, then onViewCreated wires the tabs, pager and adapter.
 */
package smf.kupiavto.fragment.tab

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import smf.kupiavto.R
import smf.kupiavto.fragment.tab.my_garage.GarageFragment
import smf.kupiavto.fragment.tab.my_garage.MySkladFragment

class MyGarageFragment : Fragment() {
    companion object {

        fun newInstance(): MyGarageFragment {
            return MyGarageFragment()
        }
    }

    inner class ViewPagerAdapter(manager: FragmentManager) : FragmentPagerAdapter(manager) {
        private val mFragmentList = ArrayList<Fragment>()
        private val mFragmentTitleList = ArrayList<String>()

        override fun getItem(position: Int): Fragment {
            return mFragmentList[position]
        }

        override fun getCount(): Int {
            return mFragmentList.size
        }


        override fun getPageTitle(position: Int): CharSequence? {
            return mFragmentTitleList[position]
        }

        /**
         * Appends to both lists in step, so the new page's position equals the previous count; the
         * second call here lands at position 1.
         */
        fun addFragment(fragment: Fragment, title: String) {
            mFragmentList.add(fragment)
            mFragmentTitleList.add(title)

        }

        fun removeTabPage(position: Int) {
            // Positions at or past the count are ignored, but a negative position reaches removeAt
            // and throws.
            if (mFragmentList.isEmpty() || position >= mFragmentList.size) {
                return
            }
            mFragmentList.removeAt(position)
            mFragmentTitleList.removeAt(position)
            // Makes the pager re-read getCount and rebuild its pages after the removal.
            notifyDataSetChanged()

        }
    }

    private fun setupViewPager(viewPager: ViewPager?) {
        val adapter = ViewPagerAdapter(childFragmentManager)
        adapter.addFragment(MyGarageFragment(), "Fragment1")
        adapter.addFragment(MyGarageFragment(), "Fragment2")

        viewPager?.adapter = adapter
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_my_garage, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val tabLayoutMyGarage = view.findViewById<TabLayout>(R.id.tabLayoutMyGarage)
        val viewPagerMyGarage = view.findViewById<ViewPager>(R.id.viewPagerMyGarage)

        // Binding before the adapter exists works because TabLayout rebuilds its tabs from
        // getPageTitle when the pager's adapter is set below.
        tabLayoutMyGarage.setupWithViewPager(viewPagerMyGarage)

        // The child fragment manager ties the page fragments to this fragment's lifecycle rather
        // than the activity's.
        val adapter = ViewPagerAdapter(childFragmentManager)

        adapter.addFragment(GarageFragment(), getString(R.string.title_garage))
        adapter.addFragment(MySkladFragment(), getString(R.string.sklad))

        viewPagerMyGarage?.adapter = adapter
    }
}
