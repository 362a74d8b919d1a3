/*
 * Edits the phone list of a profile. It takes the "profile" extra, or else the signed-in profile,
 * or else an empty one, edits a copy, and saves it through the common repository. A successful
 * save also reloads the signed-in profile and closes the screen.
 */
package smf.kupiavto.mvp.sn.views.profile.editProfile

import android.os.Bundle

import kotlinx.android.synthetic.main.activity_sn_profile_contacts_edit.*

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.mvp.sn.common.SNBaseActivity
import smf.kupiavto.mvp.sn.common.showToast
import smf.kupiavto.mvp.sn.models.Phone
import smf.kupiavto.mvp.sn.models.ProfileData

/** A business profile's ("profile") phones, one a line. */
class SNProfileContactsEditActivity : SNBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sn_profile_contacts_edit)
        toolbar.setNavigationOnClickListener { finish() }
        val app = application as AvtoVseApplication
        // The edits go to the copy, so the passed or cached profile object is not modified before
        // the save.
        val profile = (intent.getSerializableExtra("profile") as ProfileData? ?: app.commonDataRepository.authProfile.value ?: ProfileData()).copy()
        editPhones.setText(profile.phones.joinToString("\n") { it.phone })

        saveBtn.setOnClickListener {
            // Every line is trimmed and blank lines are dropped. For example, " 123 \n\n456" gives
            // two phones, "123" and "456", each created with both flags false.
            profile.phones = ArrayList(editPhones.text.lines().map { it.trim() }.filter { it.isNotEmpty() }.map { Phone(it, false, false) })
            triggerHud(true)
            // Failures go to the activity as the OnFailureListener. That path does not hide the
            // HUD here.
            app.commonDataRepository.saveProfileData(profile).addOnFailureListener(this).addOnSuccessListener { saved ->
                triggerHud(false)
                // After a successful save the profile reload is started but not awaited, and the
                // screen finishes at once. A false result keeps the screen open for another try.
                if (saved) {
                    app.commonDataRepository.reloadProfileData()
                    showToast(getString(R.string.a_profili_uspeshno_sohranen))
                    finish()
                } else {
                    showToast(getString(R.string.a_chtoto_poshlo_ne_tak_poprobuyte_pozhaluysta_esche_raz_chuti_pozzhe_))
                }
            }
        }
    }
}
