/*
 * Loads the first page of one notification group and shows it as a list. The group key and icon
 * come from the "type" and "image" extras, each empty if missing. The adapter is attached to the
 * still-empty lists before the request, so the later notifyDataSetChanged is enough to fill it.
 */
package smf.kupiavto.activity

import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_likers.*

import org.json.JSONObject

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.adapter.NotificationItemAdapter
import smf.kupiavto.model.Notification

/** The notifications of one group ("type", the group's notificationGroup; "image", its icon) from the category list. */
class NotificationActivity : BaseActivity() {

    private val lists = ArrayList<Notification>()

    override fun getContentView() = R.layout.activity_likers

    override fun onViewReady(savedInstanceState: Bundle?, intent: android.content.Intent?) {
        toolbar.title = getString(R.string.notification)
        toolbar.setNavigationOnClickListener { finish() }
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = NotificationItemAdapter(this, lists, intent?.getStringExtra("image") ?: "")

        // Only page 1 is requested, and nothing here asks for later pages.
        val params = JSONObject().put("page", 1).put("notificationGroup", intent?.getStringExtra("type") ?: "")
        AvtoVseApplication.api.getNotificationItem(JSONObject().put("command", "myNotifications").put("params", params).toString())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ model ->
                lists.addAll(model.notifications)
                // The adapter holds this same lists object, so adding to it and then notifying
                // redraws the rows.
                recyclerView.adapter?.notifyDataSetChanged()
            }, { showToast(this, getString(R.string.try_again)) })
    }
}
