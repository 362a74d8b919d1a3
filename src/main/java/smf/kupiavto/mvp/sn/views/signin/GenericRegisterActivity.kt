/*
 * Hides the action bar and sends each of three buttons to its own screen: sign-in, registration by
 * e-mail, or phone registration, which is RegisterActivity from another package. getContentView
 * names the layout whose views onViewReady wires.
 */
package smf.kupiavto.mvp.sn.views.signin

import android.content.Intent
import android.os.Bundle

import kotlinx.android.synthetic.main.activity_generic_register.*

import smf.kupiavto.R
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.activity.register.RegisterActivity

// Вход и регистрация: выбор способа
class GenericRegisterActivity : BaseActivity() {

    override fun getContentView(): Int = R.layout.activity_generic_register

    override fun onViewReady(savedInstanceState: Bundle?, intent: Intent?) {
        supportActionBar?.hide()
        buttonSignIn.setOnClickListener {
            startActivity(Intent(this, GenericSignInActivity::class.java))
        }
        buttonRegisterByEmail.setOnClickListener {
            startActivity(Intent(this, GenericRegisterByEmailActivity::class.java))
        }
        buttonRegisterByPhone.setOnClickListener {
            startActivity(Intent(this, RegisterActivity::class.java))
        }
    }
}
