/*
 * Applies the sort picked in a dialog: it stores sorts[which] in the shared post filter, refreshes
 * header row 0 and reloads page 1, so sorts must follow the dialog's item order.
 */
package smf.kupiavto.fragment.tab

import android.content.DialogInterface
import smf.kupiavto.modelData.dao.PostFilterDataObject

internal class PostsFragmentInitRVPostsSortClosure(private val sorts: List<Sort>, private val postsFragment: PostsFragment) : Function2<DialogInterface, Int, Unit> {
    override fun invoke(dialog: DialogInterface, which: Int) {
        PostFilterDataObject.postFilterParams.sort = sorts[which]
        postsFragment.adapter.notifyItemChanged(0)
        postsFragment.getPostData(1)
    }
}
