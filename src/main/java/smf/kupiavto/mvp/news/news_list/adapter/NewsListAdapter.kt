/*
 * Shows news rows in a RecyclerView and lets each row toggle its bookmark through a server
 * command. Callers fill the list with addDataNews, onCreateViewHolder inflates row_news_list, and
 * onBindViewHolder hands each New to ViewHolder.bindData, which fills the text, image and bookmark
 * state and wires the clicks. Bookmark taps go to addToFavorite, which sends an add or remove
 * command. On a 200 status it records the new state in favoriteStates, a map shared by all rows,
 * so recycled views keep the toggled state.
 */
package smf.kupiavto.mvp.news.news_list.adapter

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.row_news_list.view.*

import org.json.JSONException
import org.json.JSONObject

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.interfaces.UniversalClickListener
import smf.kupiavto.model.New

class NewsListAdapter(private val context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var lists: ArrayList<New> = ArrayList()
    /**
     * Bookmark states changed in this session, keyed by news code; an entry here wins over the
     * item's canAddToFavorite when a row is bound.
     */
    private val favoriteStates: HashMap<String, Boolean> = HashMap()
    var mItemClickListener: UniversalClickListener? = null

    fun clearList() {
        lists.clear()
    }

    /**
     * Appends rather than replaces, so replacing the shown items needs clearList before this call;
     * notifyDataSetChanged then rebinds every row.
     */
    fun addDataNews(listNews: List<New>) {
        lists.addAll(listNews)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return lists.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ViewHolder).apply {
            val item = lists[position]
            bindData(item, position)
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return ViewHolder(
            LayoutInflater.from(context).inflate(
                R.layout.row_news_list,
                parent,
                false
            )
        )
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindData(newsItem: New, position: Int) {
            Log.i("NewsItem", newsItem.toString())
            itemView.textViewRowNewsTitle.text = newsItem.title
            itemView.textViewRowNewsCreatedDate.text = newsItem.date
            itemView.textViewRowNewsCommentCount.text = newsItem.comments.toString()
            itemView.textViewRowNewsViewCount.text = newsItem.views.toString()
            itemView.textViewRowNewsLikeCount.text = newsItem.likes.toString()
            // Selected means bookmarked: with no session entry, an item that cannot be added to
            // favorites is shown as already bookmarked.
            itemView.imageButtonBookmark.isSelected =
                favoriteStates[newsItem.code] ?: !newsItem.canAddToFavorite

            // With no thumbnail, the placeholder is set as the view's background instead of being
            // loaded by Glide.
            if (newsItem.thumbnail != null) {
                Glide.with(context)
                    .load(newsItem.thumbnail.normal)
                    .into(itemView.thumbnailNewsList)
            } else {
                itemView.thumbnailNewsList.setBackgroundResource(R.drawable.news_placeholder)
            }

            // The selection is read at tap time, so it reflects any toggle made since the row was
            // bound.
            itemView.imageButtonBookmark.setOnClickListener {
                addToFavorite(
                    itemView.imageButtonBookmark.isSelected,
                    newsItem.code
                )
            }

            itemView.setOnClickListener {
                mItemClickListener?.onListClick(position, newsItem)
            }
        }

        /**
         * Sends a toggle for one item: isFavorite true sends news_removeFavorite and false sends
         * news_addFavorite, as a body like {"command":"news_addFavorite","params":{"code":...}}.
         */
        fun addToFavorite(isFavorite: Boolean, code: String) {

            // The button stays disabled until the request ends, so a second tap cannot send an
            // overlapping command; both subscribe callbacks turn it back on.
            itemView.imageButtonBookmark.isFocusable = false
            itemView.imageButtonBookmark.isClickable = false

            val jsonCommand = JSONObject()
            val params = JSONObject()

            try {
                if (!isFavorite)
                    jsonCommand.put("command", "news_addFavorite")
                else
                    jsonCommand.put("command", "news_removeFavorite")

                jsonCommand.put("params", params)


                // params is held by reference inside jsonCommand, so adding code after the put
                // still lands in the serialized body.
                params.put("code", code)

            } catch (e: JSONException) {
                e.printStackTrace()
            }

            val stringBody = jsonCommand.toString()

            AvtoVseApplication
                .getApi()
                .getServerResult(stringBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    Consumer { newsResponse ->
                        itemView.imageButtonBookmark.isFocusable = true
                        itemView.imageButtonBookmark.isClickable = true
                        // A null response only re-enables the button and leaves the selection as
                        // it was.
                        if (newsResponse != null) {
                            if (newsResponse.status == 200) {
                                // Success stores the new state so later rebinding keeps it, flips
                                // the button and shows the server's message.
                                favoriteStates[code] = !isFavorite
                                itemView.imageButtonBookmark.isSelected =
                                    !itemView.imageButtonBookmark.isSelected
                                BaseActivity.showToast(context, newsResponse.message)
                            } else {
                                itemView.imageButtonBookmark.isSelected =
                                    itemView.imageButtonBookmark.isSelected
                                BaseActivity.showLog("-------ErrorUnknown", newsResponse.toString())

                            }

                        }
                    },
                    Consumer {
                        itemView.imageButtonBookmark.isFocusable = true
                        itemView.imageButtonBookmark.isClickable = true
                        itemView.imageButtonBookmark.isSelected =
                            itemView.imageButtonBookmark.isSelected
                    })
        }

    }

    fun setOnClickListener(click: UniversalClickListener) {
        this.mItemClickListener = click
    }
}
