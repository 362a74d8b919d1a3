package smf.kupiavto.mvp.sn.common

import android.content.Intent

import com.google.android.gms.tasks.OnFailureListener

import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.mvp.sn.views.signin.GenericRegisterActivity

abstract class SNBaseActivity : BaseActivity(), OnFailureListener {

    // Гость отправляется на регистрацию
    fun needRegister() {
        startActivity(Intent(this, GenericRegisterActivity::class.java))
    }

    override fun onFailure(e: Exception) {
        triggerHud(false)
        BaseActivity.showToast(this, e.message)
    }
}
