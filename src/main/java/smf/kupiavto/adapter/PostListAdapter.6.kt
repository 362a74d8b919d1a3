package smf.kupiavto.adapter

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import me.gujun.android.taggroup.TagGroup
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.activity.CreatePerformActivity
import smf.kupiavto.activity.auto_club.AvtoClubActivity
import smf.kupiavto.activity.penalty.CheckPenaltyActivity
import smf.kupiavto.activity.views.PostViewActivity
import smf.kupiavto.activity.views.WebViewActivity
import smf.kupiavto.data_store.PreferenceHelper
import smf.kupiavto.helpers.StatsHelper
import smf.kupiavto.interfaces.PostOnItemClickListener
import smf.kupiavto.interfaces.UniversalClickListener
import smf.kupiavto.model.ImageItem
import smf.kupiavto.model.N_TYPE_CREATE_PERFORMER_REQUEST
import smf.kupiavto.model.N_TYPE_SERVICE_COMPANY
import smf.kupiavto.model.N_TYPE_VIEW_PENALTY
import smf.kupiavto.model.N_TYPE_VIEW_POST
import smf.kupiavto.model.N_TYPE_WEBVIEW
import smf.kupiavto.model.Post2
import smf.kupiavto.utils.CommonUtils
import smf.kupiavto.utils.getFormattedText

class PostListAdapter(private val context: FragmentActivity) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var clickListener: PostOnItemClickListener? = null
    var clickFavouriteListener: UniversalClickListener? = null
    var clickMoreClickListener: UniversalClickListener? = null
    var showStatus: Boolean = false

    inner class ViewHolderBanner(itemView: View) : RecyclerView.ViewHolder(itemView) {

        @SuppressLint("SetTextI18n")
        fun bindData(item: Post2, position: Int) {
            val notification = item.notification!!
            if (notification.banner.image != null) {
                Glide
                        .with(context).load(notification.banner.image!!.big)
                        .into(itemView.findViewById<ImageView>(R.id.imageViewFeedBanner2));
            }
            run {
                val set = ConstraintSet()
                set.clone(itemView.findViewById<ConstraintLayout>(R.id.layoutFeedBanner2))
                set.setDimensionRatio(R.id.imageViewFeedBanner2, notification.banner.ratioY.toString() + ":" + notification.banner.ratioX)
                set.applyTo(itemView.findViewById(R.id.layoutFeedBanner2))
            }
            itemView.findViewById<ImageView>(R.id.imageViewFeedBanner2).setOnClickListener { v ->
                if (notification.type == N_TYPE_WEBVIEW) {
                    try {
                        if (notification.actionUrl != null) {
                            val intent = Intent(context, WebViewActivity::class.java)
                            intent.putExtra("type", "url")
                            intent.putExtra("url", notification.actionUrl)
                            context.startActivity(intent)
                        }
                    } catch (e: Exception) {
                    }
                } else if (notification.type == N_TYPE_VIEW_POST) {
                    try {
                        val intent = Intent(context, PostViewActivity::class.java)
                        intent.putExtra("notification", true)
                        intent.putExtra("code", notification.post.code)
                        context.startActivity(intent);
                    } catch (e: Exception) {
                    }
                } else if (notification.type == N_TYPE_VIEW_PENALTY) {
                    try {
                        val intent = Intent(context, CheckPenaltyActivity::class.java)
                        intent.putExtra("from", "notification")
                        intent.putExtra("fragment", "garage")
                        intent.putExtra("grnz", notification.grnz)
                        intent.putExtra("tp", notification.tp)
                        context.startActivity(intent);
                    } catch (e: Exception) {
                    }
                } else if (notification.type == N_TYPE_CREATE_PERFORMER_REQUEST) {
                    try {
                        val intent = Intent(context, CreatePerformActivity::class.java)
                        intent.putExtra("typeService", "strahovka")
                        intent.putExtra("serviceType", "services")
                        intent.putExtra("type", notification.requestType)
                        intent.putExtra("categoryId", notification.categoryId)
                        intent.putExtra("title", context.getString(R.string.add_service))
                        context.startActivity(intent)
                    } catch (e: Exception) {
                    }
                } else if (notification.type == N_TYPE_SERVICE_COMPANY) {
                    try {
                        val intent = Intent(context, AvtoClubActivity::class.java)
                        intent.putExtra("object", notification.clubCompany)
                        context.startActivity(intent)
                    } catch (e: Exception) {
                    }
                }
            }
        }
    }


    inner class ViewHolderObmen(itemView: View) : RecyclerView.ViewHolder(itemView) {

        @SuppressLint("SetTextI18n")
        fun bindData(item: Post2, position: Int) {
            val post = item.post!!

            showStatus(itemView, item, position)

            if (post.images != null && post.images!!.isNotEmpty()) {
                val icons = ArrayList<ImageItem>()
                for (image in post.images!!) {
                    icons.add(ImageItem(0, image))
                }
                val sharedPrefs = PreferenceHelper.defaultPrefs(context)
                val userId = sharedPrefs.getInt("userid", 0)

                if (post.creator.identifier != userId) {
                    if (post.allowCalls) {
                        icons.add(ImageItem(1, null))
                    }
                    if (post.allowWhatsapp) {
                        icons.add(ImageItem(2, null))
                    }
                    if (!post.allowWhatsapp && !post.allowCalls) {
                        icons.add(ImageItem(3, null))
                    }
                }

                if (post.colorScheme != null) {
                    val drawable: Drawable?;
                    drawable = when (post.colorScheme!!.identifier) {
                        1 -> ContextCompat.getDrawable(context, R.drawable.bg_layout_colored1);
                        2 -> ContextCompat.getDrawable(context, R.drawable.bg_layout_colored2);
                        3 -> ContextCompat.getDrawable(context, R.drawable.bg_layout_colored3);
                        4 -> ContextCompat.getDrawable(context, R.drawable.bg_layout_colored4);
                        else -> ContextCompat.getDrawable(context, R.drawable.bg_layout_colored0);
                    }
                    itemView.findViewById<LinearLayout>(R.id.linearLayoutPost).setBackground(drawable);
                } else {
                    itemView.findViewById<LinearLayout>(R.id.linearLayoutPost).setBackground(ContextCompat.getDrawable(context, R.drawable.bg_layout_colored0));
                }

                if (post.canLike) {
                    itemView.findViewById<ImageView>(R.id.imageViewRowVerticalObmenFavorite).setImageDrawable(context.getResources().getDrawable(R.drawable.ic_favorite_border_black))
                } else {
                    itemView.findViewById<ImageView>(R.id.imageViewRowVerticalObmenFavorite).setImageDrawable(context.getResources().getDrawable(R.drawable.ic_favorite_active_24dp))
                }

                val svg = PostListPhotoAdapter(context, icons)
                itemView.findViewById<RecyclerView>(R.id.recyclerViewRowVerticalObmenPhotos).layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                itemView.findViewById<RecyclerView>(R.id.recyclerViewRowVerticalObmenPhotos).adapter = svg

                svg.setOnCallItemClickListener { view, obj ->
                    // Open the dialer with the author's phone
                    StatsHelper.postStatEvent(StatsHelper.ViewTarget.Post, post.code, StatsHelper.ViewEvent.CALL);

                    val phone = post.creator.phone
                    val intent = Intent(Intent.ACTION_DIAL,
                            Uri.parse("tel:" + CommonUtils.formatPhoneForDial(phone)))
                    context.startActivity(intent)
                }

               svg.setOnMessageItemClickListener { view, obj ->
                    // Open a WhatsApp chat with the author
                    StatsHelper.postStatEvent(StatsHelper.ViewTarget.Post, post.code, StatsHelper.ViewEvent.WHATSAPP);

                    val intent = Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://api.whatsapp.com/send?phone=" + CommonUtils.formatPhoneForWhatsapp(post.creator.phone)));
                    context.startActivity(intent)
                }

                svg.setOnItemClickListener { view, obj ->
                    if (clickListener != null)
                        clickListener!!.onListClick(position, post.type)
                }
            }

            if (!post.cars.isEmpty()) {
                val modelsTitles = ArrayList<String>();
                for (car in post.cars) {
                    if (car.generation.title == null || car.generation.title!!.isBlank()
                            || car.generation.identifier == 0 || car.generation.yearFrom <= 1970) {
                        if (car.model.identifier != 0) {
                            modelsTitles.add(car.model.brand.title + " " + car.model.title);
                        } else {
                            if (car.brand.identifier != 0) {
                                modelsTitles.add(car.brand.title);
                            }
                        }
                    } else {
                        modelsTitles.add(car.generation.displayTitle);
                    }
                }
                itemView.findViewById<TagGroup>(R.id.tag_group_obmen).setTags(modelsTitles);
            }

            if (post.colorScheme != null) {
                val drawable: Drawable?;
                drawable = when (post.colorScheme!!.identifier) {
                    1 -> ContextCompat.getDrawable(context, R.drawable.bg_layout_colored1);
                    2 -> ContextCompat.getDrawable(context, R.drawable.bg_layout_colored2);
                    3 -> ContextCompat.getDrawable(context, R.drawable.bg_layout_colored3);
                    4 -> ContextCompat.getDrawable(context, R.drawable.bg_layout_colored4);
                    else -> ContextCompat.getDrawable(context, R.drawable.bg_layout_colored0);
                }
                itemView.findViewById<LinearLayout>(R.id.linearLayoutPost).setBackground(drawable);
            } else {
                itemView.findViewById<LinearLayout>(R.id.linearLayoutPost).setBackground(ContextCompat.getDrawable(context, R.drawable.bg_layout_colored0));
            }

            itemView.findViewById<TextView>(R.id.textViewRowVerticalObmenPrice).setText(post.priceStr)

            itemView.findViewById<TextView>(R.id.textViewRowVerticalObmenCarCity).setText(post.car.city.title)
            itemView.findViewById<TextView>(R.id.textViewRowVerticalObmenCarModelBrandTitle).setText(post.car.brand.title + " " + post.car.model.title)
            itemView.findViewById<TextView>(R.id.textViewRowVerticalObmenCarMileage).setText(post.car.mileage.toString() + AvtoVseApplication.cx.resources.getString(R.string.a__km))
            itemView.findViewById<TextView>(R.id.textViewRowVerticalObmenCarVolume).setText(post.car.volume.toString() + AvtoVseApplication.cx.resources.getString(R.string.a__l))
            itemView.findViewById<TextView>(R.id.textViewRowVerticalObmenCarTransmission).setText("" + post.car.transmissionType.title)
            itemView.findViewById<TextView>(R.id.textViewRowVerticalObmenCarPrivod).setText("" + post.car.wheelType.title);
            itemView.findViewById<TextView>(R.id.textViewRowVerticalObmenCarKuzov).setText("" + post.car.carBody.title);
            itemView.findViewById<TextView>(R.id.textViewRowVerticalObmenCarYear).setText(post.car.year.toString() + AvtoVseApplication.cx.resources.getString(R.string.a__g))

            itemView.findViewById<TextView>(R.id.textViewRowObmenPostViewCount)
                    .setText(getFormattedText(post.views, arrayListOf<String>(
                            AvtoVseApplication.cx.resources.getString(R.string.a_prosmotr),
							AvtoVseApplication.cx.resources.getString(R.string.a_prosmotra),
							AvtoVseApplication.cx.resources.getString(R.string.a_prosmotrov)
                    )));

            itemView.findViewById<ImageView>(R.id.imageViewRowVerticalObmenFavorite).setOnClickListener(View.OnClickListener { v ->
                if (clickFavouriteListener != null) {
                    clickFavouriteListener!!.onListClick(position, post)
                }
                post.canLike = !post.canLike;
                if (post.canLike) {
                    itemView.findViewById<ImageView>(R.id.imageViewRowVerticalObmenFavorite).setImageDrawable(context.getResources().getDrawable(R.drawable.ic_favorite_border_black))
                } else {
                    itemView.findViewById<ImageView>(R.id.imageViewRowVerticalObmenFavorite).setImageDrawable(context.getResources().getDrawable(R.drawable.ic_favorite_active_24dp))
                }
            });

            itemView.findViewById<ImageView>(R.id.imageViewRowVerticalObmenMore).setOnClickListener(View.OnClickListener { v ->
                if (clickMoreClickListener != null) {
                    clickMoreClickListener!!.onListClick(position, post)
                }
            });

            itemView.setOnClickListener(View.OnClickListener { v ->
                if (clickListener != null) {
                    clickListener!!.onListClick(position, post.type)
                }
            })
        }
    }
}
