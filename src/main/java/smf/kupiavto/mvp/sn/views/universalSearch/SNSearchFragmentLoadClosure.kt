package smf.kupiavto.mvp.sn.views.universalSearch

import androidx.lifecycle.LiveData

import smf.kupiavto.mvp.sn.models.ProfileData

// No-op callback for the loaded profile data.
internal object SNSearchFragmentLoadClosure : (LiveData<ProfileData>) -> Unit {
    /**
     * The LiveData is ignored; nothing observes it.
     */
    override fun invoke(it: LiveData<ProfileData>) {
    }
}
