/*
 * Gives activities, fragments and plain callers one entry point for building an AuthGuard.
 * Construction runs the callback at once, and the guard object is not kept.
 */
@file:JvmName("AuthGuardKt")

package smf.kupiavto.mvp.sn.common

import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData

import smf.kupiavto.mvp.sn.models.ProfileData

fun SNBaseActivity.setupAuthGuard(f: ((LiveData<ProfileData>) -> Unit)) {
    AuthGuard(this, f)
}

fun SNBaseFragment.setupAuthGuard(f: ((LiveData<ProfileData>) -> Unit)) {
    // requireActivity throws when the fragment is not attached to an activity.
    AuthGuard(requireActivity(), f)
}

fun setupAuthGuard(fragment: Fragment, f: ((LiveData<ProfileData>) -> Unit)) {
    AuthGuard(fragment.requireActivity(), f)
}
