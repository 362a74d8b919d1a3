/*
 * Shows Category items as rows with a title, a count subtitle and the big icon, and reports a
 * tapped row to clickListener. The owner sets clickListener directly or through
 * setOnItemClickListener.
 */
package smf.kupiavto.adapter

import android.annotation.SuppressLint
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
import smf.kupiavto.model.Category

class CategoryAdapter(private val context: Context, private var lists: ArrayList<Category>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

	var clickListener: UniversalClickListener? = null

	override fun getItemCount(): Int {
		return lists.size
	}

	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
		val _holder = holder as ViewHolder
		_holder.bindData(lists[position], position)
	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
		return ViewHolder(LayoutInflater.from(context).inflate(R.layout.avtovse_item_main, parent, false))
	}

	fun setOnItemClickListener(click: UniversalClickListener) {
		clickListener = click
	}

	inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

		@SuppressLint("SetTextI18n")
		fun bindData(category: Category, position: Int) {
			val textViewTitle = itemView.findViewById<TextView>(R.id.title)
			val textViewSubTitle = itemView.findViewById<TextView>(R.id.subtitle)
			val imageView = itemView.findViewById<ImageView>(R.id.image)

			textViewTitle.text = category.title
			// The count is placed directly before the resource string with no separator, and the
			// string is read through AvtoVseApplication.cx rather than the adapter's context.
			textViewSubTitle.text = category.itemsCount.toString() + AvtoVseApplication.cx.resources.getString(R.string.a_organizatsii)
			// Glide loads the category's big icon into the row's image view.
			Glide.with(context).load(category.icon.big).into(imageView)
			// The click passes the position captured at bind time, not a fresh adapter position,
			// along with the bound category.
			itemView.setOnClickListener { clickListener?.onListClick(position, category) }
		}
	}
}
