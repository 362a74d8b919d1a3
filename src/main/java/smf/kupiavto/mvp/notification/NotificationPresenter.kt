/*
 * Builds a JSON command that asks for notification groups and sends it through the application's
 * API on an IO thread. The result is delivered to the attached view on the main thread. attachView
 * sets the view and detach clears it, and each callback checks for null, so results that arrive
 * after detach are dropped. The view gets onLoading(false) before the request and onLoading(true)
 * when it ends, whether by success, error or no network.
 */
package smf.kupiavto.mvp.notification

import android.app.Activity

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.json.JSONException
import org.json.JSONObject

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.helpers.Config

class NotificationPresenter(var notifiactionFragment: Activity) : NotificationContract.GetNotificationPresenter {
    private var view: NotificationContract.NotificationView? = null


    override fun getNotifications() {

        if (view != null)
            view!!.onLoading(false)

        // Without a network, no request is sent: the view is told loading ended and shown the
        // no-internet state, then the method returns.
        if (!Config.newInstance(notifiactionFragment).isNetworkAvailable(notifiactionFragment)) {
            if (view != null)
                view!!.onLoading(true)
            if (view != null)
                view!!.showNoInternet()
            return
        }

        // The body takes the form {"params":{},"command":"notification_groups"}; a JSONException
        // from put is only printed, and the request still goes out.
        val mainObject = JSONObject()
        val paramsObject = JSONObject()
        try {
            mainObject.put("params", paramsObject)
            mainObject.put("command", "notification_groups")
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        val dataJson = mainObject.toString()
        AvtoVseApplication.api.getNotifications(dataJson)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { model ->
                    if (view != null)
                    view!!.onLoading(true)
                    // Only status 200 reaches loadData; any other status just ends loading and
                    // leaves the view unchanged.
                    if (model.status == 200) {
                    if (view != null)
                    view!!.loadData(model.notificationTypes)
                    }
                    },
                    { throwable ->
                    if (view != null)
                    view!!.onLoading(true)
                    try {
                    if (view != null)
                    // Any exception the view's onError throws is swallowed.
                    view!!.onError()
                    } catch (ignored: Exception) {
                    }
                    }
                )
    }

    override fun attachView(view: NotificationContract.NotificationView) {
        this.view = view
    }

    override fun detach() {
        view = null
    }

    override fun showLoadingDialog() {

    }

    override fun hideLoadingDialog() {

    }
}
