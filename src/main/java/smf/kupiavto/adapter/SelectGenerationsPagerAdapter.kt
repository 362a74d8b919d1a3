/*
 * Supplies one embedded SingleSelectListFragment page per model in a BMGInfo, each set up through
 * Bundle arguments to load the generations of that model's id with multiple selection. Each page
 * starts with the generation ids already held in BMGInfo preselected, and its title is that
 * model's title. Both callbacks are lateinit, so they must be set through the setter methods
 * before any page fires them, or an UninitializedPropertyAccessException is thrown.
 */
package smf.kupiavto.adapter

import android.content.Context
import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import smf.kupiavto.fragment.searchControls.SingleSelectListFragment
import smf.kupiavto.fragment.tab.BMGInfo
import smf.kupiavto.interfaces.MyCallbackWithPos
import smf.kupiavto.model.ListSelectorItem
import smf.kupiavto.model.ListSelectorType

class SelectGenerationsPagerAdapter(fm: FragmentManager, private val context: Context, private val _list: BMGInfo) : FragmentStatePagerAdapter(fm)
{
    lateinit var dismissListener: MyCallbackWithPos
    lateinit var itemPostCarListener: MyCallbackWithPos

    override fun getCount(): Int
    {
        // Page count equals the number of models, and positions index the same models.values list
        // used by getItem and getPageTitle.
        return _list.models.values.size
    }

    override fun getItem(position: Int): Fragment
    {
        // These arguments tell the fragment which command to run and which model id to filter by,
        // for example model_id 42 for the page whose model has id 42.
        val args = Bundle()
        args.putString("command", "get_car_generations_by_model_id")
        args.putString("child_key", "model_id")
        args.putInt("child_value", _list.models.values[position].id)
        args.putSerializable("listItem", ListSelectorItem.GENERATION)
        args.putSerializable("listType", ListSelectorType.MULTIPLE)

        var initial = false

        if(_list.generations.ids == null || _list.generations.ids.isEmpty())
            initial = true

        val fragment = SingleSelectListFragment()
        fragment.arguments = args
        fragment.embedded = true
        fragment.selectedItems = ArrayList<Int>()
        fragment.selectedItems.addAll(_list.generations.ids)
        // The lambda parameters shadow position and _list, so the fragment's own values are passed
        // straight through to dismissListener.
        fragment.setOnDismissListener { position, _list -> dismissListener.process(position, _list)}
        // Here the page position captured from getItem is forwarded instead of the fragment's
        // second argument, then the page's selection is rebuilt from the identifiers of every
        // generation in the shared BMGInfo, so it matches what the outer listener may have
        // changed.
        fragment.setOnItemPostCardListener{ it, _ ->
            itemPostCarListener.process(it, position)

            val newList = ArrayList<Int>()
            for(i in _list.generations.values)
                newList.add(i.identifier)

            fragment.setNewSelectedItems(newList) }

        return fragment
    }

    override fun getPageTitle(position: Int): CharSequence
    {
        return _list.models.values[position].title
    }

    fun setOnDismissListener(callback: MyCallbackWithPos)
    {
        this.dismissListener = callback
    }

    fun setOnItemPostCardListener(callback: MyCallbackWithPos) {
        this.itemPostCarListener = callback
    }
}
