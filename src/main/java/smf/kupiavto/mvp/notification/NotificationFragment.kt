/*
 * Shows notification categories in a swipe-to-refresh list backed by NotificationPresenter.
 * onViewCreated builds the presenter, attaches this fragment as its view, sets up the list and
 * starts a load. The presenter then reports back through loadData, onLoading, onError and
 * showNoInternet. The list field is the same ArrayList the adapter holds, so loadData only refills
 * it and notifies. Tapping a category opens NotificationActivity with the category's type and big
 * icon.
 */
package smf.kupiavto.mvp.notification

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.synthetic.main.fragment_notifications_category.*

import smf.kupiavto.R
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.activity.NotificationActivity
import smf.kupiavto.interfaces.NotificationClickListener
import smf.kupiavto.model.NotificationType

class NotificationFragment : Fragment(), NotificationContract.NotificationView {

    /**
     * Shared with the adapter by reference; it is refilled in place and never reassigned.
     */
    private var list = java.util.ArrayList<NotificationType>()
    private lateinit var adapter: NotificationCategoryAdapter
    private lateinit var presenter: NotificationPresenter
    private lateinit var activityM: Activity

    private fun initListeners() {
        refreshLayout.setOnRefreshListener {
            presenter.getNotifications()
        }
    }

    private fun initRV() {
        notificationCategoryList.layoutManager = LinearLayoutManager(context)
        notificationCategoryList.addItemDecoration(DividerItemDecoration(context, RecyclerView.VERTICAL).apply {
            this.setDrawable(ContextCompat.getDrawable(context!!, R.drawable.divider)!!)
        })
        // activityM must be set before this runs, which is why onViewCreated assigns it first.
        adapter = NotificationCategoryAdapter(activityM, list)
        notificationCategoryList.adapter = adapter

        adapter.setOnItemClickListener(NotificationClickListener { _, item ->
            startActivity(
                Intent(activity, NotificationActivity::class.java).apply {
                    putExtra("type", item.type)
                    putExtra("image", item.icon.big)
                })
        })
    }

    /**
     * Replaces the whole contents, so an empty list empties the screen.
     */
    override fun loadData(models: List<NotificationType>) {
        list.clear()
        list.addAll(models)
        adapter.notifyDataSetChanged()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_notifications_category, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches this view from the presenter that onViewCreated attached it to.
        presenter.detach()
    }

    override fun onError() {
        activity?.apply {
            Toast.makeText(
                this,
                    this@NotificationFragment.getString(R.string.try_again),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    override fun onLoading(isDone: Boolean) {
        // isDone false shows the refresh spinner and true hides it.
        refreshLayout.isRefreshing = !isDone
    }


    override fun onResume() {
        super.onResume()
        // Reloads each time the fragment resumes, so on first display this runs after the load
        // already started in onViewCreated.
        presenter.getNotifications()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activityM = activity as BaseActivity
        presenter = NotificationPresenter(activityM as BaseActivity)
        presenter.attachView(this)

        initRV()
        initListeners()

        presenter.getNotifications()

    }

    override fun showNoInternet() {
        // Only the refresh layout changes are guarded by the view check; the no-internet panel and
        // retry button are used either way.
        if (view != null) {
            refreshLayout.isRefreshing = false
            refreshLayout.visibility = View.GONE
        }
        linearLayoutNoInternetConnection.visibility = View.VISIBLE

        // Retry restores the list, hides the panel and loads again.
        refreshInternet.setOnClickListener {
            refreshLayout.visibility = View.VISIBLE
            linearLayoutNoInternetConnection.visibility = View.GONE
            presenter.getNotifications()
        }
    }
}
