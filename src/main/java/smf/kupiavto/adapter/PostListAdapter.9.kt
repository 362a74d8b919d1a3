package smf.kupiavto.adapter

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.PorterDuff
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

import cn.iwgang.countdownview.CountdownView
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import java.text.NumberFormat

import me.gujun.android.taggroup.TagGroup

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.data_store.PreferenceHelper
import smf.kupiavto.helpers.Config
import smf.kupiavto.helpers.StatsHelper
import smf.kupiavto.interfaces.PostOnItemClickListener
import smf.kupiavto.interfaces.UniversalClickListener
import smf.kupiavto.model.ImageItem
import smf.kupiavto.model.Post2
import smf.kupiavto.model.PostStatusEnum

/**
 * Adapter for the list of posts: buy requests and auctions.
 */

 class PostListAdapter(
        private val context: FragmentActivity)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var clickListener: PostOnItemClickListener? = null
    var clickAuctionOfferListener: UniversalClickListener? = null
    var clickFavouriteListener: UniversalClickListener? = null
    private var showStatus = false;

    inner class ViewHolderBuy(itemView: View) : RecyclerView.ViewHolder(itemView) {
        @SuppressLint("SetTextI18n")
        fun bindData(data: Post2, position: Int) {
                val item = data.post!!;

        showStatus(this.itemView, data, position)

                if (item.images != null && !item.images!!.isEmpty()) {

                    var photos = ArrayList<ImageItem>()

                    for(image in item.images!!){

                        photos.add(ImageItem(0, image))
                    }

                        // contact buttons are shown only on other users' posts
                        val temp = PreferenceHelper.defaultPrefs(context).getInt("userid", 0);
                        if(item.creator.identifier!=temp)
                        {
                            if(item.allowCalls==true)
                            {
                                photos.add(ImageItem(1, null))
                            }
                            if(item.allowWhatsapp==true)
                            {
                                photos.add(ImageItem(2, null))
                            }
                            if(item.allowWhatsapp==false&&item.allowCalls==false){
                                photos.add(ImageItem(3, null))
                            }
                        }

                    val adapter = PostListPhotoAdapter(context, photos)
                    itemView.findViewById<RecyclerView>(R.id.recyclerViewRowVerticalBuyPhotos).layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                    itemView.findViewById<RecyclerView>(R.id.recyclerViewRowVerticalBuyPhotos).adapter = adapter
                    adapter.setOnCallItemClickListener { position, anyObject ->
                        StatsHelper.postStatEvent(
                            StatsHelper.ViewTarget.Post, item.code,
                            StatsHelper.ViewEvent.CALL);
                        var phone = item.creator.phone
                        val callIntent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + CommonUtils.formatPhoneForDial(phone)))
                            context.startActivity(callIntent)
                    }
                    if(item.colorScheme!=null){
                        var drawableRes:Drawable? = null;

                        when(item.colorScheme!!.identifier){
                            1->{drawableRes = ContextCompat.getDrawable(context, R.drawable.bg_layout_colored1)}
                            2->{drawableRes = ContextCompat.getDrawable(context, R.drawable.bg_layout_colored2)}
                            3->{drawableRes = ContextCompat.getDrawable(context, R.drawable.bg_layout_colored3)}
                            4->{drawableRes = ContextCompat.getDrawable(context, R.drawable.bg_layout_colored4)}
                            else->{drawableRes = ContextCompat.getDrawable(context, R.drawable.bg_layout_colored0)}
                        }
                        itemView.findViewById<LinearLayout>(R.id.linearLayoutPost).background = drawableRes
                    }
                    else{

                        itemView.findViewById<LinearLayout>(R.id.linearLayoutPost).background = ContextCompat.getDrawable(context, R.drawable.bg_layout_colored0)
                    }
                    adapter.setOnMessageItemClickListener { position, anyObject ->
                        StatsHelper.postStatEvent(
                            StatsHelper.ViewTarget.Post, item.code,
                            StatsHelper.ViewEvent.WHATSAPP)
                            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://api.whatsapp.com/send?phone=" + CommonUtils.formatPhoneForWhatsapp(item.creator.phone)))
                            context.startActivity(browserIntent)
                    }

                    adapter.setOnItemClickListener { photoPosition, anyObject ->
                        clickListener?.onListClick(position, item.type);
                    }
                }

                if (!item.cars.isEmpty()) {
                var brands = ArrayList<String>()
                for(car in item.cars){
                    if (car.model.identifier!=0){
                        brands.add(car.model.brand.title + " " + car.model.title)

                    }
                    else{
                        if (car.brand.identifier!=0){
                            brands.add(car.brand.title)
                        }


                    }
                }
                itemView.findViewById<TagGroup>(R.id.tag_group_buy).tags = brands
                }

                if (item.colorScheme!=null){
                    var drawableRes:Drawable? = null;

                    when(item.colorScheme!!.identifier){
                        1->{drawableRes = ContextCompat.getDrawable(context, R.drawable.bg_layout_colored1)}
                        2->{drawableRes = ContextCompat.getDrawable(context, R.drawable.bg_layout_colored2)}
                        3->{drawableRes = ContextCompat.getDrawable(context, R.drawable.bg_layout_colored3)}
                        4->{drawableRes = ContextCompat.getDrawable(context, R.drawable.bg_layout_colored4)}
                        else->{drawableRes = ContextCompat.getDrawable(context, R.drawable.bg_layout_colored0)}
                    }
                    itemView.findViewById<LinearLayout>(R.id.linearLayoutPost).background = drawableRes
                }
            else{
                    itemView.findViewById<LinearLayout>(R.id.linearLayoutPost).background = ContextCompat.getDrawable(context, R.drawable.bg_layout_colored0)
                }
                itemView.findViewById<TextView>(R.id.textViewRowVerticalBuyPrice).text = AvtoVseApplication.cx.resources.getString(R.string.a_do_)+item.priceStr ;
                if (item.cars != null&& !item.cars.isEmpty()) {
                    itemView.findViewById<TextView>(R.id.textViewRowVerticalBuyCarCity).text = item.cars[0].city.title
                    itemView.findViewById<TextView>(R.id.textViewRowVerticalBuyCarInfo).text =
                        item.cars[0].year.toString() + AvtoVseApplication.cx.resources.getString(R.string.year_short) + " / " +
                                item.cars[0].mileage.toString() + " " + AvtoVseApplication.cx.resources.getString(R.string.km_short) + " / " +
                                item.cars[0].gasolineType.title + " /  " +
                                item.cars[0].transmissionType.title + " / " +
                                item.cars[0].color.title
                }

            // set item view click listener
            itemView.setOnClickListener { v ->

                clickListener?.onListClick(position, item.type);
            }
        }
    }

    inner class ViewHolderAuction(itemView: View) : RecyclerView.ViewHolder(itemView) {
        @SuppressLint("SetTextI18n")
        fun bindData(data: Post2, position: Int) {

            val item = data.post


            if (item != null) {
                showStatus(this.itemView, data, position)
                if (item.images != null && !item.images!!.isEmpty()) {
                    var photos = ArrayList<ImageItem>()

                    for (image in item.images!!){
                        photos.add(ImageItem(4, image))
                    }

                    // contact buttons are shown only on other users' posts
                    val temp = PreferenceHelper.defaultPrefs(context).getInt("userid", 0);
                    if(item.creator.identifier!=temp)
                    {


                        if(item.allowCalls==false&& item.allowWhatsapp==false){

                                photos.add(ImageItem(3, null))

                        }
                        else{
                            photos.add(ImageItem(5, null,item.allowWhatsapp, item.allowCalls))
                        }
                    }
                    if (item.canLike){
                        itemView.findViewById<ImageView>(R.id.imageViewRowVerticalAuctionFavorite).setImageDrawable(context.resources.getDrawable(R.drawable.ic_favorite_border_black))
                    }
                    else{
                        itemView.findViewById<ImageView>(R.id.imageViewRowVerticalAuctionFavorite).setImageDrawable(context.resources.getDrawable(R.drawable.ic_favorite_active_24dp))
                    }

                    val adapter = PostListPhotoAdapter(context, photos)
                    itemView.findViewById<RecyclerView>(R.id.recyclerViewRowAuctionPhotos).layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                    itemView.findViewById<RecyclerView>(R.id.recyclerViewRowAuctionPhotos).adapter = adapter
                    adapter.setOnCallItemClickListener { position, anyObject ->
                        StatsHelper.postStatEvent(
                            StatsHelper.ViewTarget.Post,
                            item.code,
                            StatsHelper.ViewEvent.CALL)
                        var phone = item.creator.phone
                        val callIntent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+ CommonUtils.formatPhoneForDial(phone)))
                            context.startActivity(callIntent)
                    }
                    adapter.setOnMessageItemClickListener { position, anyObject ->
                        StatsHelper.postStatEvent(
                            StatsHelper.ViewTarget.Post,
                            item.code, StatsHelper.ViewEvent.WHATSAPP)
                        val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://api.whatsapp.com/send?phone=" + CommonUtils.formatPhoneForWhatsapp(item.creator.phone)));
                            context.startActivity(browserIntent)
                    }

                    adapter.setOnItemClickListener { photoPosition, anyObject ->
                        clickListener?.onListClick(position, item.type);
                    }
                }

                if (item.colorScheme!=null){
                    var drawableRes:Drawable? = null;

                    when(item.colorScheme!!.identifier){
                        1->{drawableRes = ContextCompat.getDrawable(context, R.drawable.bg_layout_colored1)}
                        2->{drawableRes = ContextCompat.getDrawable(context, R.drawable.bg_layout_colored2)}
                        3->{drawableRes = ContextCompat.getDrawable(context, R.drawable.bg_layout_colored3)}
                        4->{drawableRes = ContextCompat.getDrawable(context, R.drawable.bg_layout_colored4)}
                        else->{drawableRes = ContextCompat.getDrawable(context, R.drawable.bg_layout_colored0)}
                    }
                    itemView.findViewById<LinearLayout>(R.id.linearLayoutPost).background = drawableRes
                }
                else{
                    itemView.findViewById<LinearLayout>(R.id.linearLayoutPost).background = ContextCompat.getDrawable(context, R.drawable.bg_layout_colored0)
                }
                itemView.findViewById<TextView>(R.id.textViewRowVerticalAuctionStartPirce).text = AvtoVseApplication.cx.resources.getString(R.string.a_ot_)+item.priceStr

                itemView.findViewById<TextView>(R.id.textViewRowAuctionCarCity).text = item.car.city.title
                if (item.car.generation.title!=null&& false==item.car.generation.title.isBlank()&&
                    item.car.generation.identifier!=0&&item.car.generation.yearFrom>1970
                ){
                    itemView.findViewById<TextView>(R.id.textViewRowVerticalAuctionCarGeneration).text = AvtoVseApplication.cx.resources.getString(R.string.a_pokolenie_) + item.car.generation.title
                }
                itemView.findViewById<TextView>(R.id.textViewRowAuctionCarModelBrandTitle).text = item.car.brand.title + " " + item.car.model.title

                Config.newInstance(itemView.context).printDifferenceDate(item.endDate, itemView.findViewById<CountdownView>(R.id.countDownTimerRowAuctionItem));
                itemView.findViewById<TextView>(R.id.textViewRowVerticalAuctionResponseCount).text = item.responsesCount.toString()
                itemView.findViewById<TextView>(R.id.textViewRowVerticalAuctionMaxPirce).text =  NumberFormat.getInstance().format(item.maxResponse) +" " +  symbolCurrency;
                itemView.findViewById<TextView>(R.id.textViewRowVerticalAuctionCarMileage).text = item.car.mileage.toString()+ AvtoVseApplication.cx.resources.getString(R.string.a__km)
                itemView.findViewById<TextView>(R.id.textViewRowVerticalAuctionCarVolume).text = item.car.volume.toString()+AvtoVseApplication.cx.resources.getString(R.string.a__l)
                itemView.findViewById<TextView>(R.id.textViewRowVerticalAuctionCarTransmission).text = ""+ item.car.transmissionType.title
                itemView.findViewById<TextView>(R.id.textViewRowVerticalAuctionCarPrivod).text = ""+ item.car.wheelType.title
                itemView.findViewById<TextView>(R.id.textViewRowVerticalAuctionCarKuzov).text = ""+ item.car.carBody.title
                itemView.findViewById<TextView>(R.id.textViewRowVerticalAuctionCarYear).text = item.car.year.toString()+ AvtoVseApplication.cx.resources.getString(R.string.a__g)
                itemView.findViewById<TextView>(R.id.textViewRowVerticalAuctionOfferPrice).setOnClickListener { v -> clickAuctionOfferListener?.onListClick(position, item) };

                itemView.findViewById<ImageView>(R.id.imageViewRowVerticalAuctionFavorite).setOnClickListener {
                    v ->
                    clickFavouriteListener?.onListClick(position, item);
                    item.canLike= !item.canLike;
                    if (item.canLike){
                        itemView.findViewById<ImageView>(R.id.imageViewRowVerticalAuctionFavorite).setImageDrawable(context.resources.getDrawable(R.drawable.ic_favorite_border_black))
                    }
                    else{
                        itemView.findViewById<ImageView>(R.id.imageViewRowVerticalAuctionFavorite).setImageDrawable(context.resources.getDrawable(R.drawable.ic_favorite_active_24dp))
                    }
                }
                // set item view click listener
                itemView.setOnClickListener { v ->
                    clickListener?.onListClick(position, item.type);
                }
            }
        }
    }

    fun showStatus(itemView: View, item: Post2, position: Int) {
        if (showStatus) {
            when (item.status) {
                PostStatusEnum.Delivered,
                PostStatusEnum.Canceled,
                PostStatusEnum.Hidden ->
                    itemView.findViewById<ImageView>(R.id.textViewRowVerticalLogo)?.setColorFilter(
                        context.resources.getColor(R.color.red), PorterDuff.Mode.LIGHTEN
                    )
                PostStatusEnum.UnderModerating,
                PostStatusEnum.Registered ->
                    itemView.findViewById<ImageView>(R.id.textViewRowVerticalLogo)?.setColorFilter(
                        context.resources.getColor(R.color.yellow), PorterDuff.Mode.LIGHTEN
                    )
                PostStatusEnum.Selected ->
                    itemView.findViewById<ImageView>(R.id.textViewRowVerticalLogo)?.setColorFilter(
                        context.resources.getColor(R.color.green), PorterDuff.Mode.LIGHTEN
                    )
                PostStatusEnum.New ->
                    itemView.findViewById<ImageView>(R.id.textViewRowVerticalLogo)?.setColorFilter(
                        context.resources.getColor(R.color.green), PorterDuff.Mode.LIGHTEN
                    )
            }
        }
    }

    inner class AdViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var ad_view: UnifiedNativeAdView

        init {
            ad_view = itemView.findViewById(R.id.ad_view)
        }

            @SuppressLint("SetTextI18n")
        internal fun bindData(data: Post2) {
        }
    }

}
