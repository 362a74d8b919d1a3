/*
 * Shown when the session has ended. onCreate writes userid 0 and an empty token into the default
 * preferences. The sign-in button opens GenericRegisterActivity in a new task that clears the back
 * stack, so the screens of the old session cannot be returned to.
 */
package smf.kupiavto.activity

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import kotlinx.android.synthetic.main.activity_session_end.*

import smf.kupiavto.R
import smf.kupiavto.data_store.PreferenceHelper
import smf.kupiavto.data_store.PreferenceHelper.set
import smf.kupiavto.mvp.sn.views.signin.GenericRegisterActivity

class SessionEndActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_session_end)

        val prefs = PreferenceHelper.defaultPrefs(this)
        prefs["userid"] = 0
        prefs["token"] = ""

        btnSessionEndSignIn.setOnClickListener {
            val intent = Intent(this, GenericRegisterActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
        }
    }
}
