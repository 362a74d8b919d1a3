/*
 * Binds Lists entries to choice rows for a single or a multiple pick. Each row shows a radio
 * button or a checkbox, an optional icon, a title, an optional subtitle and an optional header
 * above it. The flags isMultiple, useDisplayTitle and useEnlargedIcon decide how rows are built
 * and bound. useEnlargedIcon is read only when a row is inflated, so it must be set before the
 * adapter creates rows. Taps go to the Listener with the position and the adapter, and the caller
 * handles any change in selection.
 */
package smf.kupiavto.mvp.sn.views.posts.create.pages

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import smf.kupiavto.R
import smf.kupiavto.model.Lists
import smf.kupiavto.mvp.sn.common.loadImage

class CommonWizardListAdapter(
    private val context: Context,
    private val listener: Listener,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Read by position on every bind; after assigning a new list the caller has to notify the
     * adapter.
     */
    var lists = listOf<Lists>()
    var isMultiple = false
    var useDisplayTitle = false
    var useEnlargedIcon = false

    override fun getItemCount(): Int {
        return lists.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as ViewHolder
        viewHolder.bindData(lists[position], position)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(context)
        val itemView: View
        // Every view type gets the same layout, chosen from the flag when the row is inflated;
        // changing the flag later leaves rows that already exist with their old layout.
        if (useEnlargedIcon) {
            itemView = inflater.inflate(R.layout.row_crud_list_item_enlarged_icon, parent, false)
        } else {
            itemView = inflater.inflate(R.layout.row_crud_list_item, parent, false)
        }

        return ViewHolder(itemView)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindData(_list: Lists, position: Int) {

            // Both controls are in the row but only one is shown. Both get the selected state
            // below, so switching between modes keeps the check in step.
            if (isMultiple) {
                itemView.findViewById<RadioButton>(R.id.radioButtonBottomSheet).visibility = View.GONE
                itemView.findViewById<CheckBox>(R.id.checkboxButtonBottomSheet).visibility = View.VISIBLE
            } else {
                itemView.findViewById<RadioButton>(R.id.radioButtonBottomSheet).visibility = View.VISIBLE
                itemView.findViewById<CheckBox>(R.id.checkboxButtonBottomSheet).visibility = View.GONE
            }

            // The selection mark and the drop-down button are hidden in every row of this adapter.
            itemView.findViewById<ImageView>(R.id.selectedImageView).visibility = View.GONE
            itemView.findViewById<ImageView>(R.id.childrenDropDownBtn).visibility = View.GONE

            // The icon is loaded only when its code is non-empty; otherwise the icon view is
            // hidden.
            if (_list.icon.code.length > 0) {
                val cIcon: ImageView = itemView.findViewById(R.id.imageViewCrudIcon)
                loadImage(cIcon, _list.icon.normal)
            } else {
                itemView.findViewById<ImageView>(R.id.imageViewCrudIcon).visibility = View.GONE
            }
            // useDisplayTitle chooses which text field of the entry fills the title view.
            if (useDisplayTitle) {
                itemView.findViewById<TextView>(R.id.textViewBottomSheetTitle).text =
                    _list.displayTitle
            } else {
                itemView.findViewById<TextView>(R.id.textViewBottomSheetTitle).text =
                    _list.title
            }

            // A non-empty subtitle is shown, and an empty one hides the view, so rows without a
            // subtitle take no extra space.
            if (_list.subtitle.length > 0) {
                itemView.findViewById<TextView>(R.id.textViewBottomSheetSubTitle).visibility =
                    View.VISIBLE
                itemView.findViewById<TextView>(R.id.textViewBottomSheetSubTitle).text =
                    _list.subtitle
            } else {
                itemView.findViewById<TextView>(R.id.textViewBottomSheetSubTitle).visibility =
                    View.GONE
            }

            itemView.findViewById<RadioButton>(R.id.radioButtonBottomSheet).apply {
                isChecked = _list.selected
            }
            itemView.findViewById<CheckBox>(R.id.checkboxButtonBottomSheet).apply {
                isChecked = _list.selected
            }

            // The header is hidden first so a recycled row drops the header of its previous entry.
            // It is shown again only for entries whose headerTitle is not null, such as the first
            // entry of a section.
            itemView.findViewById<TextView>(R.id.textViewHeaderTitle).visibility = View.GONE
            _list.headerTitle?.let {
                itemView.findViewById<TextView>(R.id.textViewHeaderTitle).text = it
                itemView.findViewById<TextView>(R.id.textViewHeaderTitle).visibility = View.VISIBLE
            }

            itemView.setOnClickListener {
                listener.onClick(_list, position, this@CommonWizardListAdapter)
            }
        }

    }

    interface Listener {
        fun onClick(
            lists: Lists,
            position: Int,
            adapter: CommonWizardListAdapter,
        )
        fun searchTextChanged(text: String)
    }
}
