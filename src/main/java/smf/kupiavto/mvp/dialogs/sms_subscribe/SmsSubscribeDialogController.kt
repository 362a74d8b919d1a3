/*
 * Defines the dialog's contracts: a view that can dismiss itself, and a presenter that attaches a
 * view, detaches it and handles two choices.
 */
package smf.kupiavto.mvp.dialogs.sms_subscribe

public interface SmsSubscribeDialogController {
    public interface SmsSubscribeDialogMvpView {
        public fun dissmissDialog()
    }

    public interface SmsSubscribeDialogMvpPresenter<V> {
        public fun attachView(view : V)
        public fun detachView()
        public fun updateLater()
        public fun updateNow()
    }
}
