/*
 * Lists a company's attributes, one row per group with its title and the group's tags. A tag click
 * reports only the tag's title, so bindData looks that title up among the group's attributes and
 * hands the matching AttributeTag to the Listener.
 */
package smf.kupiavto.activity.auto_club

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import me.gujun.android.taggroup.TagGroup
import smf.kupiavto.R
import smf.kupiavto.model.Attribute
import smf.kupiavto.model.AttributeTag

// Атрибуты компании по группам; нажатие на атрибут ищет компании с ним
class CompanyAttributesAdapter(private val listener: Listener, private val attributes: List<Attribute>) :
    RecyclerView.Adapter<CompanyAttributesAdapter.ViewHolder>() {

    /**
     * Receives the whole AttributeTag object, not only the clicked title.
     */
    interface Listener {
        fun attributeClicked(attributeTag: AttributeTag)
    }

    override fun getItemCount(): Int = attributes.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.row_company_attribute, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) = holder.bindData(attributes[position])

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindData(attribute: Attribute) {
            itemView.findViewById<TextView>(R.id.textViewAttributeTitle).text = attribute.title
            val tags = itemView.findViewById<TagGroup>(R.id.tagGroupAttributes)
            tags.setTags(attribute.attributes.map { it.title })
            // If two tags in one group share a title, both resolve to the first of them. A title
            // with no match does nothing.
            tags.setOnTagClickListener { title ->
                attribute.attributes.firstOrNull { it.title == title }?.let { listener.attributeClicked(it) }
            }
        }
    }
}
