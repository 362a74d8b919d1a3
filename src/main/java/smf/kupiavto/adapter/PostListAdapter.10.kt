package smf.kupiavto.adapter

import android.annotation.SuppressLint
import android.os.Build
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.iwgang.countdownview.CountdownView
import com.bumptech.glide.Glide
import com.makeramen.roundedimageview.RoundedImageView
import java.text.NumberFormat
import me.gujun.android.taggroup.TagGroup
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.api.ApiList
import smf.kupiavto.helpers.Config
import smf.kupiavto.interfaces.PostOnItemClickListener
import smf.kupiavto.interfaces.UniversalClickListener
import smf.kupiavto.model.Car
import smf.kupiavto.model.Notification
import smf.kupiavto.model.Post
import smf.kupiavto.model.Post2

class PostListAdapter(
        private val posts: ArrayList<Any>,
        private val context: FragmentActivity,
        private var clickListener: PostOnItemClickListener?,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val DATA_ITEM: Int = 0
    private val LOADING: Int = 1
    private val BANNER: Int = 2
    private val POST: Int = 3

    private var isLoadingAdded = false
    private var isBannerAdded = false
    private val symbolCurrency: String? = prefsHelper.getPref(Keys.SYMBOL_CURRENCY)
    private var status: Boolean = false
    private var listsBanner : ArrayList<Notification>? =null
    private var mBannerClickListener : UniversalClickListener? = null

    fun getStatus(): Boolean {
        return status
    }

    fun setStatus(status: Boolean) {
        this.status = status
    }

    fun getMBannerClickListener(): UniversalClickListener? {
        return mBannerClickListener
    }

    fun setMBannerClickListener(mBannerClickListener: UniversalClickListener?) {
        this.mBannerClickListener = mBannerClickListener
    }


    fun getListsBanner(): ArrayList<Notification>? {
        return listsBanner
    }

    fun setListsBanner(listsBanner: ArrayList<Notification>?) {
        this.listsBanner = listsBanner
    }

    fun getSymbolCurrency(): String {
        return symbolCurrency.toString()
    }

    fun getClickListener(): PostOnItemClickListener? {
        return clickListener
    }



    /**
     * View Holders
     * ****************************************************************************
     *
     * Following are the type of the view holders which we will create
     * in the onCreateViewHolder method depending on the View type.
     */
    inner class BannerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        @RequiresApi(Build.VERSION_CODES.JELLY_BEAN)
        @SuppressLint("SetTextI18n")
        fun bindData(item: List<Any>, position: Int) {
            val rv: RecyclerView = itemView.findViewById(R.id.recyclerViewProduct)

            val llm = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            rv.layoutManager = llm

            val products = ArrayList<Any?>()

            for (i in 0 until item.size) {
                products.add(item[i])
            }


            val listsBannerAdapter = PostBannerAdapter( companyNearby = products, clickListener = clickListener)

            rv.adapter = listsBannerAdapter
        }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        @SuppressLint("SetTextI18n")
        fun bindData(item: Post2, position: Int) {

            val post: Post = item.post!!

            if (!status){
                itemView.findViewById<RelativeLayout>(R.id.statusF).visibility = View.GONE
            }else{
                itemView.findViewById<TextView>(R.id.statusTextF).visibility = View.VISIBLE
            }


            when (post.status) {
                0    -> {
                    itemView.findViewById<ImageView>(R.id.imageStatusF).setImageResource(R.drawable.ic_checked)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        itemView.findViewById<RelativeLayout>(R.id.statusF).setBackgroundColor(context.resources.getColor(R.color.greenBG, null))
                    }
                    itemView.findViewById<TextView>(R.id.statusTextF).text = ApiList.STATUS_0
                }
                1    -> {
                    itemView.findViewById<ImageView>(R.id.imageStatusF).setImageResource(R.drawable.ic_attention)
                    itemView.findViewById<RelativeLayout>(R.id.statusF).setBackgroundResource(R.drawable.status_finish)
                    itemView.findViewById<TextView>(R.id.statusTextF).text = ApiList.STATUS_1
                }
                2    -> {
                    itemView.findViewById<ImageView>(R.id.imageStatusF).setImageResource(R.drawable.ic_wait)
                    itemView.findViewById<RelativeLayout>(R.id.statusF).setBackgroundResource(R.drawable.status_yellow)
                    itemView.findViewById<TextView>(R.id.statusTextF).text = ApiList.STATUS_2
                }
                3    -> {
                    itemView.findViewById<ImageView>(R.id.imageStatusF).setImageResource(R.drawable.ic_attention)
                    itemView.findViewById<RelativeLayout>(R.id.statusF).setBackgroundResource(R.drawable.status_light_red)
                    itemView.findViewById<TextView>(R.id.statusTextF).text = ApiList.STATUS_3
                    itemView.findViewById<CountdownView>(R.id.countDownTimerPostList).visibility = View.GONE
                }
                else -> {
                    itemView.findViewById<ImageView>(R.id.imageStatusF).setImageResource(R.drawable.ic_attention)
                    itemView.findViewById<RelativeLayout>(R.id.statusF).setBackgroundResource(R.drawable.status_light_red)
                    itemView.findViewById<TextView>(R.id.statusTextF).text = ApiList.STATUS_4
                }
            }

            if(post.colorScheme != null){
                val bg = when(post.colorScheme.identifier){
                    1 -> {
                        ContextCompat.getDrawable(context, R.drawable.bg_layout_colored1)
                    }
                    2 -> {
                        ContextCompat.getDrawable(context, R.drawable.bg_layout_colored2)
                    }
                    3 -> {
                        ContextCompat.getDrawable(context, R.drawable.bg_layout_colored3)
                    }
                    4 -> {
                        ContextCompat.getDrawable(context, R.drawable.bg_layout_colored4)
                    }
                    else -> {
                        ContextCompat.getDrawable(context, R.drawable.bg_layout_colored0)
                    }
                }

                itemView.findViewById<LinearLayout>(R.id.linearLayoutPost).background = bg
            }else{
                itemView.findViewById<LinearLayout>(R.id.linearLayoutPost).background = ContextCompat.getDrawable(context, R.drawable.bg_layout_colored0)
            }
            Glide.with(itemView.context)
                    .load(post.images[0].big)
                    .into(itemView.findViewById<RoundedImageView>(R.id.imageViewPostListMainPhoto))

            if (post.type == 0) {
                itemView.findViewById<LinearLayout>(R.id.layoutTimerVerticalPostList).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.textViewPostListPrice).text = AvtoVseApplication.cx.resources.getString(R.string.a_ot_) + post.priceStr

                if (post.isSold) {
                    itemView.findViewById<RelativeLayout>(R.id.textViewSoldLayoutList).visibility = View.VISIBLE

                    if (post.maxResponse != 0) {
                        itemView.findViewById<TextView>(R.id.textViewSoldPriceList).text = NumberFormat.getInstance().format(post.maxResponse) + " " + getSymbolCurrency()
                    } else {
                        itemView.findViewById<TextView>(R.id.textViewSoldPriceList).text = NumberFormat.getInstance().format(post.price) + " " + getSymbolCurrency()
                    }

                    itemView.findViewById<CountdownView>(R.id.countDownTimerPostList).start(0)

                } else {
                    itemView.findViewById<RelativeLayout>(R.id.textViewSoldLayoutList).visibility = View.GONE
                    Config.newInstance(itemView.context).printDifferenceDate(post.endDate, itemView.findViewById<CountdownView>(R.id.countDownTimerPostList))
                }

            } else {
                itemView.findViewById<LinearLayout>(R.id.layoutTimerVerticalPostList).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.textViewPostListPrice).text = post.priceStr

                itemView.findViewById<RelativeLayout>(R.id.textViewSoldLayoutList).visibility = View.GONE
            }

            if (post.type == 2) {

                itemView.findViewById<LinearLayout>(R.id.layoutExchangeInfo).visibility = View.VISIBLE
                if (post.cars.isNotEmpty()) {
                    val list = ArrayList<String>()
                    for (car in post.cars) {

                        if (car.model.identifier != 0) {
                            list.add(car.model.brand.title + " " + car.model.title)
                        } else {

                            if (car.brand.identifier != 0) {
                                list.add(car.brand.title)
                            }
                        }

                    }
                    itemView.findViewById<TagGroup>(R.id.tag_group).setTags(list)
                }

                if ((post.cars[0] as Car).carBody.title == "") {
                    itemView.findViewById<TextView>(R.id.textViewExchangeKuzov).text = itemView.context.getString(R.string.no_value)
                } else {
                    itemView.findViewById<TextView>(R.id.textViewExchangeKuzov).text = (post.cars[0] as Car).carBody.title
                }

                itemView.findViewById<TextView>(R.id.textViewExchangeYear).text = AvtoVseApplication.cx.resources.getString(R.string.a_ot_) + (post.cars[0] as Car).year
                itemView.findViewById<TextView>(R.id.textViewExchangeProbeg).text = AvtoVseApplication.cx.resources.getString(R.string.a_do_) + (post.cars[0] as Car).mileage
            } else {
                itemView.findViewById<LinearLayout>(R.id.layoutExchangeInfo).visibility = View.GONE
            }

            if (post.type != 1) {
                itemView.findViewById<TextView>(R.id.textViewPostListCarName).text = post.car.model.brand.title + "\n" + post.car.model.title
                itemView.findViewById<TextView>(R.id.textViewPostListCity).text = post.car.city.title
                itemView.findViewById<TextView>(R.id.textViewPostListYear).text = post.car.year.toString()
                itemView.findViewById<TextView>(R.id.textViewPostListProbeg).text = NumberFormat.getInstance().format(post.car.mileage).toString()
                itemView.findViewById<TextView>(R.id.textViewPostListColor).text = post.car.color.title
                itemView.findViewById<TextView>(R.id.textViewPostListDetails).text = post.car.paramStr
            } else {
                if (post.cars.size > 1) {
                    itemView.findViewById<TextView>(R.id.textViewPostListCarName).text = (post.cars[0] as Car).model.brand.title + "\n" + ((post.cars[0]) as Car).model.title + "..."
                } else {
                    itemView.findViewById<TextView>(R.id.textViewPostListCarName).text = (post.cars[0] as Car).model.brand.title + "\n" + ((post.cars[0]) as Car).model.title
                }

                itemView.findViewById<TextView>(R.id.textViewPostListCity).text = (post.cars[0] as Car).city.title
                itemView.findViewById<TextView>(R.id.textViewPostListYear).text = (post.cars[0] as Car).year.toString()
                itemView.findViewById<TextView>(R.id.textViewPostListProbeg).text = NumberFormat.getInstance().format((post.cars[0] as Car).mileage).toString()
                itemView.findViewById<TextView>(R.id.textViewPostListColor).text = (post.cars[0] as Car).color.title
                itemView.findViewById<TextView>(R.id.textViewPostListDetails).text = (post.cars[0] as Car).paramStr
            }

            if (post.responsesCount > 1) {
                itemView.findViewById<TextView>(R.id.textViewPostListResponseCount).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.textViewPostListResponseCount).text = post.responsesCount.toString() + AvtoVseApplication.cx.resources.getString(R.string.a__predlozheniya)
            } else if (post.responsesCount == 1) {
                itemView.findViewById<TextView>(R.id.textViewPostListResponseCount).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.textViewPostListResponseCount).text = post.responsesCount.toString() + AvtoVseApplication.cx.resources.getString(R.string.a__predlozhenie)
            } else {
                itemView.findViewById<TextView>(R.id.textViewPostListResponseCount).visibility = View.GONE
            }

            itemView.findViewById<ImageView>(R.id.imageViewPostListBanner).setOnClickListener {
                mBannerClickListener?.onListClick(position, listsBanner?.get(position))
            }

            itemView.setOnClickListener {
                clickListener?.onListClick(position, post.type)
            }
        }
    }


}
