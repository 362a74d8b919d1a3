/*
 * Callback for a tapped notification row, given its position and NotificationType.
 */
package smf.kupiavto.interfaces;

import smf.kupiavto.model.NotificationType;

public interface NotificationClickListener {
    void onListClick(int position, NotificationType notificationType);
}
