/*
 * Binds a timeline banner item. It loads the notification's large banner image with Glide, then
 * resizes the image view through a ConstraintSet to the ratio carried by the notification. It also
 * installs a click handler that picks a target activity from the notification type and fills the
 * intent extras from fields of that same notification. The holder keeps no state of its own:
 * everything comes from the TimelineItem passed to bind, and the click closure captures that
 * notification and its context.
 */
package smf.kupiavto.mvp.sn.views.home.videoPlay

import android.annotation.SuppressLint
import android.content.Intent
import android.view.View
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet

import com.bumptech.glide.Glide

import kohii.v1.core.Manager
import kohii.v1.exoplayer.Kohii

import smf.kupiavto.R
import smf.kupiavto.activity.CreatePerformActivity
import smf.kupiavto.activity.auto_club.AvtoClubActivity
import smf.kupiavto.activity.penalty.CheckPenaltyActivity
import smf.kupiavto.activity.views.PostViewActivity
import smf.kupiavto.activity.views.WebViewActivity
import smf.kupiavto.model.N_TYPE_CREATE_PERFORMER_REQUEST
import smf.kupiavto.model.N_TYPE_SERVICE_COMPANY
import smf.kupiavto.model.N_TYPE_VIEW_PENALTY
import smf.kupiavto.model.N_TYPE_VIEW_POST
import smf.kupiavto.model.N_TYPE_VIEW_PROFILE
import smf.kupiavto.model.N_TYPE_WEBVIEW
import smf.kupiavto.mvp.sn.models.ProfileData
import smf.kupiavto.mvp.sn.views.profile.SNProfileViewActivity
import smf.kupiavto.mvp.vinCheck.MainVinCheckActivity

/**
 * The Kohii and Manager collaborators are only forwarded to TimelineViewHolder; this subclass
 * itself uses only the item view, the listener property and the bound item.
 */
class TimelineBannerViewHolder(itemView: View,
                               val listener: TimelineAdapter.Listener,
                               kohii: Kohii,
                               manager: Manager) :

    TimelineViewHolder(itemView, listener, kohii, manager) {

    @SuppressLint("SetTextI18n")
    override fun bind(adapter: TimelineAdapter,timelineItem: TimelineItem) {
        // A banner item must carry a notification; if it has none, this line throws
        // NullPointerException before anything is drawn.
        val notification = timelineItem.notification!!
        val context = itemView.context

        Glide.with(itemView.context)
                .load(notification.banner.image.big)
                .into(itemView.findViewById<ImageView>(R.id.imageViewFeedBanner2))
        // A fresh ConstraintSet is cloned from the layout's current constraints on every bind, so
        // only the image's ratio changes and all other constraints stay as they are.
        val param = ConstraintSet()
        param.clone(itemView.findViewById<ConstraintLayout>(R.id.layoutFeedBanner2))

        // Banner keeps the aspect ratio supplied by the server
        param.setDimensionRatio(R.id.imageViewFeedBanner2,
            notification.banner.ratioY.toString() + ":" + notification.banner.ratioX.toString())
        // For example, ratioY 16 and ratioX 9 build the string "16:9". Applying it on each bind
        // matters because a reused holder may have kept the previous item's ratio.
        param.applyTo(itemView.findViewById<ConstraintLayout>(R.id.layoutFeedBanner2))

        // Opens the screen that matches the banner's notification type
        itemView.findViewById<ImageView>(R.id.imageViewFeedBanner2).setOnClickListener {

            // The type is compared against each constant in turn, and at most one branch runs. A
            // type matching none of them makes the tap do nothing.
            if (notification.type == N_TYPE_WEBVIEW) {
                // Each branch wraps its launch in try. Any exception from building or starting the
                // intent is caught and ignored, so the tap then has no visible effect.
                try {
                    // A null action URL skips navigation. The checks use contains and run in
                    // order: the VIN-check address wins first, then the partner address, and any
                    // other URL opens in the web view.
                    if (notification.actionUrl != null) {
                        if (notification.actionUrl.contains("https://m.carsite.example/vincheck/")) {
                            val intent = Intent(context, MainVinCheckActivity::class.java)
                            context.startActivity(intent)
                        } else if (notification.actionUrl.contains("https://tradepartner.example/")) {
                            val intent = Intent(context, SNProfileViewActivity::class.java)
                            // The partner profile is identified only by a fixed provider value;
                            // nothing from the URL is passed.
                            intent.putExtra(
                                "profile", ProfileData(
                                    provider = "avtotrade"
                                )
                            )
                            context.startActivity(intent)
                        } else {
                            val intent = Intent(context, WebViewActivity::class.java)
                            // WebViewActivity receives the mode under "type" and the address under
                            // "url".
                            intent.putExtra("type", "url")
                            intent.putExtra("url", notification.actionUrl)
                            context.startActivity(intent)
                        }
                    }
                } catch (e: Exception) {
                }
            } else if (notification.type == N_TYPE_VIEW_PROFILE) {
                try {
                    if (notification.actionUrl != null) {
                        val intent = Intent(context, SNProfileViewActivity::class.java)
                        // Here the action URL field is passed as the profile's provider name, not
                        // as a web address.
                        intent.putExtra("profile", ProfileData(provider = notification.actionUrl))
                        context.startActivity(intent)
                    }
                } catch (e: Exception) {
                }
            } else if (notification.type == N_TYPE_VIEW_POST) {
                try {
                    val intent = Intent(context, PostViewActivity::class.java)
                    intent.putExtra("notification", true)
                    // Only the post's code is passed, along with a flag marking that the screen
                    // was opened from a notification.
                    intent.putExtra("code", notification.post.code)
                    context.startActivity(intent)
                } catch (e: Exception) {
                }
            } else if (notification.type == N_TYPE_VIEW_PENALTY) {
                try {
                    val intent = Intent(context, CheckPenaltyActivity::class.java)
                    intent.putExtra("from", "notification")
                    intent.putExtra("fragment", "garage")
                    // The grnz and tp values are passed unchanged from the notification, alongside
                    // the two constant extras "from" and "fragment".
                    intent.putExtra("grnz", notification.grnz)
                    intent.putExtra("tp", notification.tp)
                    context.startActivity(intent)
                } catch (e: Exception) {
                }
            } else if (notification.type == N_TYPE_CREATE_PERFORMER_REQUEST) {
                try {
                    val intent = Intent(context, CreatePerformActivity::class.java)
                    // The service kind extras are fixed strings. Only the request type and
                    // category id come from the notification, and the title is a localized string
                    // resource.
                    intent.putExtra("typeService", "strahovka")
                    intent.putExtra("serviceType", "services")
                    intent.putExtra("type", notification.requestType)
                    intent.putExtra("categoryId", notification.categoryId)
                    intent.putExtra("title", context.resources.getString(R.string.add_service))
                    context.startActivity(intent)
                } catch (e: Exception) {
                }
            } else if (notification.type == N_TYPE_SERVICE_COMPANY) {
                try {
                    val intent = Intent(context, AvtoClubActivity::class.java)
                    // The club company is handed over as a single extra, so its type must be one
                    // that Intent.putExtra accepts, such as Serializable or Parcelable.
                    intent.putExtra("object", notification.clubCompany)
                    context.startActivity(intent)
                } catch (e: Exception) {
                }
            }
        }
    }
}
