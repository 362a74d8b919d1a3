/*
 * Renders AddGarageModel rows, and each item's `viewType` selects one of five row kinds: empty,
 * list, toggle, check or text. getItemViewType turns an item's `viewType` into a RecyclerView view
 * type. onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder casts the
 * holder back according to the item's `viewType`. List rows pass taps to the listener given to the
 * constructor. Text rows use the item title as the input hint and log the typed text when the
 * keyboard's Done action is pressed.
 */
package smf.kupiavto.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import smf.kupiavto.R
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.helpers.Config
import smf.kupiavto.model.AddGarageModel

/**
 * `clickListener` is the callback the list rows use.
 */
class AddAdapter(
    private val context: Context,
    private var lists: ArrayList<AddGarageModel>,
    private val clickListener: ListClickListener
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {



    companion object{
        var mClickListener: ListClickListener? = null
    }

    interface ListClickListener {
        fun onListClick(position: Int, item: AddGarageModel)
    }

    override fun getItemCount(): Int {
        return lists.size
    }

    /**
     * A value other than the five Config constants is reported as LIST, so such an item gets a
     * ListViewHolder.
     */
    override fun getItemViewType(position: Int): Int {

        val isOpenInt = lists[position].viewType

        return when(isOpenInt){
             Config.EMPTY_FIELD -> Config.EMPTY_FIELD
             Config.LIST -> Config.LIST
             Config.TOGGLE -> Config.TOGGLE
             Config.CHECK -> Config.CHECK
             Config.TEXT -> Config.TEXT
            else -> Config.LIST
        }
    }

    /**
     * Each cast relies on getItemViewType having returned the same constant for this item. Toggle
     * and check holders receive the whole list plus the position; the other holders receive the
     * single item.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

            when (lists[position].viewType) {

                Config.EMPTY_FIELD -> {
                    (holder as EmptyViewHolder).bindData(
                        lists[position], position
                    )
                }

                Config.LIST -> {
                    (holder as ListViewHolder).bindData(
                        lists[position], position
                    )
                }

                Config.TOGGLE -> {
                    (holder as ToggleViewHolder).bindData(
                        lists, position
                    )
                }

                Config.CHECK -> {
                    (holder as CheckViewHolder).bindData(
                        lists, position
                    )
                }

                Config.TEXT -> {
                    (holder as TextViewHolder).bindData(
                        lists[position], position
                    )
                }

            }
    }

    /**
     * The list, toggle and check rows share one layout and differ only in their holder class. The
     * empty and text rows have their own layouts.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        return when(viewType){
            Config.EMPTY_FIELD -> {
                val vhItem = LayoutInflater.from(context).inflate(R.layout.row_add_vertical_empty, parent, false)
                EmptyViewHolder(vhItem)
            }
            Config.LIST -> {
                val vhItem = LayoutInflater.from(context).inflate(R.layout.row_add_vertical_list, parent, false)

                ListViewHolder(vhItem)
            }
            Config.TOGGLE -> {
                val vhItem = LayoutInflater.from(context).inflate(R.layout.row_add_vertical_list, parent, false)
                ToggleViewHolder(vhItem)
            }
            Config.CHECK -> {
                val vhItem = LayoutInflater.from(context).inflate(R.layout.row_add_vertical_list, parent, false)
                CheckViewHolder(vhItem)
            }
            Config.TEXT -> {
                val vhItem = LayoutInflater.from(context).inflate(R.layout.row_add_vertical_text, parent, false)
                TextViewHolder(vhItem)
            }
            else -> {
                val vhItem = LayoutInflater.from(context).inflate(R.layout.row_add_vertical_empty, parent, false)
                EmptyViewHolder(vhItem)
            }
        }
    }

    /**
     * Rows of this type show only their layout, and nothing is bound to them.
     */
    class EmptyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindData(
            item: AddGarageModel, position: Int
        ) {

        }
    }

    /**
     * Declared `inner` so it can reach the adapter's `clickListener`.
     */
    inner class ListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)  {

        fun bindData(
            item: AddGarageModel, position: Int
        ) {

            itemView.findViewById<TextView>(R.id.textViewAddTitle).text = item.title
            itemView.findViewById<TextView>(R.id.textViewAddSubtitle).text = item.subtitle

            itemView.apply {

                // The position and item are captured at bind time. Rebinding the holder replaces
                // this listener, so a tap reports whatever was bound last.
                setOnClickListener {

                    clickListener.onListClick(position, item)
                }
            }
        }
    }

    class ToggleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindData(
            list: ArrayList<AddGarageModel>, position: Int
        ) {

        }
    }

    class CheckViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindData(
            list: ArrayList<AddGarageModel>, position: Int
        ) {

        }
    }

    class TextViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {


        fun bindData(
            item: AddGarageModel, position: Int
        ) {

            // The title appears as the floating hint of the input layout, not as text.
            itemView.findViewById<TextInputLayout>(R.id.textInputLayoutAdd).hint = item.title

            // The typed value is only logged on Done. Returning false leaves the action
            // unconsumed, so the keyboard's default handling for Done still runs.
            itemView.findViewById<TextInputEditText>(R.id.editTextAdd).setOnEditorActionListener(
                TextView.OnEditorActionListener { v, actionId, event ->
                    if (actionId == EditorInfo.IME_ACTION_DONE) {

                        BaseActivity.showLog("Value:", v.text.toString())
                    }
                    false
                })

        }
    }
}
