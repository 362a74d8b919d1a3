/*
 * Shows Lists entries in a bottom sheet, one row per entry, in single or multiple choice mode. The
 * owner sets isMultiple and useEnlargedIcon before rows bind, and registers listeners for row
 * clicks and the Choose All click. A row with children builds a nested BottomSheetAdapter over
 * those children and copies its mode to it. The nested adapter forwards child clicks to this
 * adapter's row listener, so one listener sees clicks from every level. Binding also sets isChild
 * on child models, and that flag decides where Choose All may appear.
 */
package smf.kupiavto.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import smf.kupiavto.R
import smf.kupiavto.helpers.LinearLayoutManagerWithSmoothScroller
import smf.kupiavto.interfaces.UniversalClickListener
import smf.kupiavto.model.Lists
import smf.kupiavto.model.ListsBehaviour
import smf.kupiavto.mvp.sn.common.loadImage

class BottomSheetAdapter(private val context: Context, private var lists: List<Lists>, var selectedText: String?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

	/**
	 * Receives row taps, drop-down taps on entries with an empty children list, and forwarded
	 * clicks from nested child rows; while null, these clicks are dropped.
	 */
	var mCrudClickListener: UniversalClickListener? = null
	/**
	 * Receives the Choose All tap; nested adapters are never given this listener.
	 */
	var mChooseAllClickListener: UniversalClickListener? = null
	/**
	 * When true, rows show checkboxes; when false, a radio appears only on selected rows, and
	 * nested adapters copy the value when a parent row binds.
	 */
	var isMultiple: Boolean = false
	var useEnlargedIcon: Boolean = false

	override fun getItemCount(): Int {
		return lists.size
	}

	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
		val _holder = holder as ViewHolder
		_holder.bindData(lists[position], position)
	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
		// Both branches inflate the same layout, so useEnlargedIcon only changes the icon size set
		// in bindData.
		return if (useEnlargedIcon) ViewHolder(LayoutInflater.from(context).inflate(R.layout.row_crud_list_bottom_sheet, parent, false))
		else ViewHolder(LayoutInflater.from(context).inflate(R.layout.row_crud_list_bottom_sheet, parent, false))
	}

	fun setOnClickListener(click: UniversalClickListener) {
		mCrudClickListener = click
	}

	fun setOnChooseClickListener(click: UniversalClickListener) {
		mChooseAllClickListener = click
	}

	inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

		/**
		 * Every part of the row is set on each bind, because a recycled view keeps the visibility,
		 * checks and listeners of its previous entry; position is this adapter's own index, so a
		 * child row reports its index inside its parent's children.
		 */
		fun bindData(_list: Lists, position: Int) {
			// Choose All
			if (isMultiple && position == 0 && !_list.isChild) {
				itemView.findViewById<LinearLayout>(R.id.linearLayoutChooseAll).visibility = View.VISIBLE
				itemView.findViewById<LinearLayout>(R.id.linearLayoutChooseAll).setOnClickListener {
					mChooseAllClickListener?.onListClick(position, _list)
				}
			}
			else itemView.findViewById<LinearLayout>(R.id.linearLayoutChooseAll).visibility = View.GONE

			// Header Title
			if (_list.headerTitle.isNullOrBlank()) itemView.findViewById<TextView>(R.id.textViewHeaderTitle).visibility = View.GONE
			else {
				itemView.findViewById<TextView>(R.id.textViewHeaderTitle).visibility = View.VISIBLE
				itemView.findViewById<TextView>(R.id.textViewHeaderTitle).text = _list.headerTitle
			}

			// Radio Button Multiple/Single
			if (isMultiple) {
				itemView.findViewById<RadioButton>(R.id.radioButtonBottomSheet).visibility = View.GONE
				itemView.findViewById<CheckBox>(R.id.checkboxButtonBottomSheet).visibility = View.VISIBLE
			} else {
				itemView.findViewById<RadioButton>(R.id.radioButtonBottomSheet).visibility = View.GONE
				itemView.findViewById<CheckBox>(R.id.checkboxButtonBottomSheet).visibility = View.GONE
			}

			// Select
			if (isMultiple) itemView.findViewById<CheckBox>(R.id.checkboxButtonBottomSheet).isChecked = _list.selected
			else if (_list.selected) {
				itemView.findViewById<RadioButton>(R.id.radioButtonBottomSheet).visibility = View.VISIBLE
				itemView.findViewById<RadioButton>(R.id.radioButtonBottomSheet).isChecked = _list.selected
			}

			// Children Drop Down Button
			if (_list.hasChildren) {
				itemView.findViewById<ImageView>(R.id.childrenDropDownBtn).visibility = View.VISIBLE
				// When the section is open, a tap closes it; when it is closed, the tap reports a
				// row click if hasChildren is true but children is empty, and otherwise opens the
				// section.
				itemView.findViewById<ImageView>(R.id.childrenDropDownBtn).setOnClickListener {
					// If toggled
					if (itemView.findViewById<LinearLayout>(R.id.linearLayoutChildrenCrudList).visibility == View.VISIBLE) {
						// Change toggle icon and hide children list
						itemView.findViewById<ImageView>(R.id.childrenDropDownBtn).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_keyboard_arrow_right_black_24dp))
						itemView.findViewById<LinearLayout>(R.id.linearLayoutChildrenCrudList).visibility = View.GONE
					}
					// If not toggled
					else {
						// Report the click if there are no children
						if (_list.children.isEmpty()) mCrudClickListener?.onListClick(position, _list)
						else {
							// Otherwise just show "children recyclerView"
							itemView.findViewById<ImageView>(R.id.childrenDropDownBtn).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_keyboard_arrow_down_black_24dp))
							itemView.findViewById<LinearLayout>(R.id.linearLayoutChildrenCrudList).visibility = View.VISIBLE
						}
					}
				}

				// Expand the list if any child is selected and mark children
				for (eachChild in _list.children) {
					if (eachChild.selected) itemView.findViewById<LinearLayout>(R.id.linearLayoutChildrenCrudList).visibility = View.VISIBLE
					eachChild.isChild = true
				}

				val _linearLayoutManager = LinearLayoutManagerWithSmoothScroller(context, RecyclerView.VERTICAL, false)
				// A new nested adapter over the same children list is built on every bind; it
				// copies isMultiple, but not useEnlargedIcon or the Choose All listener.
				val _crudListBottomSheetAdapter = BottomSheetAdapter(context, _list.children, selectedText)
				_crudListBottomSheetAdapter.isMultiple = isMultiple
				itemView.findViewById<RecyclerView>(R.id.recyclerViewChildrenCrudList).adapter = _crudListBottomSheetAdapter
				itemView.findViewById<RecyclerView>(R.id.recyclerViewChildrenCrudList).layoutManager = _linearLayoutManager
				// mCrudClickListener is read when the child is clicked, not when this adapter is
				// built, so a listener set later still receives child clicks with the child's
				// index and entry.
				_crudListBottomSheetAdapter.setOnClickListener(object : UniversalClickListener {
					override fun onListClick(position: Int, list: Any) {
						mCrudClickListener?.onListClick(position, list)
					}
				})
			} else {
				itemView.findViewById<ImageView>(R.id.childrenDropDownBtn).visibility = View.GONE
				itemView.findViewById<LinearLayout>(R.id.linearLayoutChildrenCrudList).visibility = View.GONE
			}

			// This step runs after the children step, so for SELECT_ONLY_CHILD the toggled flag
			// wins: toggled = false hides the section even when a child is selected.
			if (_list.behavior == ListsBehaviour.SELECT_ONLY_CHILD) {
				itemView.findViewById<ImageView>(R.id.imageViewCrudIcon).visibility = View.VISIBLE
				if (_list.toggled) {
					itemView.findViewById<ImageView>(R.id.imageViewCrudIcon).setImageDrawable(context.getDrawable(R.drawable.ic_arrow_drop_down_24dp))
					itemView.findViewById<LinearLayout>(R.id.linearLayoutChildrenCrudList).visibility = View.VISIBLE
				} else {
					itemView.findViewById<ImageView>(R.id.imageViewCrudIcon).setImageDrawable(context.getDrawable(R.drawable.ic_arrow_next))
					itemView.findViewById<LinearLayout>(R.id.linearLayoutChildrenCrudList).visibility = View.GONE
				}
			} else if (!_list.icon.small.isNullOrEmpty()) {
				itemView.findViewById<ImageView>(R.id.imageViewCrudIcon).visibility = View.VISIBLE
				loadImage(itemView.findViewById<ImageView>(R.id.imageViewCrudIcon), _list.icon.small)
			} else itemView.findViewById<ImageView>(R.id.imageViewCrudIcon).visibility = View.GONE

			// Increase or decrease icon image size
			val layoutParams = itemView.findViewById<ImageView>(R.id.imageViewCrudIcon).layoutParams
			// useEnlargedIcon picks 64 by 64 and otherwise 32 by 32, both in raw pixels, not dp;
			// the params are reassigned below so the view lays out again.
			if (useEnlargedIcon) {
				layoutParams.width = 64
				layoutParams.height = 64
			} else {
				layoutParams.width = 32
				layoutParams.height = 32
			}
			itemView.findViewById<ImageView>(R.id.imageViewCrudIcon).layoutParams = layoutParams

			// Title and on click
			if (_list.displayTitle.isNullOrBlank()) itemView.findViewById<TextView>(R.id.textViewBottomSheetTitle).text = _list.title
			else itemView.findViewById<TextView>(R.id.textViewBottomSheetTitle).text = _list.displayTitle
			itemView.setOnClickListener {
				// The radio is flipped in either mode before the listener runs, and the listener
				// gets the position captured at bind time.
				itemView.findViewById<RadioButton>(R.id.radioButtonBottomSheet).isChecked = !itemView.findViewById<RadioButton>(R.id.radioButtonBottomSheet).isChecked
				mCrudClickListener?.onListClick(position, _list)
			}
		}
	}

}
