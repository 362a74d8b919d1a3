/*
 * Gives a pager one tab per title in listPenalty. The first three positions get fragments whose
 * argument bundles come from the constructor values, and any later position gets a
 * PenaltyFragmentGRNZ with no arguments. The fragment live at each position is tracked from
 * instantiateItem to destroyItem. Since getItemPosition returns POSITION_NONE,
 * notifyDataSetChanged makes the pager drop and rebuild its pages, and the new pages read the
 * current values of the var fields.
 */
package smf.kupiavto.mvp.penalty

import android.os.Bundle
import android.util.SparseArray
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import smf.kupiavto.mvp.penalty.grnz.PenaltyFragmentGRNZ
import smf.kupiavto.mvp.penalty.iin.PenaltyFragmentBIN
import smf.kupiavto.mvp.penalty.iin.PenaltyFragmentIIN
import smf.kupiavto.mvp.penalty.iin.PenaltyFragmentName

/**
 * A [FragmentStatePagerAdapter] that returns a fragment corresponding to
 * one of the sections/tabs/pages.
 */
class PenaltySectionsPagerAdapter(fm: FragmentManager, private var listPenalty: List<String>, var from: String, var customGrnz: String, var customTp: String, var customIin: String, var customBin: String, var carCode: String, var notifyPenalty: Boolean) : FragmentStatePagerAdapter(fm) {

    /**
     * Keyed by page position, it holds whatever super.instantiateItem returned, which may be a
     * fragment restored from saved state rather than one just built by getItem.
     */
    private val registeredFragments = SparseArray<Fragment>()

    override fun getItem(position: Int): Fragment {
        // getItem is called to instantiate the fragment for the given page.

        return when (position) {
            // The IIN page gets from, iin, customTp, carCode and notifyPenalty, but not bin or
            // customGrnz.
            0 -> {
                val bundle = Bundle()
                bundle.putString("from", from)
                bundle.putString("iin", customIin)
                bundle.putString("customTp", customTp)
                bundle.putString("carCode", carCode)
                bundle.putBoolean("notifyPenalty", notifyPenalty)
                val fragInfo = PenaltyFragmentIIN()
                fragInfo.arguments = bundle

                fragInfo
            }
            // Of all the pages, only this one also receives bin and customGrnz.
            1 -> {
                val bundle = Bundle()
                bundle.putString("from", from)
                bundle.putString("iin", customIin)
                bundle.putString("bin", customBin)
                bundle.putString("customGrnz", customGrnz)
                bundle.putString("customTp", customTp)
                bundle.putString("carCode", carCode)
                bundle.putBoolean("notifyPenalty", notifyPenalty)
                val fragInfo = PenaltyFragmentBIN()
                fragInfo.arguments = bundle

                fragInfo
            }
            // This page gets the same keys as position 0.
            2 -> {
                val bundle = Bundle()
                bundle.putString("from", from)
                bundle.putString("iin", customIin)
                bundle.putString("customTp", customTp)
                bundle.putString("carCode", carCode)
                bundle.putBoolean("notifyPenalty", notifyPenalty)
                val fragInfo = PenaltyFragmentName()
                fragInfo.arguments = bundle

                fragInfo
            }
            else -> {
                // Every position from 3 up falls here. With five titles, for example, positions 3
                // and 4 are both plate pages.
                PenaltyFragmentGRNZ()
            }
        }
    }

    override fun getCount(): Int {
        // The page count comes from the titles alone, so two titles show only the IIN and BIN
        // pages.
        return listPenalty.size
    }

    override fun getPageTitle(position: Int): CharSequence {
        // A position past the end of listPenalty throws.
        return listPenalty[position]
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val fragment = super.instantiateItem(container, position) as Fragment
        registeredFragments.put(position, fragment)
        return fragment
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        // The entry is removed before the superclass destroys the fragment, so the array never
        // keeps a page that is gone.
        registeredFragments.remove(position)
        super.destroyItem(container, position, obj)
    }

    override fun getItemPosition(`object`: Any): Int {
        // Reporting every page as changed is what forces the rebuild on each notifyDataSetChanged,
        // at the cost of recreating pages that did not change.
        return POSITION_NONE
    }
}
