/*
 * Shows a list of Offer items in a RecyclerView. Each row gets its offer's title, its coupon price
 * and original price (each followed by the a_tg resource string), its count, and a status image
 * picked by the offer's good flag. Taps on the status, minus and plus images go to three
 * separately registered UniversalClickListener instances, each receiving the row position and its
 * Offer. All three listeners must be set before any row is tapped, because the click handlers use
 * !! on them.
 */
package smf.kupiavto.mvp.stock.coupon

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.interfaces.UniversalClickListener
import smf.kupiavto.model.Offer

/**
 * myCouponsList fixes row order: getItemCount returns its size and every bind reads it by index.
 */
class CouponBuyAdapter(
    private val context: Context,
    private var myCouponsList: ArrayList<Offer>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * These fields are public, so they can be assigned directly or through the setter methods
     * below, with the same result.
     */
    var mMinusClickListener: UniversalClickListener? = null
    var mPlusClickListener: UniversalClickListener? = null
    var mStatusClickListener: UniversalClickListener? = null

    override fun getItemCount(): Int {
        return myCouponsList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever creates this adapter's inner
        // ViewHolder.
        val myViewHolder = holder as ViewHolder
        myViewHolder.bindData(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.buy_coupon_item, parent, false)
        return ViewHolder(view)
    }

    fun setMinusOnClickListener(click: UniversalClickListener) {
        mMinusClickListener = click
    }

    fun setPlusOnClickListener(click: UniversalClickListener) {
        mPlusClickListener = click
    }

    fun setStatusOnClickListener(click: UniversalClickListener) {
        mStatusClickListener = click
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Views are looked up by id on each bind. The click lambdas capture position, so a tap
         * reports the position the row had when it was last bound.
         */
        fun bindData(position: Int) {
            itemView.findViewById<TextView>(R.id.name).text = myCouponsList[position].title
            // The number and the resource string are joined with no separator, so a couponPrice of
            // 500 shows as "500" followed directly by the a_tg text.
            itemView.findViewById<TextView>(R.id.price1).text =
                myCouponsList[position].couponPrice.toString() +
                AvtoVseApplication.cx.resources.getString(R.string.a_tg)
            itemView.findViewById<TextView>(R.id.price2).text =
                myCouponsList[position].originalPrice.toString() +
                AvtoVseApplication.cx.resources.getString(R.string.a_tg)
            itemView.findViewById<TextView>(R.id.count).text =
                myCouponsList[position].count.toString()

            // good set to true loads ic_artboard_copy_2 and false loads ic_artboard_copy_3, both
            // into the same status view that gets the click listener below.
            if (myCouponsList[position].good) {
                Glide.with(itemView.context)
                    .load(R.drawable.ic_artboard_copy_2)
                    .into(itemView.findViewById<ImageView>(R.id.status))
            } else {
                Glide.with(itemView.context)
                    .load(R.drawable.ic_artboard_copy_3)
                    .into(itemView.findViewById<ImageView>(R.id.status))
            }

            // Recycled rows replace their previous listeners on every bind, so a tap always goes
            // to the offer currently shown.
            itemView.findViewById<ImageView>(R.id.status).setOnClickListener {
                mStatusClickListener!!.onListClick(position, myCouponsList[position])
            }

            itemView.findViewById<ImageView>(R.id.minus).setOnClickListener {
                mMinusClickListener!!.onListClick(position, myCouponsList[position])
            }

            itemView.findViewById<ImageView>(R.id.plus).setOnClickListener {
                mPlusClickListener!!.onListClick(position, myCouponsList[position])
            }
        }
    }

}
