/*
 * Shows one of three lists in a RecyclerView: sale tags, stock offers or service companies. The
 * choice is fixed by typeStock, which is also reported as the view type of every row. Callers fill
 * and empty each list through the add and remove methods, and every one of them redraws the whole
 * adapter. Stock rows start a countdown to the offer's end and show the lowest offer price. Stock
 * and company rows open a detail screen with the item as an extra, while tag rows mark the tag
 * whose code matches code and pass taps to the listener from setOnClickListener.
 */
package smf.kupiavto.mvp.stock

import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import cn.iwgang.countdownview.CountdownView

import com.bumptech.glide.Glide

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.TimeZone

import smf.kupiavto.AvtoVseApplication.Companion.cx
import smf.kupiavto.R
import smf.kupiavto.activity.auto_club.AvtoClubActivity
import smf.kupiavto.interfaces.UniversalClickListener
import smf.kupiavto.model.ClubSaleJson
import smf.kupiavto.model.ClubSaleTag
import smf.kupiavto.model.Offer
import smf.kupiavto.model.ServiceCompany
import smf.kupiavto.mvp.stock.coupon.CouponActivity

/**
 * typeStock selects the list: 0 for tags, 1 for stocks, any other value for companies. code is the
 * tag code drawn as selected, and typeTag switches the tag colour scheme, with 1 giving the
 * outlined and filled variants.
 */
class StockAdapter(private val context:Context, private var typeStock:Int, private var code:String?="",var typeTag:Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>(){
    private var stockList : MutableList<ClubSaleJson> = arrayListOf()
    private var companyList : MutableList<ServiceCompany> = arrayListOf()
    private var tagsList : MutableList<ClubSaleTag> = arrayListOf()

    var mItemClickListener: UniversalClickListener?=null
    /**
     * No code in this class reassigns TAGS, so it stays 0. COMPANY is never compared, so every
     * typeStock other than TAGS and STOCK falls through to the company branches.
     */
    var TAGS=0
        private set
    val STOCK=1
    val COMPANY=2

    fun setOnClickListener(click:UniversalClickListener){
        mItemClickListener=click
    }


    /**
     * Adds seconds to endDate, which is expected as "dd.MM.yyyy HH:mm". It parses that and the
     * current time with the same GMT+06:00 formatter, then starts the countdown with the gap in
     * milliseconds. For example, an end of 18:30 on today's date with now at 17:30:00 gives
     * 3600000.
     */
    private fun printDifferenceDate(endDate: String?, countdownviewAuctionList: CountdownView) {
        val concatDate =
            "$endDate:00"

        val tz = TimeZone.getTimeZone("GMT+06:00")
        // This sets the default time zone of the whole process, not just of this formatter.
        TimeZone.setDefault(tz)
        var format = SimpleDateFormat("dd.MM.yyyy HH:mm:ss")

        format.timeZone = TimeZone.getDefault()
        try {
            val date = format.parse(concatDate)
            val cal = Calendar.getInstance()
            // Formatting and re-parsing "now" drops the milliseconds, so both values are whole
            // seconds in the same zone.
            val currentDate = format.parse(format.format(cal.time))
            //milliseconds
            val different = date.time - currentDate.time

            Log.i("TIMER_CurrentDate", currentDate.toString())
            Log.i("TIMER_EndDate", date.toString())
            Log.i("TIMER_Difference", different.toString())

            countdownviewAuctionList.start(different)

        } catch (e: ParseException) {
            e.printStackTrace()
        }


    }

    /**
     * Each remove or add method touches only its own list but redraws everything. Rows come only
     * from the list selected by typeStock, so changing any other list has no visible effect.
     */
    fun removeTags(){
        tagsList.clear()
        notifyDataSetChanged()
    }

    fun removeStocks(){
        stockList.clear()
        notifyDataSetChanged()
    }

    fun removeCompanies(){
        companyList.clear()
        notifyDataSetChanged()
    }

    /**
     * Adding appends rather than replaces, so pages accumulate; call the matching remove method
     * first to start a fresh list.
     */
    fun addCompanies(models:List<ServiceCompany>){
        companyList.addAll(models)
        notifyDataSetChanged()
    }
    fun addTags(models:List<ClubSaleTag>){
        tagsList.addAll(models)
        notifyDataSetChanged()
    }

    fun addStocks(list:ArrayList<ClubSaleJson>){
        stockList.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Redrawing after the change makes every tag row re-check whether its code is the selected
     * one.
     */
    fun changeCode(code: String){
        this.code=code
        notifyDataSetChanged()
    }


    override fun getItemCount(): Int {
        return when (typeStock) {
            TAGS -> tagsList.size
            STOCK -> stockList.size
            else -> companyList.size
        }
    }

    /**
     * Every position reports the same type, so onCreateViewHolder and onBindViewHolder always take
     * the same branch for this adapter.
     */
    override fun getItemViewType(position: Int): Int {
        return typeStock
    }

    /**
     * Binds a stock row from stockList at the given position.
     */
    inner class StockViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindData(position: Int) {
            printDifferenceDate(
                stockList[position].endDate,
                itemView.findViewById(R.id.countDownTimerLenta)
            )
            itemView.findViewById<TextView>(R.id.stock).text = stockList[position].discountUpTo
            itemView.findViewById<TextView>(R.id.name).text =
                stockList[position].serviceCompany.title
            itemView.findViewById<TextView>(R.id.description).text = stockList[position].title
            // With no pictures the placeholder is loaded explicitly, so a recycled row does not
            // keep the previous offer's image.
            if(stockList[position].pics.isNotEmpty()) {
                Glide.with(context).load(stockList[position].pics[0].big)
                    .into(itemView.findViewById<ImageView>(R.id.image))
            }else{
                Glide.with(context).load(R.drawable.placeholder_stock)
                    .into(itemView.findViewById<ImageView>(R.id.image))
            }

            // The label is the prefix string, then getMinPrice of the offers, then the suffix
            // string.
            itemView.findViewById<TextView>(R.id.priceFrom).text =
                cx.resources.getString(R.string.a_ot_) +
                        getMinPrice(stockList[position].offers as ArrayList<Offer>) +
                        cx.resources.getString(R.string.a__tg_1635313610422)

            // The listener captures the position from bind time and sends that stock item to
            // CouponActivity under "coupon".
            itemView.setOnClickListener {
                    val intent=Intent(itemView.context, CouponActivity::class.java)
                    intent.putExtra("coupon",stockList[position])
                    itemView.context.startActivity(intent)
            }
        }
    }
    /**
     * Binds a company row from companyList at the given position.
     */
    inner class CompanyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindData(position: Int) {
            itemView.findViewById<TextView>(R.id.titleCompany).text = companyList[position].title
            itemView.findViewById<TextView>(R.id.descriptionCompany).text =
                companyList[position].descr
            // Only the literal text "null" hides the address line; any other value is shown.
            if(companyList[position].address != "null")   {
                // Visibility is set again in both branches because recycled rows may carry GONE or
                // VISIBLE from an earlier item.
                itemView.findViewById<TextView>(R.id.addressCompany).visibility=View.VISIBLE
                itemView.findViewById<TextView>(R.id.addressCompany).text =
                    companyList[position].address
            } else itemView.findViewById<TextView>(R.id.addressCompany).visibility=View.GONE
            if(companyList[position].pics.isNotEmpty()) {
                Glide.with(itemView.context).load(companyList[position].pics[0].small)
                    .into(itemView.findViewById<ImageView>(R.id.imageCompany))
            }else{
                Glide.with(itemView.context).load(R.drawable.placeholder_stock)
                    .into(itemView.findViewById<ImageView>(R.id.imageCompany))
            }


            itemView.setOnClickListener {
                val intent=Intent(itemView.context, AvtoClubActivity::class.java)
                intent.putExtra("object",companyList[position])
                itemView.context.startActivity(intent)
            }
        }
    }
    /**
     * Binds a tag row from tagsList at the given position. Its icon, text colour and background
     * depend on whether it is selected, whether its title equals the hot-tag string, and typeTag.
     */
    inner class TagViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindData(position: Int) {
            // Selected branch: the hot tag gets the fire2 icon, and other tags have their icon
            // cleared so recycled rows lose it.
            if(code==tagsList[position].code){

                if(tagsList[position].title==cx.resources.getString(R.string.a_goryachie)){
                    itemView.findViewById<TextView>(R.id.titleTag)
                        .setCompoundDrawablesRelativeWithIntrinsicBounds(
                            R.drawable.fire2,
                            0,
                            0,
                            0
                        )
                }else{
                    itemView.findViewById<TextView>(R.id.titleTag)
                        .setCompoundDrawablesRelativeWithIntrinsicBounds(
                            0,
                            0,
                            0,
                            0
                        )
                }
                // A selected tag gets the filled tag background if typeTag is 1 or it is the hot
                // tag; otherwise it gets the dark border. The text is white in both cases.
                if(typeTag==1 || tagsList[position].title==cx.resources.getString(R.string.a_goryachie)){
                    itemView.findViewById<TextView>(R.id.titleTag)
                        .setTextColor(context.resources.getColor(R.color.colorWhite))
                    itemView.findViewById<ConstraintLayout>(R.id.rootTag)
                        .setBackgroundResource(R.drawable.tag_stock_filled)
                }else{
                    itemView.findViewById<TextView>(R.id.titleTag)
                        .setTextColor(context.resources.getColor(R.color.colorWhite))
                    itemView.findViewById<ConstraintLayout>(R.id.rootTag)
                        .setBackgroundResource(R.drawable.border_filled_dark)
                }

            }else{
                if(tagsList[position].title==cx.resources.getString(R.string.a_goryachie)){
                    itemView.findViewById<TextView>(R.id.titleTag)
                        .setCompoundDrawablesRelativeWithIntrinsicBounds(
                            R.drawable.fire,
                            0,
                            0,
                            0
                        )

                }else{
                    itemView.findViewById<TextView>(R.id.titleTag)
                        .setCompoundDrawablesRelativeWithIntrinsicBounds(
                            0,
                            0,
                            0,
                            0
                        )
                }

                // Unselected tags with typeTag 1 get primary-coloured text and the stock border.
                // With any other typeTag they look the same as a selected non-hot tag.
                if(typeTag==1){
                    itemView.findViewById<TextView>(R.id.titleTag)
                        .setTextColor(context.resources.getColor(R.color.colorPrimary))
                    itemView.findViewById<ConstraintLayout>(R.id.rootTag)
                        .setBackgroundResource(R.drawable.border_stock)
                }else{
                    itemView.findViewById<TextView>(R.id.titleTag)
                        .setTextColor(context.resources.getColor(R.color.colorWhite))
                    itemView.findViewById<ConstraintLayout>(R.id.rootTag)
                        .setBackgroundResource(R.drawable.border_filled_dark)
                }

            }
            // The count is appended after a space unless the tag is the hot one or the count is 0.
            // For example, title "A" with count 5 shows "A 5", and with count 0 shows "A".
            val count=tagsList[position].count
            val minus=if(tagsList[position].title==cx.resources.getString(R.string.a_goryachie))  0 else count
            val stringCount=if(minus!=0)" $minus" else ""
            itemView.findViewById<TextView>(R.id.titleTag).text = tagsList[position].title+stringCount
            // Taps pass the bind-time position and tag to the listener; nothing happens if no
            // listener has been set.
            itemView.setOnClickListener {
                mItemClickListener?.onListClick(position,tagsList[position])

            }
        }
    }

    /**
     * Inflates the tag, stock or company layout to match the view type, which always equals
     * typeStock.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {


        if (viewType == TAGS) {
            val view =
                LayoutInflater.from(context)
                    .inflate(R.layout.stock_tag_item, parent, false)
            return TagViewHolder(
                view
            )
        } else if (viewType == STOCK) {
            val view =
                LayoutInflater.from(context)
                    .inflate(R.layout.stock_stock_item, parent, false)
            return StockViewHolder(
                view
            )
        } else {
            val view =
                LayoutInflater.from(context)
                    .inflate(R.layout.stock_company_item, parent, false)
            return CompanyViewHolder(
                view
            )
        }
    }
    /**
     * Returns 0 for an empty list, otherwise the smallest price. Because min starts at 999999, the
     * result never exceeds that: prices 1200000 and 1500000 give 999999.
     */
    fun getMinPrice(offers:ArrayList<Offer>):Int{
        var min=999999
        if(offers.isEmpty()) return 0
        offers.forEach {
                        min= minOf(it.price,min)
        }
        return min
    }
    /**
     * The holder is cast using the same type that created it, so each holder matches its bindData.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            TAGS -> {
                (holder as TagViewHolder).bindData(position)
            }
            STOCK -> {
                (holder as StockViewHolder).bindData(position)
            }
            else -> {
                (holder as CompanyViewHolder).bindData(position)
            }
        }
    }
}
