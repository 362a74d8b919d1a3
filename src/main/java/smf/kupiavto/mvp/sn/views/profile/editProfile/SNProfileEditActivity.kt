/*
 * Edits the signed-in user's name, nickname, bio and link on a copy of the cached profile. It
 * saves that copy and closes only after the cached profile has been reloaded.
 */
package smf.kupiavto.mvp.sn.views.profile.editProfile

import android.os.Bundle

import kotlinx.android.synthetic.main.activity_sn_profile_edit.*

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.mvp.sn.common.SNBaseActivity
import smf.kupiavto.mvp.sn.common.showToast
import smf.kupiavto.mvp.sn.models.ProfileData

/** My profile's name, nickname, bio and link. */
class SNProfileEditActivity : SNBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sn_profile_edit)
        toolbar.setNavigationOnClickListener { finish() }
        val app = application as AvtoVseApplication
        // This edits a copy of the signed-in profile, or of an empty ProfileData when none is
        // cached yet.
        val profile = (app.commonDataRepository.authProfile.value ?: ProfileData()).copy()
        editName.setText(profile.name)
        editNickname.setText(profile.nickname)
        editBio.setText(profile.bio)
        editLink.setText(profile.link)

        saveBtn.setOnClickListener {
            // Every field is trimmed before saving, so surrounding spaces never reach the server.
            profile.name = editName.text.toString().trim()
            profile.nickname = editNickname.text.toString().trim()
            profile.bio = editBio.text.toString().trim()
            profile.link = editLink.text.toString().trim()
            triggerHud(true)
            // Save failures are handled by the activity as the OnFailureListener. A false result
            // hides the HUD, shows a toast and keeps the screen open.
            app.commonDataRepository.saveProfileData(profile).addOnFailureListener(this).addOnSuccessListener { saved ->
                if (!saved) {
                    triggerHud(false)
                    showToast(getString(R.string.a_chtoto_poshlo_ne_tak_poprobuyte_pozhaluysta_esche_raz_chuti_pozzhe_))
                    return@addOnSuccessListener
                }
                // The screen waits for the reload to complete before finishing. It finishes even
                // if the reload fails, since the complete listener runs in both cases.
                app.commonDataRepository.reloadProfileData().addOnCompleteListener {
                    triggerHud(false)
                    showToast(getString(R.string.a_profili_uspeshno_sohranen))
                    finish()
                }
            }
        }
    }
}
