package smf.kupiavto.mvp.sn.views.profile

import android.os.Bundle

import androidx.fragment.app.Fragment

import smf.kupiavto.R
import smf.kupiavto.mvp.parts.list.intro.SNPartsSearchFragment
import smf.kupiavto.mvp.sn.common.SNBaseActivity
import smf.kupiavto.mvp.sn.views.universalSearch.SNSearchFragment

/**
 * The search screen (both fragments show a back button when their activity is this one): its tabs are the search of
 * users (SNSearchFragment) and the search over everything (SNPartsSearchFragment), whose results of a type open
 * SNSearchResultsActivity.
 */
class SNSearchActivity : SNBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showTabs(listOf<Pair<Int, () -> Fragment>>(
            R.string.search_users to { SNSearchFragment.newInstance().apply { arguments = intent.extras } },
            R.string.a_poisk_zapchastey to { SNPartsSearchFragment.newInstance().apply { arguments = intent.extras } }
        ), 0)
    }
}
