/*
 * Binds one suggestion block in the timeline. The block has a title, a nested RecyclerView of
 * suggested items and a "show all" link, and some types add an expandable info row and an action
 * button. bind hides the shared optional widgets and resets the background, then branches on the
 * suggestion type. The branch picks the nested adapter, its layout manager and where "show all"
 * leads. The holder passes itself to each nested adapter, so item clicks come back through the
 * overrides below, which either start an activity directly or forward to the timeline listener.
 * Holders are recycled across suggestion types, so each branch builds a fresh adapter and layout
 * manager instead of reusing the previous ones.
 */
package smf.kupiavto.mvp.sn.views.home.videoPlay

import android.content.Intent
import android.os.Build
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import kohii.v1.core.Manager
import kohii.v1.exoplayer.Kohii

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.activity.MainActivity
import smf.kupiavto.activity.views.PostViewActivity
import smf.kupiavto.model.Parts
import smf.kupiavto.model.Post
import smf.kupiavto.mvp.companies.list.CompaniesListActivity
import smf.kupiavto.mvp.parts.list.PartsViewActivity
import smf.kupiavto.mvp.sn.models.FeedPost
import smf.kupiavto.mvp.sn.models.ProfileData
import smf.kupiavto.mvp.sn.models.SuggestItemType
import smf.kupiavto.mvp.sn.views.carQuestion.list.CarQuestionListActivity
import smf.kupiavto.mvp.sn.views.home.videoPlay.suggested.SuggestedFeedPostPagerAdapter
import smf.kupiavto.mvp.sn.views.home.videoPlay.suggested.SuggestedPartsPagerAdapter
import smf.kupiavto.mvp.sn.views.home.videoPlay.suggested.SuggestedPostBuyPagerAdapter
import smf.kupiavto.mvp.sn.views.home.videoPlay.suggested.SuggestedPostsAuctionPagerAdapter
import smf.kupiavto.mvp.sn.views.home.videoPlay.suggested.SuggestedPostsExchangePagerAdapter
import smf.kupiavto.mvp.sn.views.home.videoPlay.suggested.SuggestedPostsPagerAdapter
import smf.kupiavto.mvp.sn.views.home.videoPlay.suggested.SuggestedProfilesPagerAdapter
import smf.kupiavto.mvp.sn.views.home.videoPlay.suggested.SuggestedQuestionsAdapter
import smf.kupiavto.mvp.sn.views.parts.SNPartsListActivity
import smf.kupiavto.mvp.sn.views.posts.SNPostsListsActivity
import smf.kupiavto.mvp.sn.views.posts.create.buy.SNCreateBuyPostActivity
import smf.kupiavto.mvp.sn.views.posts.view.SNViewNewCarGeneration

/**
 * The kohii and manager arguments go only to the base holder. The listener is kept as a property
 * so profile, subscription and feed-post clicks can be forwarded to whoever owns the timeline
 * adapter.
 */
class TimelineSuggestViewHolder(itemView: View,
                                     val listener: TimelineAdapter.Listener,
                                     kohii: Kohii, manager: Manager): TimelineViewHolder(itemView, listener, kohii, manager),
        SuggestedProfilesPagerAdapter.Listener, SuggestedPartsPagerAdapter.Listener,
            SuggestedPostBuyPagerAdapter.Listener, SuggestedPostsPagerAdapter.Listener, SuggestedQuestionsAdapter.Listener{


    override fun bind(adapter: TimelineAdapter, timelineItem: TimelineItem) {
        // The base binding runs first; everything after it applies only to the suggestion part of
        // the item.
        super.bind(adapter, timelineItem)
        // The action button and info row are shown only by some suggestion types. Hiding them
        // before the branch means a recycled holder never keeps them from the type it showed last.
        itemView.findViewById<TextView>(R.id.suggestActionBtn).visibility = View.GONE
        itemView.findViewById<LinearLayout>(R.id.suggestInfoRow).visibility = View.GONE
        // The rest of bind runs only when the item carries a suggestion.
        timelineItem.suggest?.let { suggest ->

            itemView.findViewById<TextView>(R.id.titleText).text = suggest.title
            // The background is reset to white on every bind because the QUESTION branch paints it
            // blue. getColor with a theme argument exists only from API 23, hence the version
            // check.
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
                itemView.findViewById<LinearLayout>(R.id.suggestItemLayout).setBackgroundColor(itemView.resources.getColor(R.color.white, null))
            }

            // The branches are exclusive and compare the type one by one. A type matching none of
            // them leaves the nested list and "show all" as the holder last had them.
            if(suggest.type == SuggestItemType.PROFILE) {
                itemView.findViewById<TextView>(R.id.showAll).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.showAll).setOnClickListener{
                    val intent: Intent? = Intent(itemView.context, CompaniesListActivity::class.java)
                    itemView.context.startActivity(intent)
                }
                // Passing this registers the holder as the click listener for items inside the
                // nested list.
                val adapterSuggest = SuggestedProfilesPagerAdapter(this)
                itemView.findViewById<RecyclerView>(R.id.recyclerViewSuggest).adapter = adapterSuggest
                // In a horizontal GridLayoutManager the span count is the number of rows. Items
                // fill each column top to bottom, so 7 profiles lay out as columns of 3, 3 and 1,
                // scrolling sideways.
                val gridManager = GridLayoutManager(itemView.context, 3, LinearLayoutManager.HORIZONTAL,false)
                itemView.findViewById<RecyclerView>(R.id.recyclerViewSuggest).layoutManager = gridManager
                // The profiles list must be non-null for this type; the !! throws a
                // NullPointerException otherwise. The same requirement holds for parts, posts and
                // feedPosts in the branches below.
                adapterSuggest.updateItems(suggest.profiles!!)
            }else if (suggest.type == SuggestItemType.PART){
                itemView.findViewById<TextView>(R.id.showAll).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.showAll).setOnClickListener{
                    val intent: Intent? = Intent(itemView.context, SNPartsListActivity::class.java)
                    itemView.context.startActivity(intent)
                }
                val adapterSuggest = SuggestedPartsPagerAdapter(this)
                itemView.findViewById<RecyclerView>(R.id.recyclerViewSuggest).adapter = adapterSuggest
                val gridManager = GridLayoutManager(itemView.context, 3, LinearLayoutManager.HORIZONTAL,false)
                itemView.findViewById<RecyclerView>(R.id.recyclerViewSuggest).layoutManager = gridManager
                adapterSuggest.updateItems(suggest.parts!!)

            }else if (suggest.type == SuggestItemType.POST_BUY){
                // This type has no "show all" link. Its extra controls are the info row and the
                // button that opens the buy-post creation screen.
                itemView.findViewById<TextView>(R.id.showAll).visibility = View.GONE
                val adapterSuggest = SuggestedPostBuyPagerAdapter(this)
                itemView.findViewById<RecyclerView>(R.id.recyclerViewSuggest).adapter = adapterSuggest
                val gridManager = GridLayoutManager(itemView.context, 3, LinearLayoutManager.HORIZONTAL,false)
                itemView.findViewById<RecyclerView>(R.id.recyclerViewSuggest).layoutManager = gridManager
                adapterSuggest.updateItems(suggest.posts!!)

                // Both widgets were hidden at the top of bind and are made visible only here and,
                // for the info row, in the exchange and auction branches.
                itemView.findViewById<TextView>(R.id.suggestActionBtn).visibility = View.VISIBLE
                itemView.findViewById<LinearLayout>(R.id.suggestInfoRow).visibility = View.VISIBLE
                // The title and description come from type-specific string resources. The exchange
                // and auction branches follow the same pattern with their own strings.
                itemView.findViewById<TextView>(R.id.suggest_info_title).text = AvtoVseApplication.cx.resources.getString(R.string.suggest_buy_info)
                itemView.findViewById<TextView>(R.id.suggestInfoDescription).text =  AvtoVseApplication.cx.resources.getString(R.string.suggest_buy_info_description)
                // Each tap on the row toggles the description's visibility and swaps the arrow
                // drawable. The listener is replaced on each bind, so it never stacks.
                itemView.findViewById<LinearLayout>(R.id.suggestInfoRow).setOnClickListener{
                    val description = itemView.findViewById<TextView>(R.id.suggestInfoDescription)
                    if(description.visibility == View.VISIBLE){
                        description.visibility = View.GONE
                        // Collapsed shows the down arrow; expanded sets the anim_arrow_up_to_down
                        // drawable.
                        itemView.findViewById<ImageView>(R.id.suggestInfoArrow).setImageDrawable(itemView.resources.getDrawable(R.drawable.ic_keyboard_arrow_down_black_24dp, null))
                    }else{
                        description.visibility = View.VISIBLE
                        itemView.findViewById<ImageView>(R.id.suggestInfoArrow).setImageDrawable(itemView.resources.getDrawable(R.drawable.anim_arrow_up_to_down, null))
                    }
                }

                itemView.findViewById<TextView>(R.id.suggestActionBtn).setOnClickListener{
                    val intent: Intent? = Intent(itemView.context, SNCreateBuyPostActivity::class.java)
                    itemView.context.startActivity(intent)
                }
            }else if (suggest.type == SuggestItemType.POST_EXCHANGE){
                itemView.findViewById<TextView>(R.id.showAll).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.showAll).setOnClickListener{
                    val intent: Intent? = Intent(itemView.context, SNPostsListsActivity::class.java)
                    itemView.context.startActivity(intent)
                }
                // Exchange and auction suggestions use a single-row horizontal grid, so items
                // scroll as one strip. Both send "show all" to the same unfiltered posts list.
                val adapterSuggest = SuggestedPostsExchangePagerAdapter(this)
                itemView.findViewById<RecyclerView>(R.id.recyclerViewSuggest).adapter = adapterSuggest
                val gridManager = GridLayoutManager(itemView.context, 1, LinearLayoutManager.HORIZONTAL,false)
                itemView.findViewById<RecyclerView>(R.id.recyclerViewSuggest).layoutManager = gridManager
                adapterSuggest.updateItems(suggest.posts!!)

                // The action button is hidden again here even though it was already hidden at the
                // top of bind.
                itemView.findViewById<TextView>(R.id.suggestActionBtn).visibility = View.GONE
                itemView.findViewById<LinearLayout>(R.id.suggestInfoRow).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.suggest_info_title).text = AvtoVseApplication.cx.resources.getString(R.string.suggest_exchange_info)
                itemView.findViewById<TextView>(R.id.suggestInfoDescription).text =  AvtoVseApplication.cx.resources.getString(R.string.suggest_exchange_info_description)
                itemView.findViewById<LinearLayout>(R.id.suggestInfoRow).setOnClickListener{
                    val description = itemView.findViewById<TextView>(R.id.suggestInfoDescription)
                    if(description.visibility == View.VISIBLE){
                        description.visibility = View.GONE
                        itemView.findViewById<ImageView>(R.id.suggestInfoArrow).setImageDrawable(itemView.resources.getDrawable(R.drawable.ic_keyboard_arrow_down_black_24dp, null))
                    }else{
                        description.visibility = View.VISIBLE
                        itemView.findViewById<ImageView>(R.id.suggestInfoArrow).setImageDrawable(itemView.resources.getDrawable(R.drawable.anim_arrow_up_to_down, null))
                    }
                }
            }else if (suggest.type == SuggestItemType.POST_AUCTION){
                itemView.findViewById<TextView>(R.id.showAll).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.showAll).setOnClickListener{
                    val intent: Intent? = Intent(itemView.context, SNPostsListsActivity::class.java)
                    itemView.context.startActivity(intent)
                }
                // Same layout and info-row handling as the exchange branch, with auction adapter
                // and strings.
                val adapterSuggest = SuggestedPostsAuctionPagerAdapter(this)
                itemView.findViewById<RecyclerView>(R.id.recyclerViewSuggest).adapter = adapterSuggest
                val gridManager = GridLayoutManager(itemView.context, 1, LinearLayoutManager.HORIZONTAL,false)
                itemView.findViewById<RecyclerView>(R.id.recyclerViewSuggest).layoutManager = gridManager
                adapterSuggest.updateItems(suggest.posts!!)

                itemView.findViewById<TextView>(R.id.suggestActionBtn).visibility = View.GONE
                itemView.findViewById<LinearLayout>(R.id.suggestInfoRow).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.suggest_info_title).text = AvtoVseApplication.cx.resources.getString(R.string.suggest_auction_info)
                itemView.findViewById<TextView>(R.id.suggestInfoDescription).text =  AvtoVseApplication.cx.resources.getString(R.string.suggest_auction_info_description)
                itemView.findViewById<LinearLayout>(R.id.suggestInfoRow).setOnClickListener{
                    val description = itemView.findViewById<TextView>(R.id.suggestInfoDescription)
                    if(description.visibility == View.VISIBLE){
                        description.visibility = View.GONE
                        itemView.findViewById<ImageView>(R.id.suggestInfoArrow).setImageDrawable(itemView.resources.getDrawable(R.drawable.ic_keyboard_arrow_down_black_24dp, null))
                    }else{
                        description.visibility = View.VISIBLE
                        itemView.findViewById<ImageView>(R.id.suggestInfoArrow).setImageDrawable(itemView.resources.getDrawable(R.drawable.anim_arrow_up_to_down, null))
                    }
                }
            }else if (suggest.type == SuggestItemType.POST){
                itemView.findViewById<TextView>(R.id.showAll).visibility = View.VISIBLE
                // The "show all" listener is attached after updateItems because its behaviour
                // depends on the loaded items.
                val adapterSuggest = SuggestedPostsPagerAdapter(this)
                itemView.findViewById<RecyclerView>(R.id.recyclerViewSuggest).adapter = adapterSuggest
                // Two rows in a horizontal grid: 5 posts become columns of 2, 2 and 1.
                val gridManager = GridLayoutManager(itemView.context, 2, LinearLayoutManager.HORIZONTAL,false)
                itemView.findViewById<RecyclerView>(R.id.recyclerViewSuggest).layoutManager = gridManager
                adapterSuggest.updateItems(suggest.posts!!)
                itemView.findViewById<TextView>(R.id.showAll).setOnClickListener{
                    // The check reads the adapter's items when the link is tapped, not when the
                    // row is bound. If the first post is a new-car generation, the list opens
                    // filtered to that type. An empty list falls through to the unfiltered screen.
                    if (adapterSuggest.items.isNotEmpty() && adapterSuggest.items.first().type == AvtoVseApplication.NEW_CAR_GENERATION) {
                        val intent: Intent = Intent(itemView.context, SNPostsListsActivity::class.java)
                        val types = arrayListOf<Int>(AvtoVseApplication.NEW_CAR_GENERATION)
                        // A one-element ArrayList<Int> goes in under the "postTypes" key, which
                        // the posts list screen must read under the same key.
                        intent.putExtra( "postTypes", types)
                        itemView.context.startActivity(intent)
                    } else {
                        val intent: Intent = Intent(itemView.context, SNPostsListsActivity::class.java)
                        itemView.context.startActivity(intent)
                    }
                }

            }else if (suggest.type == SuggestItemType.FEED_POST){
                itemView.findViewById<TextView>(R.id.showAll).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.showAll).setOnClickListener{
                    // Navigation happens only when the row is hosted directly by MainActivity. In
                    // any other context the tap does nothing.
                    if (itemView.context is MainActivity){
                        (itemView.context as MainActivity).navigateTo(2)
                    }
                }
                val adapterSuggest = SuggestedFeedPostPagerAdapter(this)
                itemView.findViewById<RecyclerView>(R.id.recyclerViewSuggest).adapter = adapterSuggest
                // Feed posts use a plain horizontal LinearLayoutManager, one item per column.
                itemView.findViewById<RecyclerView>(R.id.recyclerViewSuggest).layoutManager = LinearLayoutManager(itemView.context, LinearLayoutManager.HORIZONTAL, false)
                adapterSuggest.updateItems(suggest.feedPosts!!)
            }else if (suggest.type == SuggestItemType.QUESTION){
                // Overrides the white background set at the top of bind; the next bind resets it.
                if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.M)
                    itemView.findViewById<LinearLayout>(R.id.suggestItemLayout).setBackgroundColor(itemView.resources.getColor(R.color.blueBG,null))
                itemView.findViewById<TextView>(R.id.showAll).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.showAll).setOnClickListener{
                    val intent: Intent = Intent(itemView.context, CarQuestionListActivity::class.java)
                    itemView.context.startActivity(intent)
                }
                val adapterSuggest = SuggestedQuestionsAdapter(this)
                itemView.findViewById<RecyclerView>(R.id.recyclerViewSuggest).adapter = adapterSuggest
                // Questions are the only type laid out vertically. They are read from the
                // feedPosts field, like the feed-post branch.
                itemView.findViewById<RecyclerView>(R.id.recyclerViewSuggest).layoutManager = LinearLayoutManager(itemView.context, LinearLayoutManager.VERTICAL, false)
                // Only the first five questions are shown
                if(suggest.feedPosts!!.size > 5){
                    // subList gives a view of indices 0 to 4 without copying. With 8 questions the
                    // adapter gets the first 5; with 3 it gets all 3 through the else branch.
                    adapterSuggest.updateItems(suggest.feedPosts!!.subList(0, 5))
                }else{
                    adapterSuggest.updateItems(suggest.feedPosts!!)
                }

            }
        }
    }

    /**
     * Opens the part screen directly instead of going through the timeline listener; itemId is not
     * used.
     */
    override fun partsViewClicked(parts: Parts, itemId: Int) {
        val intent: Intent = Intent(itemView.context, PartsViewActivity::class.java)
        intent.putExtra("notification", true)
        intent.putExtra("code", parts.code)
        // The whole Parts object goes in as an extra, so it must be Parcelable or Serializable for
        // this putExtra overload to apply.
        intent.putExtra("parts_list", parts)
        itemView.context.startActivity(intent)
    }

    /**
     * This overload takes a FeedPost and is separate from the Post overload further down. Kotlin
     * picks between them by the argument type the nested adapter passes.
     */
    override fun postsViewClicked(post: FeedPost, itemId: Int) {
        listener.openFeedPost(post)

    }

    /**
     * Subscription state changes are left to the timeline listener; the holder does not update the
     * nested list itself.
     */
    override fun profileSubscribeClicked(profileData: ProfileData, itemId: Int) {
        listener.subscribe(profileData)

    }

    override fun profileUnsubscribeClicked(profileData: ProfileData, itemId: Int) {
        listener.unsubscribe(profileData)

    }

    override fun profileViewClicked(profileData: ProfileData, itemId: Int) {
        // The profile is wrapped in a FeedPost with only the creator set. This lets the listener's
        // existing openProfileClicked, which expects a FeedPost, be reused for profile taps.
        listener.openProfileClicked(FeedPost(creator = profileData), itemId)
    }

    /**
     * Chooses the viewer screen by post type. New cars and new-car generations open
     * SNViewNewCarGeneration; every other type opens PostViewActivity. Both get the same three
     * extras.
     */
    override fun postsViewClicked(post: Post, itemId: Int) {
        if(post.type == AvtoVseApplication.NEW_CAR || post.type == AvtoVseApplication.NEW_CAR_GENERATION){
            val intent: Intent? = Intent(itemView.context, SNViewNewCarGeneration::class.java)
            // position is this holder's position in the timeline adapter, not the index of the
            // tapped post in the nested list. The itemId argument is ignored.
            intent!!.putExtra(BaseActivity.POSITION, position)
            intent.putExtra(BaseActivity.POST_LIST, post)
            intent.putExtra(BaseActivity.POST_TYPE, post.type)
            itemView.context.startActivity(intent)
        }else {
            val intent: Intent? = Intent(itemView.context, PostViewActivity::class.java)
            intent!!.putExtra(BaseActivity.POSITION, position)
            intent.putExtra(BaseActivity.POST_LIST, post)
            intent.putExtra(BaseActivity.POST_TYPE, post.type)
            itemView.context.startActivity(intent)
        }
    }

    override fun buyPostViewClicked(post: Post, itemId: Int) {
    }
}
