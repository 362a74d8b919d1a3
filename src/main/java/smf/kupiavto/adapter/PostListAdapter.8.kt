package smf.kupiavto.adapter

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.net.URLEncoder
import me.gujun.android.taggroup.TagGroup
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.data_store.PreferenceHelper
import smf.kupiavto.helpers.StatsHelper
import smf.kupiavto.interfaces.PostOnItemClickListener
import smf.kupiavto.interfaces.UniversalClickListener
import smf.kupiavto.model.ImageItem
import smf.kupiavto.model.Post2
import smf.kupiavto.utils.CommonUtils

// ViewHolderProdam binds a product post to its row: the favourite, more, call,
// whatsapp and item clicks, photos, colour scheme, exchange cars and the car details.
// Members used here but declared in other parts of the class:
//   fun showStatus(itemView: View, postItem: Post2, position: Int)
//   class ViewHolder
class PostListAdapter(private val context: FragmentActivity) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var clickFavouriteListener: UniversalClickListener? = null
    var clickMoreClickListener: UniversalClickListener? = null
    private var showStatus = false


    var clickListener: PostOnItemClickListener? = null
    


    inner class ViewHolderProdam(itemView: View) : RecyclerView.ViewHolder(itemView) {

        @SuppressLint("SetTextI18n")
        fun bindData(postItem: Post2, position: Int) {
            val post = postItem.post!!
            showStatus(itemView, postItem, position)
            if (post.images != null && !post.images.isEmpty()) {
                val photos: MutableList<ImageItem> = ArrayList()
                for (image in post.images) {
                    photos.add(ImageItem(0, image))
                }
                itemView.findViewById<TextView>(R.id.textViewRowPostListProdamNewCarPostType).text = AvtoVseApplication.cx.resources.getString(R.string.onboarding_prodam)
                val currentUserID = PreferenceHelper.defaultPrefs(context).getInt("userid", 0)
                if (post.creator.identifier != currentUserID) {
                    if (post.allowCalls) {
                        photos.add(ImageItem(1, null))
                    }
                    if (post.allowWhatsapp) {
                        photos.add(ImageItem(2, null))
                    }
                    if (!post.allowWhatsapp && !post.allowCalls) {
                        photos.add(ImageItem(3, null))
                    }
                }

                if (post.canLike) {
                    itemView.findViewById<ImageView>(R.id.imageViewRowVerticalProdamFavorite).setImageDrawable(context.resources.getDrawable(R.drawable.ic_favorite_border_black))
                } else {
                    itemView.findViewById<ImageView>(R.id.imageViewRowVerticalProdamFavorite).setImageDrawable(context.resources.getDrawable(R.drawable.ic_favorite_active_24dp))
                }

                val adapter = PostListPhotoAdapter(context, photos)
                itemView.findViewById<RecyclerView>(R.id.recyclerViewRowVerticalProdamPhotos).layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                itemView.findViewById<RecyclerView>(R.id.recyclerViewRowVerticalProdamPhotos).adapter = adapter
                itemView.findViewById<ImageView>(R.id.imageViewRowVerticalProdamFavorite).setOnClickListener { v: View? ->
                    if (clickFavouriteListener != null) clickFavouriteListener!!.onListClick(position, post)
                    post.canLike = !post.canLike
                    if (post.canLike) {
                        itemView.findViewById<ImageView>(R.id.imageViewRowVerticalProdamFavorite).setImageDrawable(context.resources.getDrawable(R.drawable.ic_favorite_border_black))
                    } else {
                        itemView.findViewById<ImageView>(R.id.imageViewRowVerticalProdamFavorite).setImageDrawable(context.resources.getDrawable(R.drawable.ic_favorite_active_24dp))
                    }
                }
                if (post.colorScheme != null) {
                    var drawable: Drawable?
                    drawable = when (post.colorScheme!!.identifier) {
                        1 -> ContextCompat.getDrawable(context, R.drawable.bg_layout_colored1)
                        2 -> ContextCompat.getDrawable(context, R.drawable.bg_layout_colored2)
                        3 -> ContextCompat.getDrawable(context, R.drawable.bg_layout_colored3)
                        4 -> ContextCompat.getDrawable(context, R.drawable.bg_layout_colored4)
                        else -> ContextCompat.getDrawable(context, R.drawable.bg_layout_colored0)
                    }
                    itemView.findViewById<LinearLayout>(R.id.linearLayoutPost).background = drawable
                } else {
                    itemView.findViewById<LinearLayout>(R.id.linearLayoutPost).background = ContextCompat.getDrawable(context, R.drawable.bg_layout_colored0)
                }
                itemView.findViewById<ImageView>(R.id.imageViewRowVerticalProdamMore).setOnClickListener { v: View? ->
                    if (clickMoreClickListener != null) clickMoreClickListener!!.onListClick(position, post)
                }
                adapter.setOnCallItemClickListener(object : UniversalClickListener {
                    override fun onListClick(position: Int, `object`: Any?) {
                        StatsHelper.postStatEvent(StatsHelper.ViewTarget.Post, post.code, StatsHelper.ViewEvent.CALL)
                        val phone = post.creator.phone
                        val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + CommonUtils.formatPhoneForDial(phone)))
                        context.startActivity(intent)
                    }
                })
                adapter.setOnMessageItemClickListener(object : UniversalClickListener {
                    override fun onListClick(position: Int, `object`: Any?) {
                        StatsHelper.postStatEvent(StatsHelper.ViewTarget.Post, post.code, StatsHelper.ViewEvent.WHATSAPP)
                        val text = AvtoVseApplication.cx.resources.getString(R.string.write_post_whatsapp)
                        val intent = Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://api.whatsapp.com/send?phone=" + CommonUtils.formatPhoneForWhatsapp(post.creator.phone) + "&text=" + URLEncoder.encode(text, "utf-8")))
                        context.startActivity(intent)
                    }
                })
                // Reports the row's position, not the clicked photo's index
                adapter.setOnItemClickListener(object : UniversalClickListener {
                    override fun onListClick(photoIndex: Int, `object`: Any?) {
                        if (clickListener != null) clickListener!!.onListClick(position, post.type)
                    }
                })
            }

            val cars = post.cars
            if (!cars.isEmpty()) {
                itemView.findViewById<LinearLayout>(R.id.linearLayoutObmenBlock).visibility = View.VISIBLE
                val tags: MutableList<String> = ArrayList()
                for (i in cars) {
                    if (!i.generation.title.isNullOrBlank() && i.generation.identifier != 0 && i.generation.yearFrom > 1970) {
                        tags.add(i.generation.displayTitle)
                    } else if (i.model.identifier != 0) {
                        tags.add(i.model.brand.title + " " + i.model.title)
                    } else if (i.brand.identifier != 0) {
                        tags.add(i.brand.title)
                    }
                }
                itemView.findViewById<TagGroup>(R.id.tag_group_prodam_obmen).setTags(tags)
            } else {
                itemView.findViewById<LinearLayout>(R.id.linearLayoutObmenBlock).visibility = View.GONE
            }

            itemView.findViewById<TextView>(R.id.textViewRowVerticalProdamPirce).text = post.priceStr
            itemView.findViewById<TextView>(R.id.textViewRowVerticalProdamCarCity).text = post.car.city.title
            when (post.carType) {
                "AUTOMOBILE" -> {
                    if (!post.car.generation.title.isNullOrBlank() && post.car.generation.identifier != 0 && post.car.generation.yearFrom > 1970) {
                        itemView.findViewById<TextView>(R.id.textViewRowVerticalProdamCarGeneration).text = AvtoVseApplication.cx.resources.getString(R.string.a_pokolenie_) + post.car.generation.title
                    }
                    itemView.findViewById<TextView>(R.id.textViewRowVerticalProdamCarModelBrandTitle).text = post.car.brand.title + " " + post.car.model.title
                    itemView.findViewById<TextView>(R.id.textViewRowVerticalProdamCarTransmission).text = "" + post.car.transmissionType.title
                    itemView.findViewById<TextView>(R.id.textViewRowVerticalProdamCarPrivod).text = "" + post.car.wheelType.title
                    itemView.findViewById<TextView>(R.id.textViewRowVerticalProdamCarKuzov).text = "" + post.car.carBody.title
                }
                "MOTORBIKE", "COMMERCIAL" -> {
                    itemView.findViewById<TextView>(R.id.textViewRowVerticalProdamCarModelBrandTitle).text = post.car.model.brand.title + " " + post.car.model.title
                    itemView.findViewById<TextView>(R.id.textViewRowVerticalProdamCarTransmission).text = "" + post.car.subCarType.title
                    itemView.findViewById<TextView>(R.id.textViewRowVerticalProdamCarPrivod).text = "" + post.car.carState.title
                    itemView.findViewById<TextView>(R.id.textViewRowVerticalProdamCarKuzov).text = "" + post.car.color.title
                }
            }
            itemView.findViewById<TextView>(R.id.textViewRowVerticalProdamCarMileage).text = post.car.mileage.toString() + AvtoVseApplication.cx.resources.getString(R.string.a__km)
            itemView.findViewById<TextView>(R.id.textViewRowVerticalProdamCarVolume).text = post.car.volume.toString() + AvtoVseApplication.cx.resources.getString(R.string.a__l)
            itemView.findViewById<TextView>(R.id.textViewRowVerticalProdamCarYear).text = post.car.year.toString() + AvtoVseApplication.cx.resources.getString(R.string.a__g)
            itemView.findViewById<TextView>(R.id.textViewRowProdamPostViewCount).text = post.views.toString()
            itemView.setOnClickListener { v: View? ->
                if (clickListener != null) clickListener!!.onListClick(position, post.type)
            }
        }
    }
}
