/*
 * Defines the notification screen's view callbacks and a presenter that loads notification
 * categories into it; onLoading(false) means loading is in progress.
 */
package smf.kupiavto.mvp.notification

import smf.kupiavto.model.NotificationType
import smf.kupiavto.mvp.base.BasePresenter

interface NotificationContract {
    interface NotificationView {
        fun loadData(models: List<NotificationType>)
        fun onLoading(isDone: Boolean)
        fun onError()

        fun showNoInternet()
    }

    interface GetNotificationPresenter : BasePresenter<NotificationView> {
        fun getNotifications()
    }


}
