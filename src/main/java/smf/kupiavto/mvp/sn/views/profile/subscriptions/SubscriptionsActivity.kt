/*
 * Shows a paged list of a profile's subscribers or subscriptions. The activity reads the profile
 * and the list type from the intent and builds SubscriptionsViewModel through a custom factory. It
 * feeds the view model's LiveData into SubscriptionsAdapter. The adapter calls back here to load
 * more pages and to subscribe or unsubscribe, and each row's canSubscribe flag is flipped only
 * after the server confirms.
 */
package smf.kupiavto.mvp.sn.views.profile.subscriptions

import android.os.Bundle

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager

import kotlinx.android.synthetic.main.activity_likers.*

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.mvp.sn.common.SNBaseActivity
import smf.kupiavto.mvp.sn.models.FeedPostTag
import smf.kupiavto.mvp.sn.models.ProfileData
import smf.kupiavto.mvp.sn.models.SubscriptionData

/** Subscribers or subscriptions ("type") of a profile ("profile"; my own when none is given), page by page. */
class SubscriptionsActivity : SNBaseActivity(), SubscriptionsAdapter.Listener {

    /**
     * Passed in the "type" extra as a Serializable. It chooses both the toolbar title and the
     * adapter's mode.
     */
    enum class TYPE { SUBCRIPTIONS, SUBSCRIBERS }

    private lateinit var mViewModel: SubscriptionsViewModel
    private lateinit var adapter: SubscriptionsAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_likers)
        toolbar.setNavigationOnClickListener { finish() }

        val app = application as AvtoVseApplication
        // The signed-in profile, or an empty one. The adapter receives it as the current user, and
        // it also stands in when no "profile" extra is given.
        val currentProfile = app.commonDataRepository.authProfile.value ?: ProfileData()
        val profile = intent.getSerializableExtra("profile") as ProfileData? ?: currentProfile
        // A missing "type" extra means subscribers.
        val type = intent.getSerializableExtra("type") as TYPE? ?: TYPE.SUBSCRIBERS
        toolbar.title = getString(if (type == TYPE.SUBSCRIBERS) R.string.a_podpischiki else R.string.a_podpiski)

        // A factory is needed because the view model takes constructor arguments.
        // ViewModelProvider returns the existing instance after rotation, so create runs only the
        // first time.
        mViewModel = ViewModelProvider(this, object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T = SubscriptionsViewModel(app, this@SubscriptionsActivity) as T
        }).get(SubscriptionsViewModel::class.java)

        adapter = SubscriptionsAdapter(this, type, currentProfile)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter

        // The observers are bound to this activity's lifecycle. Pages arrive through updateList
        // and the "more" flag lands on the adapter.
        mViewModel.subscriptions.observe(this, Observer { adapter.updateList(it) })
        mViewModel.hasMoreSubscriptions.observe(this, Observer { adapter.hasMoreSubscriptions = it })
        // init must run before loadPage. Both run on every onCreate, so a recreated activity
        // reloads from page 1.
        mViewModel.init(profile, type)
        mViewModel.loadPage(1)
    }

    override fun openProfile(nickname: String) {
    }

    /**
     * The adapter calls this when it needs more rows. The view model tracks which page comes next.
     */
    override fun loadMore() {
        mViewModel.loadNextPage()
    }

    /**
     * Only a successful call flips the flag and redraws that one row, so a failed request leaves
     * the button as it was.
     */
    override fun subscribe(tag: FeedPostTag, subscription: SubscriptionData, position: Int) {
        mViewModel.subscribe(tag, true).addOnSuccessListener {
            subscription.canSubscribe = false
            adapter.notifyItemChanged(position)
        }
    }

    override fun subscribe(profile: ProfileData, subscription: SubscriptionData, position: Int) {
        mViewModel.subscribe(profile, true).addOnSuccessListener {
            subscription.canSubscribe = false
            adapter.notifyItemChanged(position)
        }
    }

    /**
     * Unsubscribing goes through the same view-model call with false. On success the row offers
     * subscribing again.
     */
    override fun unsubscribe(tag: FeedPostTag, subscription: SubscriptionData, position: Int) {
        mViewModel.subscribe(tag, false).addOnSuccessListener {
            subscription.canSubscribe = true
            adapter.notifyItemChanged(position)
        }
    }

    override fun unsubscribe(profile: ProfileData, subscription: SubscriptionData, position: Int) {
        mViewModel.subscribe(profile, false).addOnSuccessListener {
            subscription.canSubscribe = true
            adapter.notifyItemChanged(position)
        }
    }
}
