/*
 * Passes the position of each newly selected posts tab to the adapter's listener. Unselect and
 * reselect are ignored, so tapping the current tab triggers nothing.
 */
package smf.kupiavto.mvp.base

import com.google.android.material.tabs.TabLayout

class CommonFilterAdapterViewHolderMiniFilterBindDataClosure : TabLayout.OnTabSelectedListener {

    private val adapter: CommonFilterAdapter

    constructor(adapter: CommonFilterAdapter) {
        this.adapter = adapter
    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        if (tab != null) {
            adapter.listener.changePostTab(tab.position)
        }
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {}

    override fun onTabReselected(tab: TabLayout.Tab?) {}
}
