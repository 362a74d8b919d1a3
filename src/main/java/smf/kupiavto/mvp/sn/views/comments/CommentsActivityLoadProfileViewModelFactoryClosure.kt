/*
 * Builds the CommentsViewModel for CommentsActivity from the app and the activity, whatever class
 * is requested; the unchecked cast relies on callers asking for CommentsViewModel.
 */
package smf.kupiavto.mvp.sn.views.comments

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import smf.kupiavto.AvtoVseApplication

class CommentsActivityLoadProfileViewModelFactoryClosure(private val app : AvtoVseApplication, private val activity: CommentsActivity) : ViewModelProvider.Factory
{
    override fun <T : ViewModel> create(aClass: Class<T>): T
        = CommentsViewModel(app, activity) as T
}
