/*
 * Lists who liked a feed post or a comment. onCreate builds LikersViewModel through a factory,
 * feeds its likes and hasMoreSubscriptions into a LikersAdapter that holds the signed-in profile,
 * then calls init with whichever of the two extras is present. The adapter calls back loadMore,
 * subscribe and unsubscribe.
 */
package smf.kupiavto.mvp.sn.views.viewLikers

import android.os.Bundle
import android.view.View

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager

import kotlinx.android.synthetic.main.activity_likers.*

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.mvp.sn.common.SNBaseActivity
import smf.kupiavto.mvp.sn.models.FeedPost
import smf.kupiavto.mvp.sn.models.FeedPostComment
import smf.kupiavto.mvp.sn.models.FeedPostLike
import smf.kupiavto.mvp.sn.models.ProfileData

/** Who liked a feed post ("feedPost") or a comment ("feedPostComment"), page by page, with subscribe buttons. */
class LikersActivity : SNBaseActivity(), LikersAdapter.Listener {

    private lateinit var mViewModel: LikersViewModel
    private lateinit var adapter: LikersAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_likers)
        toolbar.setNavigationOnClickListener { finish() }

        val app = application as AvtoVseApplication
        mViewModel = ViewModelProvider(this, object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T = LikersViewModel(app, this@LikersActivity) as T
        }).get(LikersViewModel::class.java)

        // Without a signed-in profile, the adapter gets an empty ProfileData.
        adapter = LikersAdapter(this, app.commonDataRepository.authProfile.value ?: ProfileData())
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter

        // Each update hands the adapter a fresh ArrayList copy of the list.
        mViewModel.likes.observe(this, Observer { adapter.updateList(ArrayList(it)) })
        mViewModel.hasMoreSubscriptions.observe(this, Observer { adapter.hasMoreSubscriptions = it })
        // Both casts allow null: one screen serves both post likes and comment likes, and
        // whichever extra is not given stays null.
        mViewModel.init(intent.getSerializableExtra("feedPost") as FeedPost?,
            intent.getSerializableExtra("feedPostComment") as FeedPostComment?)
    }

    override fun loadMore() {
        mViewModel.loadNextPage()
    }

    override fun openProfile(nickname: String) {
    }

    override fun subscribe(profile: ProfileData, like: FeedPostLike, position: Int) {
        // The row's canSubscribe flag flips only after the server call succeeds, and only that row
        // is redrawn; on failure nothing changes.
        mViewModel.subscribe(profile, true).addOnSuccessListener {
            like.canSubscribe = false
            adapter.notifyItemChanged(position)
        }
    }

    override fun unsubscribe(profile: ProfileData, like: FeedPostLike, position: Int) {
        mViewModel.subscribe(profile, false).addOnSuccessListener {
            // The reverse of subscribe: success makes the row offer subscribing again.
            like.canSubscribe = true
            adapter.notifyItemChanged(position)
        }
    }
}
