/*
 * An ExpandableListView adapter with two levels. The groups are ParentClient entries shown by
 * their title, and the children are each group's children, shown with a title and a done mark. The
 * count and getter methods index straight into lists, so the group and child positions they
 * receive must be in range. Ids are the positions themselves. Every view call inflates a new
 * layout instead of reusing convertView.
 */
package smf.kupiavto.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.ImageView
import android.widget.TextView
import smf.kupiavto.R
import smf.kupiavto.model.Children
import smf.kupiavto.model.ParentClient

class ExpandableParentServiceBookAdapter : BaseExpandableListAdapter{

    private var lists : List<ParentClient>
    private val context : Context

    constructor(context: Context, lists: List<ParentClient>){
        this.context = context
        this.lists = lists
    }


    override fun getChild(groupPosition: Int, childPosition: Int): Any {
        return lists[groupPosition].children[childPosition]
    }

    /**
     * The id is only the child's index within its group, so different groups repeat ids. For
     * example, (group 0, child 1) and (group 2, child 1) both return 1.
     */
    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }

    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, 
                              parent: ViewGroup?): View {
        // A new child_view is inflated on every call, so convertView is never reused.
        var view = LayoutInflater.from(context).inflate(R.layout.child_view, parent, false)

        view.findViewById<TextView>(R.id.titleCh).text = lists[groupPosition].children[childPosition].title

        // The done image is shown only for isGood children. GONE hides it and also removes the
        // space it would take in the row.
        if(lists[groupPosition].children[childPosition].isGood){
            view.findViewById<ImageView>(R.id.imageViewDone).visibility = View.VISIBLE
        } else{
            view.findViewById<ImageView>(R.id.imageViewDone).visibility = View.GONE
        }

        return view
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        return lists[groupPosition].children.size
    }

    override fun getGroup(groupPosition: Int): Any {
        return lists[groupPosition]
    }

    override fun getGroupCount(): Int {
        return lists.size
    }

    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup?): View {
        // A new parent_view is inflated on every call, as in getChildView.
        var view = LayoutInflater.from(context).inflate(R.layout.parent_view, parent, false)

        view.findViewById<TextView>(R.id.titlePar).text = lists[groupPosition].title


        return view
    }

    /**
     * This returns false because the group and child ids are positions, not values tied to the
     * data.
     */
    override fun hasStableIds(): Boolean {
        return false
    }

    /**
     * Because every child is selectable, child click callbacks fire for all rows.
     */
    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return true
    }
}
