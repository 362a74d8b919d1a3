package smf.kupiavto.adapter

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.data_store.PreferenceHelper
import smf.kupiavto.helpers.StatsHelper
import smf.kupiavto.interfaces.PostOnItemClickListener
import smf.kupiavto.interfaces.UniversalClickListener
import smf.kupiavto.model.ImageItem
import smf.kupiavto.model.Post2
import smf.kupiavto.utils.CommonUtils
import smf.kupiavto.utils.getFormattedText

class PostListAdapter(private val context: FragmentActivity) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var clickListener: PostOnItemClickListener? = null

    private var showStatus: Boolean = false
    var clickFavouriteListener: UniversalClickListener? = null

    inner class ViewHolderNewCar(itemView: View): RecyclerView.ViewHolder(itemView){
        @SuppressLint("SetTextI18n")
        fun bindData(__list: Post2, position: Int){
            val item = __list.post!!
            showStatus(itemView, __list, position)
            if(null != item.images && !item.images.isEmpty()) {
                val images: ArrayList<ImageItem> = ArrayList()
                for (image in item.images) images.add(ImageItem(0, image))
                //THIS IS NEW CAR
                itemView.findViewById<TextView>(R.id.textViewRowPostListProdamNewCarPostType).text = AvtoVseApplication.cx.resources.getString(R.string.new_car)
                val myDetailsID =
                    PreferenceHelper.defaultPrefs(context)
                        .getInt("userid", 0)
                // Other users' posts get a call item (1) or a WhatsApp item (3)
                if (item.creator.identifier != myDetailsID) {
                    if (item.allowCalls) images.add(
                        ImageItem(
                            1,
                            null
                        )
                    )
                    if (!item.allowCalls) images.add(
                        ImageItem(
                            3,
                            null
                        )
                    )
                }

                if(item.canLike){
                    itemView.findViewById<ImageView>(R.id.imageViewRowVerticalProdamFavorite).setImageDrawable(context.resources.getDrawable(R.drawable.ic_favorite_border_black))
                }else{
                    itemView.findViewById<ImageView>(R.id.imageViewRowVerticalProdamFavorite).setImageDrawable(context.resources.getDrawable(R.drawable.ic_favorite_active_24dp))
                }

                val adapter =
                    PostListPhotoAdapter(
                        context,
                        images
                    )
                itemView.findViewById<RecyclerView>(R.id.recyclerViewRowVerticalProdamPhotos).layoutManager =
                    LinearLayoutManager(
                        context,
                        LinearLayoutManager.HORIZONTAL,
                        false
                    )
                itemView.findViewById<RecyclerView>(R.id.recyclerViewRowVerticalProdamPhotos).adapter = adapter
                adapter.setOnCallItemClickListener { _, i ->
                    StatsHelper.postStatEvent(StatsHelper.ViewTarget.Post, item.code, StatsHelper.ViewEvent.CALL)
                    val dialIntent = Intent(
                        Intent.ACTION_DIAL,
                        Uri.parse("tel:" + CommonUtils.formatPhoneForDial(item.creator.phone))
                    )
                    context.startActivity(dialIntent)
                }
                adapter.setOnMessageItemClickListener { i, b ->
                    StatsHelper.postStatEvent(StatsHelper.ViewTarget.Post, item.code, StatsHelper.ViewEvent.WHATSAPP)
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://api.whatsapp.com/send?phone=" + CommonUtils.formatPhoneForWhatsapp(item.creator.phone)))
                    context.startActivity(intent)
                }
                adapter.setOnItemClickListener { _, _ ->
                    clickListener?.onListClick(position, item.type)
                }
            }
            
            if(item.colorScheme!=null) {
                when (item.colorScheme?.identifier) {
                    0 -> itemView.findViewById<LinearLayout>(R.id.linearLayoutPost).background =
                        ContextCompat.getDrawable(context, R.drawable.bg_layout_colored0)
                    1 -> itemView.findViewById<LinearLayout>(R.id.linearLayoutPost).background =
                        ContextCompat.getDrawable(context, R.drawable.bg_layout_colored1)
                    2 -> itemView.findViewById<LinearLayout>(R.id.linearLayoutPost).background =
                        ContextCompat.getDrawable(context, R.drawable.bg_layout_colored2)
                    3 -> itemView.findViewById<LinearLayout>(R.id.linearLayoutPost).background =
                        ContextCompat.getDrawable(context, R.drawable.bg_layout_colored3)
                    4 -> itemView.findViewById<LinearLayout>(R.id.linearLayoutPost).background =
                        ContextCompat.getDrawable(context, R.drawable.bg_layout_colored4)
                    else -> itemView.findViewById<LinearLayout>(R.id.linearLayoutPost).background =
                        ContextCompat.getDrawable(context, R.drawable.bg_layout_colored0)
                }
            }else{
                itemView.findViewById<LinearLayout>(R.id.linearLayoutPost).background =
                    ContextCompat.getDrawable(context, R.drawable.bg_layout_colored0)
            }

            itemView.findViewById<TextView>(R.id.textViewRowVerticalProdamPirce).text = item.priceStr
            itemView.findViewById<TextView>(R.id.textViewRowVerticalProdamCarCity).text = item.car.city.title
            itemView.findViewById<TextView>(R.id.textViewRowVerticalProdamCarModelBrandTitle).text = item.car.model.brand.title+ " "+ item.car.model.title
            itemView.findViewById<TextView>(R.id.textViewRowVerticalProdamCarMileage).text =  item.car.mileage.toString()+ AvtoVseApplication.cx.resources.getString(R.string.a__km)
            itemView.findViewById<TextView>(R.id.textViewRowVerticalProdamCarVolume).text =  item.car.volume.toString()+ AvtoVseApplication.cx.resources.getString(R.string.a__l)
            itemView.findViewById<TextView>(R.id.textViewRowVerticalProdamCarTransmission).text =  ""+item.car.transmissionType.title
            itemView.findViewById<TextView>(R.id.textViewRowVerticalProdamCarPrivod).text =  ""+item.car.wheelType.title
            itemView.findViewById<TextView>(R.id.textViewRowVerticalProdamCarKuzov).text =  ""+item.car.carBody.title
            itemView.findViewById<TextView>(R.id.textViewRowVerticalProdamCarYear).text =  item.car.year.toString()+ AvtoVseApplication.cx.resources.getString(R.string.a__g)

            itemView.findViewById<TextView>(R.id.textViewRowProdamPostViewCount).text = getFormattedText(item.views, arrayListOf(AvtoVseApplication.cx.resources.getString(R.string.a_prosmotr), AvtoVseApplication.cx.resources.getString(R.string.a_prosmotra), AvtoVseApplication.cx.resources.getString(R.string.a_prosmotrov)))

            itemView.findViewById<ImageView>(R.id.imageViewRowVerticalProdamFavorite).setOnClickListener {
                clickFavouriteListener?.onListClick(position, item)
                item.canLike = !item.canLike
                if(item.canLike){
                    itemView.findViewById<ImageView>(R.id.imageViewRowVerticalProdamFavorite).setImageDrawable(context.resources.getDrawable(R.drawable.ic_favorite_border_black))
                }else{
                    itemView.findViewById<ImageView>(R.id.imageViewRowVerticalProdamFavorite).setImageDrawable(context.resources.getDrawable(R.drawable.ic_favorite_active_24dp))
                }
            }
            itemView.findViewById<ImageView>(R.id.imageViewRowVerticalProdamMore).setOnClickListener {

            }
            itemView.setOnClickListener {
                clickListener?.onListClick(position, item.type)
            }
        }
    }

}
