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


    override fun getChild(p0: Int, p1: Int): Any {
        return lists[p0].children[p1]
    }

    override fun getChildId(p0: Int, p1: Int): Long {
        return p1.toLong()
    }

    override fun getChildView(groupPosition: Int, childPosition: Int, p2: Boolean, p3: View?, 
                              p4: ViewGroup?): View {
        var view = LayoutInflater.from(context).inflate(R.layout.child_view, p4, false)

        view.findViewById<TextView>(R.id.titleCh).text = lists[groupPosition].children[childPosition].title

        if(lists[groupPosition].children[childPosition].isGood){
            view.findViewById<ImageView>(R.id.imageViewDone).visibility = View.VISIBLE
        } else{
            view.findViewById<ImageView>(R.id.imageViewDone).visibility = View.GONE
        }

        return view
    }

    override fun getChildrenCount(p0: Int): Int {
        return lists[p0].children.size
    }

    override fun getGroup(p0: Int): Any {
        return lists[p0]
    }

    override fun getGroupCount(): Int {
        return lists.size
    }

    override fun getGroupId(p0: Int): Long {
        return p0.toLong()
    }

    override fun getGroupView(groupPosition: Int, p1: Boolean, p2: View?, p3: ViewGroup?): View {
        var view = LayoutInflater.from(context).inflate(R.layout.parent_view, p3, false)

        view.findViewById<TextView>(R.id.titlePar).text = lists[groupPosition].title


        return view
    }

    override fun hasStableIds(): Boolean {
        return false
    }

    override fun isChildSelectable(p0: Int, p1: Int): Boolean {
        return true
    }
}
