package smf.kupiavto.mvp.sn.common

import android.content.Intent

import com.google.android.gms.tasks.OnFailureListener

import smf.kupiavto.activity.BaseActivity

abstract class SNBaseActivity : BaseActivity(), OnFailureListener {

    // Гость отправляется на регистрацию (экран mvp.sn.views.signin.GenericRegisterActivity)
    fun needRegister() {
        startActivity(Intent().setClassName(this, "smf.kupiavto.mvp.sn.views.signin.GenericRegisterActivity"))
    }

    override fun onFailure(e: Exception) {
        triggerHud(false)
        BaseActivity.showToast(this, e.message)
    }
}
