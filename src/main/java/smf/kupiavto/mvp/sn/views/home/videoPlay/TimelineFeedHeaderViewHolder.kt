/*
 * Binds the header row of a timeline feed and handles clicks from the suggested profiles, parts
 * and posts pagers. bind restores the saved tab of a three-tab TabLayout and wires the create
 * button and filter block for the first tab. It then attaches a tab handler that, on each
 * selection, sends a FeedPostType to TimelineAdapter.Listener and swaps the button label, results
 * text and click targets. It also shows or hides the toolbar progress bar from the item's loading
 * flag. Pager clicks either start an activity with extras or go straight to the listener.
 */
package smf.kupiavto.mvp.sn.views.home.videoPlay

import android.content.Intent
import android.os.Build
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.annotation.RequiresApi

import com.google.android.material.tabs.TabLayout

import kohii.v1.core.Manager
import kohii.v1.exoplayer.Kohii

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.activity.views.PostViewActivity
import smf.kupiavto.model.Parts
import smf.kupiavto.model.Post
import smf.kupiavto.mvp.parts.list.PartsViewActivity
import smf.kupiavto.mvp.sn.models.FeedPost
import smf.kupiavto.mvp.sn.models.FeedPostType
import smf.kupiavto.mvp.sn.models.ProfileData
import smf.kupiavto.mvp.sn.views.home.videoPlay.suggested.SuggestedPartsPagerAdapter
import smf.kupiavto.mvp.sn.views.home.videoPlay.suggested.SuggestedPostsPagerAdapter
import smf.kupiavto.mvp.sn.views.home.videoPlay.suggested.SuggestedProfilesPagerAdapter
import smf.kupiavto.mvp.sn.views.profile.SNSearchActivity

class TimelineFeedHeaderViewHolder(itemView: View,
                                   val listener: TimelineAdapter.Listener,
                                   kohii: Kohii,
                                   manager: Manager)
    : TimelineViewHolder(itemView, listener, kohii, manager),
    SuggestedProfilesPagerAdapter.Listener,
    SuggestedPartsPagerAdapter.Listener,
    SuggestedPostsPagerAdapter.Listener {

    /**
     * Calls super.bind first, then applies this header's state. The saved tab is selected before
     * this call's tab handler is attached, so restoring it does not run that handler; the tab-0
     * wiring is therefore repeated directly below.
     */
    @RequiresApi(Build.VERSION_CODES.M)
    override fun bind(adapter: TimelineAdapter, timelineItem: TimelineItem) {
        super.bind(adapter, timelineItem)

        // getTabAt returns null for an index outside the tab count. For example, selectedTab 3
        // with three tabs gives null, so the safe call skips select() and no tab is changed.
        val sels = timelineItem.carQuestionFilter.selectedTab
        itemView.findViewById<TabLayout>(R.id.tabs).getTabAt(sels)?.select()

        // Only the posts tab is wired here. For tabs 1 and 2, the button and filter block keep
        // whatever click handlers they already had until a tab is selected.
        if (sels == 0) {
            itemView.findViewById<TextView>(R.id.btnCreateQuestion).setOnClickListener { listener.createPostClicked() }
            itemView.findViewById<LinearLayout>(R.id.filterBlock).setOnClickListener {
                val intent = Intent(itemView.context, SNSearchActivity::class.java)
                itemView.context.startActivity(intent)
            }
        }

        // Each branch sets the same four things: the feed type, the results text, the button
        // label, and the button and filter click targets. A null tab, or a position outside 0..2,
        // matches no branch and changes nothing.
        itemView.findViewById<TabLayout>(R.id.tabs).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                when (tab?.position) {
                    0 -> {
                        listener.changeFeedPostType(FeedPostType.POST)
                        itemView.findViewById<TextView>(R.id.resultsText).visibility = View.VISIBLE
                        itemView.findViewById<TextView>(R.id.resultsText).text = (AvtoVseApplication.cx.resources.getString(R.string.search_users))
                        itemView.findViewById<TextView>(R.id.btnCreateQuestion).text = "Добавить запись"
                        itemView.findViewById<TextView>(R.id.btnCreateQuestion).setOnClickListener { listener.createPostClicked() }
                        itemView.findViewById<LinearLayout>(R.id.filterBlock).setOnClickListener {
                            val intent = Intent(itemView.context, SNSearchActivity::class.java)
                            itemView.context.startActivity(intent)
                        }

                    }
                    // On the questions and reviews tabs, the filter block calls the listener
                    // instead of opening SNSearchActivity directly.
                    1 -> {
                        listener.changeFeedPostType(FeedPostType.QUESTION)
                        itemView.findViewById<TextView>(R.id.resultsText).visibility = View.VISIBLE
                        itemView.findViewById<TextView>(R.id.resultsText).text = (AvtoVseApplication.cx.resources.getString(R.string.search_questions))
                        itemView.findViewById<TextView>(R.id.btnCreateQuestion).text = "Задать вопрос"
                        itemView.findViewById<TextView>(R.id.btnCreateQuestion).setOnClickListener { listener.createQuestionClicked() }
                        itemView.findViewById<LinearLayout>(R.id.filterBlock).setOnClickListener {
                            listener.showCarQuestionsClicked()
                        }

                    }
                    2 -> {
                        listener.changeFeedPostType(FeedPostType.CAR_REVIEW)
                        itemView.findViewById<TextView>(R.id.resultsText).visibility = View.VISIBLE
                        itemView.findViewById<TextView>(R.id.resultsText).text = (AvtoVseApplication.cx.resources.getString(R.string.search_reviews))
                        itemView.findViewById<TextView>(R.id.btnCreateQuestion).text = "Оставить отзыв"
                        itemView.findViewById<TextView>(R.id.btnCreateQuestion).setOnClickListener { listener.createCarReviewClicked() }
                        itemView.findViewById<LinearLayout>(R.id.filterBlock).setOnClickListener {
                            listener.showCarReviewsClicked()
                        }
                    }
                }
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

        })

        // Uses GONE rather than INVISIBLE, so the bar takes no space while the feed is not
        // loading.
        if (timelineItem.isLoading)
            itemView.findViewById<ProgressBar>(R.id.feed_toolbar_progress_bar).visibility = View.VISIBLE
        else
            itemView.findViewById<ProgressBar>(R.id.feed_toolbar_progress_bar).visibility = View.GONE
    }

    /**
     * The whole Parts object is passed as "parts_list", alongside its code and a "notification"
     * flag set to true.
     */
    override fun partsViewClicked(parts: Parts, itemId: Int) {
        val intent = Intent(itemView.context, PartsViewActivity::class.java)
        intent.putExtra("notification", true)
        intent.putExtra("code", parts.code)
        intent.putExtra("parts_list", parts)
        itemView.context.startActivity(intent)
    }

    /**
     * POSITION carries this holder's own position, not the pager's itemId.
     */
    override fun postsViewClicked(post: Post, itemId: Int) {
        val intent = Intent(itemView.context, PostViewActivity::class.java)
        intent.putExtra(BaseActivity.POSITION, position)
        intent.putExtra(BaseActivity.POST_LIST, post)
        intent.putExtra(BaseActivity.POST_TYPE, post.type)
        itemView.context.startActivity(intent)
    }

    /**
     * Subscribe and unsubscribe are handed to the adapter's listener unchanged.
     */
    override fun profileSubscribeClicked(profileData: ProfileData, itemId: Int) {
        listener.subscribe(profileData)
    }

    override fun profileUnsubscribeClicked(profileData: ProfileData, itemId: Int) {
        listener.unsubscribe(profileData)
    }

    /**
     * Wraps the profile in a FeedPost with only creator set, so the listener's existing
     * openProfileClicked path can open it.
     */
    override fun profileViewClicked(profileData: ProfileData, itemId: Int) {
        listener.openProfileClicked(FeedPost(creator = profileData), itemId)
    }
}
