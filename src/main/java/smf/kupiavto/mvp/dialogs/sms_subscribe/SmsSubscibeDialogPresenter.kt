/*
 * Holds the dialog view between attachView and detachView. updateLater asks an attached view to
 * dismiss its dialog and does nothing once detached, while updateNow does nothing.
 */
package smf.kupiavto.mvp.dialogs.sms_subscribe

import android.app.Activity
import smf.kupiavto.mvp.dialogs.sms_subscribe.SmsSubscribeDialogController.SmsSubscribeDialogMvpView

class SmsSubscibeDialogPresenter(var activity: Activity) :
    SmsSubscribeDialogController.SmsSubscribeDialogMvpPresenter<SmsSubscribeDialogMvpView> {

    var view: SmsSubscribeDialogMvpView? = null

    override fun detachView() {
        this.view = null
    }

    override fun updateLater() {
        view?.dissmissDialog()
    }

    override fun updateNow() {
    }

    override fun attachView(view: SmsSubscribeDialogMvpView) {
        this.view = view
    }
}
