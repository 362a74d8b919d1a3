/*
 * Fetches the settings with "sn_get_notification_settings" into a list shared with
 * NotificationSettingsAdapter. For each click the adapter reports, it sends
 * "sn_set_notification_setting" with that setting's key and isOn. Both calls go through
 * api.getNotificationSettings. The save response is ignored, and a failure of either call shows a
 * try-again toast.
 */
package smf.kupiavto.mvp.sn.views.notification

import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_likers.*

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.interfaces.UniversalClickListener
import smf.kupiavto.mvp.sn.common.ApiCall
import smf.kupiavto.mvp.sn.models.NotificationSettings

/** Which kinds of notifications the user gets: one switch a kind, saved as it is turned. */
class SNNotificationSettingsActivity : BaseActivity(), UniversalClickListener {

    /**
     * Filled in place rather than replaced, since the adapter was handed this instance.
     */
    private val lists = ArrayList<NotificationSettings>()

    override fun getContentView() = R.layout.activity_likers

    override fun onViewReady(savedInstanceState: Bundle?, intent: android.content.Intent?) {
        toolbar.title = getString(R.string.notification)
        toolbar.setNavigationOnClickListener { finish() }
        val adapter = NotificationSettingsAdapter(this, lists, "")
        adapter.setOnItemClickListener(this)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter

        AvtoVseApplication.api.getNotificationSettings(ApiCall("sn_get_notification_settings").payload())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ model ->
                lists.clear()
                lists.addAll(model.notificationSettings)
                adapter.notifyDataSetChanged()
            }, { showToast(this, getString(R.string.try_again)) })
    }

    override fun onListClick(position: Int, model: Any?) {
        // Sends the isOn value the setting holds when the click arrives; the list is left as it is
        // whether the call succeeds or fails.
        val setting = model as NotificationSettings
        AvtoVseApplication.api.getNotificationSettings(ApiCall("sn_set_notification_setting")
            .addParameter("key", setting.key).addParameter("isOn", setting.isOn).payload())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ }, { showToast(this, getString(R.string.try_again)) })
    }
}
