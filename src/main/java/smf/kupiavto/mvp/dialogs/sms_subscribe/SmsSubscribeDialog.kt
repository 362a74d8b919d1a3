/*
 * Shows a two-button dialog whose text is the given title. Either button makes the presenter
 * dismiss the dialog and then passes the choice to the callback: 0 for the later button and 1 for
 * the now button. onCreateView creates the presenter and attaches this dialog to it. onClick
 * depends on that presenter, so clicks must only arrive after the view is built.
 */
package smf.kupiavto.mvp.dialogs.sms_subscribe

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.View.OnClickListener
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import smf.kupiavto.R
import smf.kupiavto.interfaces.MyCallback
import smf.kupiavto.model.UserPenaltySubscription
import smf.kupiavto.mvp.dialogs.sms_subscribe.SmsSubscribeDialogController.SmsSubscribeDialogMvpView

/**
 * With the defaults, the title is empty, the subscription has no last penalty result, and the
 * callback ignores the value it receives.
 */
public class SmsSubscribeDialog(
  private val title: String = "",
  private val userPenaltySubscription: UserPenaltySubscription = UserPenaltySubscription(lastPenaltyResult = null),
  private val callback: MyCallback = MyCallback { }
) : DialogFragment(), SmsSubscribeDialogMvpView, OnClickListener {

    // Assigned in onCreateView. Because it is lateinit, reading it before then throws.
    private lateinit var presenter: SmsSubscibeDialogPresenter

    override fun dissmissDialog() {
        super.dismiss()
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.buttonUpdateAppLater -> {
                presenter.updateLater()
                callback.process(0)
            }
            R.id.buttonUpdateAppNow -> {
                // This also calls updateLater rather than updateNow, so this button dismisses the
                // dialog too; only the value sent to the callback differs.
                presenter.updateLater()
                callback.process(1)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.sms_subscribe_dialog, container, false)
        if (activity != null) {
            val activity: Activity = requireActivity();
            presenter = SmsSubscibeDialogPresenter(activity)
        }
        presenter.attachView(this)
        view.findViewById<TextView>(R.id.textViewSubscribeText).text = title
        view.findViewById<Button>(R.id.buttonUpdateAppLater).setOnClickListener(this)
        view.findViewById<Button>(R.id.buttonUpdateAppNow).setOnClickListener(this)
        return view
    }
}
