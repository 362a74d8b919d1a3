package smf.kupiavto.adapter

import android.view.View
import androidx.fragment.app.Fragment

/**
 * The posts search screen; its filter block is the one the mini filter of PostListAdapter shows and hides
 */
class SearchPostsFragment : Fragment() {
    companion object {
        lateinit var layoutFilter: View
    }
}
