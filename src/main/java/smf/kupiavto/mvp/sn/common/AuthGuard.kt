/*
 * Hands a callback the application-wide LiveData of the signed-in profile as soon as a guard is
 * constructed.
 */
package smf.kupiavto.mvp.sn.common

import android.app.Activity

import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LiveData

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.mvp.sn.models.ProfileData

class AuthGuard(private val activity: Activity, f: ((LiveData<ProfileData>) -> Unit)) :
    LifecycleObserver {

    /**
     * A single profile held on the companion and shared by every instance.
     */
    companion object {var currentProfile = ProfileData()}

    init {
        // The activity's application must be AvtoVseApplication, or this cast throws.
        f.invoke((activity.application as AvtoVseApplication).commonDataRepository.authProfile)
    }
}
