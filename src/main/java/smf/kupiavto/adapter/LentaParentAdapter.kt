/*
 * Feeds a vertical list where each row shows one group of posts as a horizontal nested list, with
 * an optional feed banner and an optional company listing block. onCreateViewHolder inflates
 * row_lenta, and onBindViewHolder hands the item and its position to the inner ViewHolder's
 * bindData. bindData picks the header from the first post's type, attaches a LentaChildAdapter and
 * wires taps that start other activities. When the item has a widget, getBanners sends a network
 * request whose result fills a second grid on the main thread. The adapter's list, carCode and the
 * two listeners set through the setters are shared by every holder.
 */
package smf.kupiavto.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList

import kotlinx.android.synthetic.main.row_lenta.view.*

import org.json.JSONException
import org.json.JSONObject

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.activity.AddPostActivity
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.activity.CreatePerformActivity
import smf.kupiavto.data_store.PreferenceHelper
import smf.kupiavto.interfaces.MyCallbackWithPos
import smf.kupiavto.interfaces.UniversalClickListener
import smf.kupiavto.model.Notification
import smf.kupiavto.model.PostDataModel
import smf.kupiavto.model.Widget
import smf.kupiavto.mvp.list_company.ListCompanyActivity
import smf.kupiavto.mvp.post.list.PostListActivity

/**
 * carCode is read when a tap happens, not at bind time, so a new value reaches rows that are
 * already bound.
 */
class LentaParentAdapter(val context: Context, private val lists: ArrayList<PostDataModel>, var carCode: String?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Must be set through setOnItemPostCardListener before any child item is tapped, because the
     * tap is forwarded here unguarded and an unset lateinit throws.
     */
    lateinit var itemPostCarListener: MyCallbackWithPos
    /**
     * When null, banner taps are ignored.
     */
    var mBannerClickListener: UniversalClickListener? = null

    override fun getItemCount(): Int {
        return lists.size
    }

    /**
     * The cast holds because onCreateViewHolder always returns this ViewHolder; there is a single
     * view type.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val mHolder = holder as ViewHolder
        mHolder.bindData(lists[position], position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.row_lenta, parent, false)
        return ViewHolder(view)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Kept so the next bindData on this recycled holder can dispose the pending request before
         * its response fills a grid that now belongs to another item.
         */
        private var listingDisposable: Disposable? = null

        // Loads the companies of the widget's data collection into the listing block
        private fun getBanners(widget: Widget?, banner: Notification?) {
            // Builds {"command":"listing_companies","params":{"dataCollection_code":code}}; a
            // JSONException is only printed, and the request is still sent with whatever was put.
            val jsonCommand = JSONObject()
            val jsonParams = JSONObject()
            try {
                jsonCommand.put("command", "listing_companies")
                // Here position resolves to the holder's own position property, since this method
                // has no parameter of that name; widget must be non-null, which the only caller
                // checks first.
                jsonParams.put("dataCollection_code", lists[position].widget!!.dataCollection.code)
                jsonCommand.put("params", jsonParams)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            val _strJSON = jsonCommand.toString()
            // The request runs on a new thread and the result arrives on the main thread; the
            // empty error handler swallows failures, so listingLayout keeps whatever visibility it
            // already had.
            listingDisposable = AvtoVseApplication.api.getCategories(_strJSON).subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe({ result ->
                        itemView.findViewById<RecyclerView>(R.id.recyclerViewListing).layoutManager = GridLayoutManager(itemView.context, 2, GridLayoutManager.HORIZONTAL, false)
                        // Wraps the response, banner and widget in an otherwise empty
                        // PostDataModel typed AVTO_CLUB so the child adapter can render it as the
                        // company grid.
                        val adapterChild = LentaChildAdapter(itemView.context, PostDataModel(null, null, "", null, null, null, null, null, false, null, false, banner, widget, "", result), AvtoVseApplication.AVTO_CLUB)
                        itemView.findViewById<RecyclerView>(R.id.recyclerViewListing).adapter = adapterChild
                        // The block becomes visible only after a successful response.
                        itemView.findViewById<RelativeLayout>(R.id.listingLayout).visibility = View.VISIBLE
                    }, { })
        }

        @SuppressLint("SetTextI18n")
        fun bindData(_list: PostDataModel, position: Int) {
            listingDisposable?.dispose()
            BaseActivity.showLog("--------ResultSizeChild", _list.posts?.size.toString())
            // When posts is non-null it must hold at least one element, since get(0) is called on
            // it; a null list matches no branch and leaves the previous header in place.
            when (_list.posts?.get(0)?.type) {
                AvtoVseApplication.AUCTION -> {
                    itemView.imageViewLentaIcon.setImageResource(R.drawable.main_ic_auction)
                    itemView.textViewLentaParentTitle.text = context.getString(R.string.auction)
                    itemView.tvCreate.text = itemView.context.getString(R.string.add_new_auction)
                }
                AvtoVseApplication.BUY -> {
                    itemView.imageViewLentaIcon.setImageResource(R.drawable.main_ic_buy)
                    // BUY and OBMEN prefer a server-supplied title and fall back to a fixed
                    // string; the other types always use the fixed string.
                    if (_list.title != null) {
                        itemView.textViewLentaParentTitle.text = _list.title
                    } else {
                        itemView.textViewLentaParentTitle.text = context.getString(R.string.buy)
                    }
                    itemView.tvCreate.text = itemView.context.getString(R.string.add_new_auction)
                }
                AvtoVseApplication.OBMEN -> {
                    itemView.imageViewLentaIcon.setImageResource(R.drawable.main_ic_obmen)
                    if (_list.title != null) {
                        itemView.textViewLentaParentTitle.text = _list.title
                    } else {
                        itemView.textViewLentaParentTitle.text = context.getString(R.string.obmen)
                    }
                    itemView.tvCreate.text = itemView.context.getString(R.string.add_new_auction)
                }
                AvtoVseApplication.PRODAM -> {
                    itemView.imageViewLentaIcon.setImageResource(R.drawable.main_ic_prodam)
                    itemView.textViewLentaParentTitle.text = context.getString(R.string.prodam)
                    itemView.tvCreate.text = itemView.context.getString(R.string.add_new_auction)
                }
                AvtoVseApplication.NEW_CAR -> {
                    itemView.imageViewLentaIcon.setImageResource(R.drawable.main_ic_avtosalon)
                    itemView.textViewLentaParentTitle.text = context.getString(R.string.new_car)
                    itemView.tvCreate.text = itemView.context.getString(R.string.add_new_auction)
                }
            }

            // Category rows still get a service header but are collapsed to GONE, so they count as
            // items yet take no space.
            if (_list.command == "getCategories") {
                itemView.imageViewLentaIcon.setImageResource(R.drawable.main_ic_klub_avtovse)
                itemView.textViewLentaParentTitle.text = context.getString(R.string.title_service)
                itemView.visibility = View.GONE
            } else {
                itemView.visibility = View.VISIBLE
            }

            // nested scrolling is turned off so the horizontal child list does not take over the
            // feed's vertical scroll.
            itemView.findViewById<RecyclerView>(R.id.recyclerViewLentaParent).layoutManager = LinearLayoutManager(itemView.context, LinearLayoutManager.HORIZONTAL, false)
            itemView.findViewById<RecyclerView>(R.id.recyclerViewLentaParent).isNestedScrollingEnabled = false


            // The lambda captures the bind-time position; only the "parts" and "services" action
            // types open CreatePerformActivity, and every other value does nothing.
            itemView.createListings.setOnClickListener {
                if (lists[position].widget!!.actionType == "parts") {
                    val newPerform = Intent(context, CreatePerformActivity::class.java)
                    newPerform.putExtra("type", "parts")
                    context.startActivity(newPerform)
                } else if (lists[position].widget!!.actionType == "services") {
                    val newPerform = Intent(context, CreatePerformActivity::class.java)
                    newPerform.putExtra("type", "services")
                    context.startActivity(newPerform)
                }
            }

            itemView.lentaShowAllPartsService.setOnClickListener {
                val showListing = Intent(context, ListCompanyActivity::class.java)
                showListing.putExtra("dataCollection_code", lists[position].widget!!.dataCollection.code)
                // Region name and id come from preferences and fall back to a string resource and
                // 531 when unset.
                showListing.putExtra("region", PreferenceHelper.defaultPrefs(context).getString("city_name", AvtoVseApplication.cx.resources.getString(R.string.a_vesi_kazahstan)))
                showListing.putExtra("regionId", PreferenceHelper.defaultPrefs(context).getInt("city_id", 531))
                context.startActivity(showListing)
            }

            // The child adapter gets AVTO_CLUB for category rows and otherwise the first post's
            // type, matching the header choice above.
            val postType = if (_list.command == "getCategories") {
                AvtoVseApplication.AVTO_CLUB
            } else {
                _list.posts?.get(0)?.type
            }


            val adapter = LentaChildAdapter(itemView.context, lists[position], postType)
            itemView.findViewById<RecyclerView>(R.id.recyclerViewLentaParent).adapter = adapter

            // The child reports (pos, result) and the callback receives them as (result, pos).
            adapter.setOnClickListener { pos, result -> itemPostCarListener.process(result, pos) }

            if (_list.command == "getCategories") {
                // INVISIBLE keeps the space these buttons occupy, unlike GONE.
                itemView.findViewById<LinearLayout>(R.id.lentaAddPost).visibility = View.INVISIBLE
                itemView.findViewById<LinearLayout>(R.id.lentaShowAllPost).visibility = View.INVISIBLE
            } else {
                itemView.findViewById<LinearLayout>(R.id.lentaAddPost).visibility = View.VISIBLE
                itemView.findViewById<LinearLayout>(R.id.lentaShowAllPost).visibility = View.VISIBLE
            }

            itemView.findViewById<LinearLayout>(R.id.lentaAddPost).setOnClickListener {
                // Only AUCTION, OBMEN and PRODAM open AddPostActivity; for BUY and NEW_CAR this
                // tap does nothing, even though their button label is set.
                when (_list.posts?.get(0)?.type) {
                    AvtoVseApplication.AUCTION -> {
                        val intent = Intent(context, AddPostActivity::class.java)
                        intent.putExtra("type", AvtoVseApplication.AUCTION)
                        context.startActivity(intent)
                    }
                    AvtoVseApplication.OBMEN -> {
                        val intent = Intent(context, AddPostActivity::class.java)
                        intent.putExtra("type", AvtoVseApplication.OBMEN)
                        context.startActivity(intent)
                    }
                    AvtoVseApplication.PRODAM -> {
                        val intent = Intent(context, AddPostActivity::class.java)
                        intent.putExtra("type", AvtoVseApplication.PRODAM)
                        context.startActivity(intent)
                    }
                }
            }

            // The icon and the show-all button open the same PostListActivity with the same
            // extras.
            itemView.imageViewLentaIcon.setOnClickListener {
                val intent = Intent(itemView.context, PostListActivity::class.java)
                intent.putExtra("postType", _list.posts?.get(0)?.type)
                intent.putExtra("carCode", carCode)
                itemView.context.startActivity(intent)
            }

            itemView.findViewById<LinearLayout>(R.id.lentaShowAllPost).setOnClickListener {
                val intent = Intent(itemView.context, PostListActivity::class.java)
                intent.putExtra("postType", _list.posts?.get(0)?.type)
                intent.putExtra("carCode", carCode)
                itemView.context.startActivity(intent)
            }

            if (lists[position].banner != null) {
                BaseActivity.showLog("Banner", lists[position].banner?.banner.toString())
                // A present banner needs a non-null inner banner and hidden flag, because hidden
                // is force-unwrapped.
                if (lists[position].banner?.banner?.hidden!!) {
                    itemView.layoutFeedBanner.visibility = View.GONE
                } else {
                    Glide.with(context).load(lists[position].banner?.banner?.image?.normal).into(itemView.imageViewFeedBanner)
                    val set = ConstraintSet()
                    set.clone(itemView.layoutFeedBanner)
                    // The ratio is built as "ratioY:ratioX"; for example ratioY 16 and ratioX 9
                    // give "16:9", which ConstraintLayout reads as width to height.
                    set.setDimensionRatio(itemView.imageViewFeedBanner.id, lists[position].banner?.banner?.ratioY.toString() + ":" + lists[position].banner?.banner?.ratioX.toString())
                    // The set is cloned from the current layout and then applied, so only the
                    // image's ratio changes and the other constraints stay as they are.
                    set.applyTo(itemView.layoutFeedBanner)
                    itemView.layoutFeedBanner?.setConstraintSet(set)
                    itemView.layoutFeedBanner.visibility = View.VISIBLE
                }

                itemView.layoutFeedBanner.setOnClickListener {
                    // A tap is reported only when position < lists.size - 1; with 5 rows, the
                    // banner at position 4 fails 4 > 4 and is never reported.
                    if (lists.size - 1 > position) {
                        if (mBannerClickListener != null) {
                            mBannerClickListener!!.onListClick(position, lists[position].banner)
                        }
                    }
                }

            } else {
                itemView.layoutFeedBanner.visibility = View.GONE
            }

            if (lists[position].widget != null) {
                itemView.textViewListingListDesc.text = lists[position].widget!!.title
                // The hint is only overwritten when non-null, so a recycled row can keep the
                // previous item's hint text.
                if (lists[position].widget?.hintText != null) {
                    itemView.textViewListingListAction.text = lists[position].widget!!.hintText
                }
                Glide.with(context).load(lists[position].widget!!.icon.small).into(itemView.imageViewListingList)

                // Each bind of a widget row sends a new request; the listing block stays in its
                // recycled visibility until that request succeeds.
                getBanners(lists[position].widget, lists[position].banner)
            } else {
                // Rows without a widget hide the company listing block entirely.
                itemView.listingLayout.visibility = View.GONE
            }
        }
    }

    /**
     * Replaces any earlier banner listener; passing a new one affects rows already bound, since
     * taps read the field at click time.
     */
    fun setOnBannerClickListener(click: UniversalClickListener) {
        mBannerClickListener = click
    }

    /**
     * Has to be called before child items can be tapped, since itemPostCarListener is lateinit.
     */
    fun setOnItemPostCardListener(callback: MyCallbackWithPos) {
        this.itemPostCarListener = callback
    }
}
