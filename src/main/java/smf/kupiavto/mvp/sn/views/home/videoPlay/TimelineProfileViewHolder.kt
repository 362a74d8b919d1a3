/*
 * Renders the profile header at the top of a timeline from the item's user profile data, inside a
 * view holder that extends TimelineViewHolder. After the base binding runs, every header view is
 * looked up by id and shown, hidden, filled or wired to a TimelineAdapter.Listener callback. The
 * layout depends on three things: whether the profile is a business one, whether it belongs to the
 * current user (isMe), and whether a nickname exists yet. Recycled holders keep earlier visibility
 * and click handlers, so several views are reset before the branches choose the final state. Every
 * user action is passed on to the listener; the holder itself only opens the subscription options
 * dialog.
 */
package smf.kupiavto.mvp.sn.views.home.videoPlay

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import de.hdodenhof.circleimageview.CircleImageView
import kohii.v1.core.Manager
import kohii.v1.exoplayer.Kohii
import me.gujun.android.taggroup.TagGroup
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.mvp.sn.common.loadUserPhoto
import smf.kupiavto.mvp.sn.models.FeedPost
import smf.kupiavto.mvp.sn.models.ProfileType
import smf.kupiavto.mvp.sn.views.home.ProfileTopMenuAdapter
import smf.kupiavto.utils.getFormattedText

/**
 * View holder for the profile header row; it keeps the listener as a property so the click lambdas
 * in bind can reach it.
 */
class TimelineProfileViewHolder(
    itemView: View,
    val listener: TimelineAdapter.Listener,
    kohii: Kohii,
    manager: Manager
) : TimelineViewHolder(itemView, listener, kohii, manager) {

    override fun deleteClick(position: Int, post: FeedPost) {
        TODO("Not yet implemented")
    }

    override fun editClick(position: Int, post: FeedPost) {
        TODO("Not yet implemented")
    }

    /**
     * RequiresApi(M) matches the Context.getColorStateList(int) and Resources.getColor(int, Theme)
     * calls in the subscribe button styling, which need API 23.
     */
    @SuppressLint("SetTextI18n")
    @RequiresApi(Build.VERSION_CODES.M)
    override fun bind(adapter: TimelineAdapter, timelineItem: TimelineItem) {
        // The base binding runs first, and all profile rendering follows it; the rest is skipped
        // entirely when userProfileData is null.
        super.bind(adapter, timelineItem)
        // Inside apply, this is the profile data, so the bare fields below (verified, phones,
        // nickname, bio and so on) belong to it, and listener calls that pass this hand over the
        // whole profile.
        timelineItem.userProfileData?.apply {
            val position = adapterPosition
            itemView.findViewById<ImageView>(R.id.isVerified).visibility = if (verified) View.VISIBLE else View.GONE

            // These views are first reset to hidden because the holder is reused; the business and
            // own-profile branches below show them again only when their conditions hold.
            itemView.findViewById<TextView>(R.id.upgradeBusinessProfileBtn).visibility = View.GONE
            itemView.findViewById<LinearLayout>(R.id.profileSellRows).visibility = View.GONE

            // The message button is shown only when canMessage is true; its click handler is
            // attached further down, and only for other users' profiles.
            if (canMessage) itemView.findViewById<TextView>(R.id.messageBtn).visibility = View.VISIBLE else itemView.findViewById<TextView>(R.id.messageBtn).visibility = View.GONE

            itemView.findViewById<TextView>(R.id.address).visibility = View.GONE
            itemView.findViewById<LinearLayout>(R.id.businessContacts).visibility = View.GONE
            // For a business profile the header shows the city and address, a company title,
            // categories and the call and WhatsApp contact buttons.
            if (this.type == ProfileType.BUSINESS) {
                itemView.findViewById<TextView>(R.id.address).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.address).text = "${this.city.title}, ${address}"
                itemView.findViewById<TextView>(R.id.companyTitle).visibility = View.VISIBLE
                var categories = ""
                // When there are several business categories they appear as tags and the title is
                // just the name; otherwise the single businessCategory is appended. For example,
                // with name "Auto" and no list entries, the title becomes "Auto, " followed by the
                // category title.
                if (businessCategories.isNotEmpty()) {
                    itemView.findViewById<TagGroup>(R.id.profileCategories).tags = businessCategories.map { it.title }.toList()
                    itemView.findViewById<TagGroup>(R.id.profileCategories).visibility = View.VISIBLE
                } else {
                    categories = ", ${businessCategory.title}"
                }
                itemView.findViewById<TextView>(R.id.companyTitle).text = "${name}$categories"
                itemView.findViewById<TextView>(R.id.showCompany).visibility = View.GONE
                itemView.findViewById<LinearLayout>(R.id.businessContacts).visibility = View.VISIBLE
                // Both contact buttons hand the whole phones value to the listener, which decides
                // how to dial or open the chat.
                itemView.findViewById<CardView>(R.id.callBtn).setOnClickListener {
                    listener.showCallClicked(phones)
                }
                itemView.findViewById<CardView>(R.id.wtspBtn).setOnClickListener {
                    listener.showWtspClicked(phones)
                }
                // The status row appears only when accountStatus has text. The upgrade button
                // inside it is shown only on the user's own profile with accountType 0, and it is
                // hidden in every other case.
                if (accountStatus.isNotBlank()) {
                    itemView.findViewById<LinearLayout>(R.id.accountStatusRow).visibility = View.VISIBLE
                    if (accountType == 0 && isMe) {
                        itemView.findViewById<TextView>(R.id.upgradeBusinessProfileBtn).visibility = View.VISIBLE
                        itemView.findViewById<TextView>(R.id.upgradeBusinessProfileBtn).setOnClickListener {
                            listener.upgradeBusinessProfile()
                        }
                    } else {
                        itemView.findViewById<TextView>(R.id.upgradeBusinessProfileBtn).visibility = View.GONE
                        itemView.findViewById<ImageView>(R.id.imageViewUpgradeAccount).visibility = View.GONE
                    }
                } else {
                    itemView.findViewById<LinearLayout>(R.id.accountStatusRow).visibility = View.GONE
                }
            } else {
                // For non-business profiles the company, status and call views are hidden, so a
                // holder reused after a business profile does not keep them.
                itemView.findViewById<TextView>(R.id.companyTitle).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.showCompany).visibility = View.GONE
                itemView.findViewById<LinearLayout>(R.id.accountStatusRow).visibility = View.GONE
                itemView.findViewById<CardView>(R.id.callBtn).visibility = View.GONE
            }

            // When the current user has no nickname yet, a create-profile prompt replaces the
            // whole profile block, and none of the profile fields below are bound.
            if (nickname.isNullOrEmpty() && isMe) {
                itemView.findViewById<LinearLayout>(R.id.linearLayoutCreateProfile).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.createProfileBtn).setOnClickListener {
                    listener.createProfileClicked()
                }
                itemView.findViewById<LinearLayout>(R.id.snProfileBlock).visibility = View.GONE
            } else {
                itemView.findViewById<LinearLayout>(R.id.snProfileBlock).visibility = View.VISIBLE
                itemView.findViewById<LinearLayout>(R.id.linearLayoutCreateProfile).visibility = View.GONE
                val ivProfile = itemView.findViewById<CircleImageView>(R.id.profile_image)

                // The small avatar is loaded through the loadUserPhoto extension; the name, bio,
                // link and counter texts come straight from the profile data.
                ivProfile.loadUserPhoto(avatar.small)
                itemView.findViewById<TextView>(R.id.username_text).text = nickname
                itemView.findViewById<TextView>(R.id.location_text).text = city.title
                itemView.findViewById<TextView>(R.id.location_text).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.bio_text).text = bio
                itemView.findViewById<TextView>(R.id.link_text).text = link
                itemView.findViewById<TextView>(R.id.followers_count_text).text = subscriber_count_str()
                itemView.findViewById<TextView>(R.id.following_count_text).text = subscription_count_str()
                itemView.findViewById<TextView>(R.id.posts_count_text).text = post_count_str()
                // The post count and three string resources are passed to getFormattedText.
                // replaceFirst then drops a leading "count plus space", so when the result begins
                // with, say, "5 ", only the word after it stays under the number shown in
                // posts_count_text.
                itemView.findViewById<TextView>(R.id.posts_text).text = getFormattedText(post_count,
                        arrayListOf("${AvtoVseApplication.cx.resources.getString(R.string.a_publikatsiya)}", "${AvtoVseApplication.cx.resources.getString(R.string.a_publikatsii)}","${AvtoVseApplication.cx.resources.getString(R.string.a_publikatsiy)}"))
                        .replaceFirst("$post_count ", "")

                // A blank bio hides both the bio text and the show-more control.
                if (bio.isBlank()) {
                    itemView.findViewById<TextView>(R.id.bio_text).visibility = View.GONE
                    itemView.findViewById<TextView>(R.id.showMore).visibility = View.GONE
                } else {
                    itemView.findViewById<TextView>(R.id.bio_text).visibility = View.VISIBLE
                    // Long bios are cut to 140 chars; "show more" reveals the full text
                    if (bio.length > 140) {
                        itemView.findViewById<TextView>(R.id.bio_text).text = "${bio.substring(0, 140)}..."
                        itemView.findViewById<TextView>(R.id.showMore).visibility = View.VISIBLE
                        itemView.findViewById<TextView>(R.id.showMore).setOnClickListener {
                            itemView.findViewById<TextView>(R.id.showMore).visibility = View.GONE
                            itemView.findViewById<TextView>(R.id.bio_text).text = bio
                        }
                    } else {
                        itemView.findViewById<TextView>(R.id.showMore).visibility = View.GONE
                    }
                }
                // The link row is shown only for a non-null, non-blank link.
                if (link.isNullOrBlank()) {
                    itemView.findViewById<TextView>(R.id.link_text).visibility = View.GONE
                } else {
                    itemView.findViewById<TextView>(R.id.link_text).visibility = View.VISIBLE
                }
                // Both counters open the matching list by passing the profile data to the
                // listener.
                itemView.findViewById<LinearLayout>(R.id.subscribersLinearLayout).setOnClickListener {
                    listener.viewSubscribers(this)
                }
                itemView.findViewById<LinearLayout>(R.id.subscriptionsLinearLayout).setOnClickListener {
                    listener.viewSubscriptions(this)
                }
                // Own-profile branch: support access, empty-state prompts, the top menu and the
                // edit or register button. The else branch handles another user's profile, with
                // the follow and message controls.
                if (isMe) {

                    itemView.findViewById<CardView>(R.id.writeToSupport).visibility = View.VISIBLE
                    itemView.findViewById<CardView>(R.id.writeToSupport).setOnClickListener {
                        listener.writeToSupportClicked()
                    }

                    // With zero posts the own profile gets an empty-state block whose message
                    // depends on the profile type; its button starts post creation through the
                    // listener.
                    if (post_count == 0) {
                        if (this.type == ProfileType.BUSINESS) {
                            itemView.findViewById<TextView>(R.id.textViewNoPostsText).text = "${AvtoVseApplication.cx.resources.getString(R.string.a_rasskazhite_vashim_klientam_pobolishe_o_vashey_kompanii)}"
                            itemView.findViewById<TextView>(R.id.createFirstPostBtn).text = "${AvtoVseApplication.cx.resources.getString(R.string.a_dobaviti_zapisi)}"
                        } else {
                            itemView.findViewById<TextView>(R.id.textViewNoPostsText).text = "${AvtoVseApplication.cx.resources.getString(R.string.a_u_vas_poka_net_zapisey)}"
                            itemView.findViewById<TextView>(R.id.createFirstPostBtn).text = "${AvtoVseApplication.cx.resources.getString(R.string.a_dobaviti_zapisi)}"
                        }
                        itemView.findViewById<LinearLayout>(R.id.linearLayoutNoPosts).visibility = View.VISIBLE
                        itemView.findViewById<TextView>(R.id.createFirstPostBtn).setOnClickListener {
                            listener.createPostClicked()
                        }
                    } else {
                        itemView.findViewById<LinearLayout>(R.id.linearLayoutNoPosts).visibility = View.GONE
                    }
                    // Personal profiles are offered a button to create a business profile; other
                    // types have it hidden.
                    if (this.type == ProfileType.PERSONAL) {
                        itemView.findViewById<TextView>(R.id.createBusinessProfileBtn).visibility = View.VISIBLE
                        itemView.findViewById<TextView>(R.id.createBusinessProfileBtn).setOnClickListener {
                            listener.createBusinessProfile()
                        }
                    } else {
                        itemView.findViewById<TextView>(R.id.createBusinessProfileBtn).visibility = View.GONE

                        itemView.findViewById<RecyclerView>(R.id.recyclerViewProfileMenu).visibility = View.VISIBLE

                    }
                    itemView.findViewById<RecyclerView>(R.id.recyclerViewProfileMenu).visibility = View.VISIBLE
                    // A new ProfileTopMenuAdapter is created on every bind and filled from
                    // timelineItem.userTopMenu, with a horizontal layout manager so the menu
                    // scrolls sideways.
                    val profileMenuAdapter = ProfileTopMenuAdapter(listener)
                    itemView.findViewById<RecyclerView>(R.id.recyclerViewProfileMenu).adapter = profileMenuAdapter
                    itemView.findViewById<RecyclerView>(R.id.recyclerViewProfileMenu).layoutManager = LinearLayoutManager(itemView.context, RecyclerView.HORIZONTAL, false)
                    profileMenuAdapter.updateItems(timelineItem.userTopMenu)
                    // The follow and message buttons are hidden on one's own profile.
                    itemView.findViewById<LinearLayout>(R.id.userFollowBtns).visibility = View.GONE

                    // Business owners get the sell rows; each card sends a fixed menu value (21 or
                    // 23) to profileTopMenuClicked, the same callback the top menu uses.
                    if (this.type == ProfileType.BUSINESS) {
                        itemView.findViewById<LinearLayout>(R.id.profileSellRows).visibility = View.VISIBLE
                        itemView.findViewById<CardView>(R.id.sellParts).setOnClickListener {
                            listener.profileTopMenuClicked(21)
                        }
                        itemView.findViewById<CardView>(R.id.sellServices).setOnClickListener {
                            listener.profileTopMenuClicked(23)
                        }
                    }
                    // A guest account overwrites the nickname set earlier with a guest label, and
                    // the edit button becomes a register button that goes through the same
                    // createProfileClicked path as the create-profile prompt.
                    if (this.type == ProfileType.GUEST) {
                        itemView.findViewById<TextView>(R.id.edit_profile_btn).visibility = View.VISIBLE
                        itemView.findViewById<TextView>(R.id.username_text).text = "${AvtoVseApplication.cx.resources.getString(R.string.a_gostevoy_akkaunt)}"
                        itemView.findViewById<TextView>(R.id.edit_profile_btn).text = "${AvtoVseApplication.cx.resources.getString(R.string.register)}"
                        itemView.findViewById<TextView>(R.id.edit_profile_btn).setOnClickListener {
                            listener.createProfileClicked()
                        }
                    } else {
                        // All non-guest own profiles get the edit button wired to editProfile.
                        itemView.findViewById<TextView>(R.id.edit_profile_btn).text = AvtoVseApplication.cx.resources.getString(R.string.a_redaktirovati_profili)
                        itemView.findViewById<TextView>(R.id.edit_profile_btn).setOnClickListener {
                            listener.editProfile()
                        }
                        itemView.findViewById<TextView>(R.id.edit_profile_btn).visibility = View.VISIBLE
                    }
                } else {
                    // When viewing someone else's business profile, the company name replaces the
                    // nickname and the top menu is shown. For another user's personal profile the
                    // menu is hidden.
                    if (this.type == ProfileType.BUSINESS) {
                        itemView.findViewById<TextView>(R.id.username_text).text = name
                        itemView.findViewById<RecyclerView>(R.id.recyclerViewProfileMenu).visibility = View.VISIBLE
                        val profileMenuAdapter = ProfileTopMenuAdapter(listener)
                        itemView.findViewById<RecyclerView>(R.id.recyclerViewProfileMenu).adapter = profileMenuAdapter
                        itemView.findViewById<RecyclerView>(R.id.recyclerViewProfileMenu).layoutManager = LinearLayoutManager(itemView.context, RecyclerView.HORIZONTAL, false)
                        profileMenuAdapter.updateItems(timelineItem.userTopMenu)
                    } else {
                        itemView.findViewById<RecyclerView>(R.id.recyclerViewProfileMenu).visibility = View.GONE
                    }
                    itemView.findViewById<CardView>(R.id.writeToSupport).visibility = View.GONE
                    // Another user with no posts gets a read-only empty-state message; the
                    // create-post button is hidden because it only applies to the viewer's own
                    // profile.
                    if (post_count == 0) {
                        itemView.findViewById<LinearLayout>(R.id.linearLayoutNoPosts).visibility = View.VISIBLE
                        itemView.findViewById<TextView>(R.id.textViewNoPostsText).text = "${AvtoVseApplication.cx.resources.getString(R.string.a_u_polizovatelya_poka_net_postov)}"
                        itemView.findViewById<TextView>(R.id.createFirstPostBtn).visibility = View.GONE
                    } else {
                        itemView.findViewById<LinearLayout>(R.id.linearLayoutNoPosts).visibility = View.GONE
                    }
                    // On others' profiles the edit button is hidden and the follow row is shown;
                    // the visibility of messageBtn was already set from canMessage above.
                    itemView.findViewById<TextView>(R.id.edit_profile_btn).visibility = View.GONE
                    itemView.findViewById<LinearLayout>(R.id.userFollowBtns).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.messageBtn).setOnClickListener {
                        listener.message(this)
                    }
                    // When canSubscribe is true the button is styled as a blue subscribe action
                    // that calls listener.subscribe. Otherwise it shows the subscribed state in
                    // gray and opens an options dialog when tapped.
                    if (this.canSubscribe) {
                        itemView.findViewById<TextView>(R.id.subscribeBtn).text = "${AvtoVseApplication.cx.resources.getString(R.string.a_podpisatisya)}"
                        itemView.findViewById<TextView>(R.id.subscribeBtn).setTextColor(itemView.context.getColorStateList(R.color.white))
                        itemView.findViewById<TextView>(R.id.subscribeBtn).background = ContextCompat.getDrawable(itemView.context, R.drawable.bg_btn_blue_material)
                        itemView.findViewById<TextView>(R.id.subscribeBtn).setOnClickListener {
                            listener.subscribe(this)
                        }
                    } else {
                        itemView.findViewById<TextView>(R.id.subscribeBtn).text = "${AvtoVseApplication.cx.resources.getString(R.string.a_v_podpiskah)}"
                        itemView.findViewById<TextView>(R.id.subscribeBtn).background = ContextCompat.getDrawable(itemView.context, R.drawable.bg_btn_light_gray_blue_material)
                        itemView.findViewById<TextView>(R.id.subscribeBtn).setTextColor(itemView.resources.getColor(R.color.black_effective, null))
                        itemView.findViewById<TextView>(R.id.subscribeBtn).setOnClickListener {
                            // The options view and the AlertDialog are built fresh on each tap, so
                            // every listener set here applies only to that dialog instance.
                            val view: View = LayoutInflater.from(itemView.context).inflate(R.layout.bottom_sheet_subscription_options, null)
                            val dialog = AlertDialog.Builder(itemView.context).create()
                            dialog.setView(view)
                            val notifyPosts = view.findViewById<TextView>(R.id.notifyPosts)
                            val unsubscribe = view.findViewById<Button>(R.id.unsubscribe)
                            val blockUser = view.findViewById<Button>(R.id.blockUser)
                            val closeDialog = view.findViewById<Button>(R.id.closeDialog)
                            // Unsubscribe passes the profile to the listener before closing the
                            // dialog; the button text changes only when the timeline binds this
                            // item again.
                            unsubscribe.setOnClickListener {
                                listener.unsubscribe(this)
                                dialog.dismiss()
                            }
                            notifyPosts.setOnClickListener {
                                dialog.dismiss()
                            }
                            blockUser.setOnClickListener {
                                dialog.dismiss()
                            }
                            closeDialog.setOnClickListener {
                                dialog.dismiss()
                            }
                            dialog.show()
                        }
                    }
                }
            }
        }
    }

}
