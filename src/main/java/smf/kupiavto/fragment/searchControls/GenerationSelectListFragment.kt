/*
 * A full-screen dialog shows a tabbed pager of generation choices for a BMGInfo and passes the
 * picked item to a caller's callback. The caller must call setData and setOnItemPostCardListener
 * before the view is built, or onViewCreated dismisses the dialog at once. A tap on a pager item
 * goes through selectItem, which hides the keyboard, clears the search query and forwards the item
 * and its position.
 */
package smf.kupiavto.fragment.searchControls

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT

import androidx.fragment.app.DialogFragment

import kotlinx.android.synthetic.main.crud_list_select_generations.*

import smf.kupiavto.R
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.adapter.SelectGenerationsPagerAdapter
import smf.kupiavto.fragment.tab.BMGInfo
import smf.kupiavto.fragment.tab.PostFilterParams
import smf.kupiavto.interfaces.MyCallbackWithPos
import smf.kupiavto.model.Lists

class GenerationSelectListFragment : DialogFragment() {
    lateinit var itemPostCarListener: MyCallbackWithPos
    lateinit var postFilterParams: PostFilterParams
    private lateinit var viewDialog:View

    lateinit var adapter: SelectGenerationsPagerAdapter
    lateinit var _list: BMGInfo

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // setStyle only takes effect before the dialog is created, so it runs here.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.MyDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(
            R.layout.crud_list_select_generations,
            container,
            false
        )
    }

    override fun onStart() {
        super.onStart()

        // The window exists by onStart, so this is where the dialog is stretched to fill the
        // screen.
        dialog?.window?.setLayout(
            MATCH_PARENT,
            MATCH_PARENT
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        viewDialog = view

        // Reading an unset lateinit field would throw, so the dialog closes instead.
        if (!::_list.isInitialized || !::itemPostCarListener.isInitialized) {
            dismiss()
            return
        }

        adapter = SelectGenerationsPagerAdapter(childFragmentManager, requireContext(), _list)
        viewPager.adapter = adapter
        // Items arrive untyped, and the cast throws if anything other than Lists is sent.
        adapter.setOnItemPostCardListener { obj, pos ->
            selectItem(
                pos,
                obj as Lists
            )
        }
        adapter.setOnDismissListener { _, _ ->
            dialog?.dismiss()
        }

        imageButtonDismissChildDialog.setOnClickListener {
            dialog?.dismiss()
        }

        tabs.setupWithViewPager(viewPager)
    }

    fun setData(newList: BMGInfo) {
        _list = newList
        // If the view already exists, this rebuilds the adapter and tabs with the new data;
        // otherwise the lifecycle uses it later.
        if (view != null) onViewCreated(requireView(), null)
    }

    fun setOnItemPostCardListener(callback: MyCallbackWithPos) {
        itemPostCarListener = callback
    }

    /**
     * The parameter _list shadows the BMGInfo field of the same name.
     */
    private fun selectItem(position: Int, _list: Lists) {
        BaseActivity.hideKeyboard(activity!!, viewDialog)
        searchViewCrudList.setQuery(null, false)
        itemPostCarListener.process(_list, position)
    }
}
