/*
 * Shows the user's saved post searches in a dialog list and lets them reapply or delete one. When
 * the view is created, initData asks the API for the first ten history entries and initRv wires
 * the RecyclerView, the adapter and its click handlers. The response, delivered on the main
 * thread, turns each entry into a PostsSearchHistoryBtn with a title, an icon and a
 * parameter-count subtitle, and appends it to historyList, which the adapter shows. Picking an
 * entry passes it to PostsFragment.applyFilter. Deleting one sends a delete command and removes
 * the row on status 200. Picking an entry and the close button both notify dissmissListener with
 * (0, null) before dismissing.
 */
package smf.kupiavto.mvp.post.searchHistory

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.json.JSONException
import org.json.JSONObject

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.adapter.PostsSearchHistoryBtn
import smf.kupiavto.fragment.tab.PostsFragment
import smf.kupiavto.interfaces.UniversalClickListener
import smf.kupiavto.model.Lists
import smf.kupiavto.model.PostHistoryData
import smf.kupiavto.model.PostHistoryDataModel
import smf.kupiavto.model.ServerResponse
import smf.kupiavto.modelData.dao.PostFilterDataObject
import smf.kupiavto.utils.getFormattedText

class SearchHistoryFragment : DialogFragment() {
    /**
     * Called with position 0 and null data when the dialog closes through the close button or
     * after an entry is picked; setOnDissmissListener sets this same field.
     */
    var dissmissListener: UniversalClickListener? = null
    /**
     * Rows the adapter displays; filled only by initData's response handler and shrunk by a
     * successful delete, each change followed by a notify call on adapterData.
     */
    val historyList: ArrayList<PostsSearchHistoryBtn> = ArrayList()
    /**
     * Assigned in initRv, so any access before initRv has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var adapterData: SearchHistoryAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.MyDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.post_search_history, container, false)
    }

    override fun onStart() {
        super.onStart()
        val dialog = Dialog(activity!!)
        val window = dialog.window
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // initData touches adapterData right away only when historyList already holds rows. Its
        // response arrives through the main-thread scheduler after this method returns, and by
        // then initRv has assigned adapterData.
        initData()
        initRv()
    }

    private fun initData() {

        // Empties rows left from an earlier load and tells the adapter how many went, so the later
        // insert starts at position 0 of an empty list.
        if (historyList.isNotEmpty()) {
            val size = historyList.size
            historyList.clear()
            adapterData.notifyItemRangeRemoved(0, size)
        }

        val jsonO = JSONObject()
        val jsonNobj = JSONObject()
        jsonNobj.put("command", "post_search_history_get_my")
        jsonNobj.put("params", jsonO)

        // params is nested before page and perPage are put, yet both still reach the query because
        // jsonNobj holds the same JSONObject and toString serializes it below, giving params
        // {page: 1, perPage: 10}.
        jsonO.put("page", 1)
        jsonO.put("perPage", 10)

        val query: String = jsonNobj.toString()

        AvtoVseApplication.api
            .getLastPostHistoryData(query)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ model: PostHistoryDataModel ->
                if (model.list?.isNotEmpty() == true) {
                    // Each history entry becomes exactly one button, so the list grows by
                    // model.list.size rows.
                    for (data: PostHistoryData in model.list!!) {
                        val btn = PostsSearchHistoryBtn()
                        // count caps how many names go into the title, and s is the separator
                        // placed before the next name; it is empty before the first brand.
                        var title = ""
                        var count = 0
                        var img: String? = null
                        var s = ""

                        for (lists: Lists in data.historyData!!.brandObjects) {
                            // Only the first three brands are named, e.g. brands BMW, Audi, Kia,
                            // Opel give the title BMW, Audi, Kia.
                            if (count < 3) {
                                title += s + lists.title
                                count++
                                s = ", "
                            }

                            // img keeps an icon only while consecutive items share it. A differing
                            // icon sets it to null, and the next item refills it because null
                            // counts as empty. So icons A, A give A; A, B give null; and A, B, C
                            // give C.
                            img = if (img == null || img.isBlank()) {
                                lists.icon.small
                            } else if (img != lists.icon.small) {
                                null
                            } else {
                                img
                            }
                        }

                        // Models are read only if fewer than three brands filled the title. The
                        // brand name is prefixed unless the title already contains it, so after
                        // BMW the models X5 of BMW and A4 of Audi give BMW, X5, Audi A4.
                        if (count < 3) {
                            for (lists: Lists in data.historyData!!.modelObjects) {
                                if (count < 3) {
                                    title += s + (if (!title.contains(lists.brand.title)) lists.brand.title + " " else "") + lists.title
                                    count++
                                }
                                // Icons keep following each model's brand, including models past
                                // the title limit.
                                img = if (img == null || img.isBlank()) {
                                    lists.brand.icon.small
                                } else if (img != lists.brand.icon.small) {
                                    null
                                } else {
                                    img
                                }
                            }
                        }

                        // Generations add their displayTitle only while fewer than two names are
                        // in the title, but every generation still feeds the icon check.
                        if (count < 2) {
                            for (lists: Lists in data.historyData!!.carGenerationObjects) {
                                if (count < 2) {
                                    title += s + lists.displayTitle
                                    count++
                                }
                                img = if (img == null || img.isBlank()) {
                                    lists.model.brand.icon.small
                                } else if (img != lists.model.brand.icon.small) {
                                    null
                                } else {
                                    img
                                }
                            }
                        }

                        // Counts the filter groups with a value above zero; for example, a start
                        // year plus a chosen transmission type gives 2, and 0 leaves the subtitle
                        // empty.
                        var subtitle = 0
                        if (data.historyData!!.year_start > 0 || data.historyData!!.year_end > 0) subtitle++
                        if (data.historyData!!.price_start > 0 || data.historyData!!.price_end > 0) subtitle++
                        if (data.historyData!!.volume_start > 0 || data.historyData!!.volume_start > 0) subtitle++
                        if (data.historyData!!.carStateObject.identifier > 0) subtitle++
                        if (data.historyData!!.gasolineTypeObject.identifier > 0) subtitle++
                        if (data.historyData!!.transmissionTypeObject.identifier > 0) subtitle++
                        if (data.historyData!!.wheelTypeObject.identifier > 0) subtitle++
                        if (data.historyData!!.carBodyObject.identifier > 0) subtitle++

                        btn.title =
                            if (title.isBlank()) AvtoVseApplication.cx.resources
                                .getString(R.string.a_vse_marki_i_modeli) else title

                        // The raw entry is kept so that a pick can reapply it through
                        // PostsFragment.applyFilter and a delete can read its id.
                        btn.data = data
                        btn.icon = img
                        btn.subtitle =
                            if (subtitle > 0)
                                // The count and three string resources are passed to
                                // getFormattedText, whose result becomes the subtitle.
                                getFormattedText(
                                    subtitle, arrayListOf(
                                        AvtoVseApplication.cx.resources.getString(R.string.a_parametr),
                                        AvtoVseApplication.cx.resources.getString(R.string.a_parametra),
                                        AvtoVseApplication.cx.resources.getString(R.string.a_parametrov)
                                    )
                                )
                            else ""

                        historyList.add(btn)
                    }

                    // The new rows were appended after the clear, so they sit at positions 0 to
                    // size - 1. A failed request reaches the empty error handler and leaves the
                    // list unchanged.
                    adapterData.notifyItemRangeInserted(0, model.list!!.size)
                }
            }, { _: Throwable? -> })
    }

    private fun initRv() {
        // Fails if the host is not an AppCompatActivity.
        val activity = activity as AppCompatActivity
        val layoutManager = LinearLayoutManager(activity)
        (requireView().findViewById<View>(R.id.recyclerViewSearchHistory) as RecyclerView).layoutManager =
            layoutManager
        //addDivider
        val dividerItemDecoration =
            DividerItemDecoration(activity, DividerItemDecoration.VERTICAL)
        dividerItemDecoration.setDrawable(
            ContextCompat.getDrawable(
                activity,
                R.drawable.divider
            )!!
        )
        (requireView().findViewById<View>(R.id.recyclerViewSearchHistory) as RecyclerView)
            .addItemDecoration(dividerItemDecoration)
        (requireView().findViewById<View>(R.id.recyclerViewSearchHistory) as RecyclerView)
            .isNestedScrollingEnabled = false

        val closeBtn = requireView().findViewById<ImageButton>(R.id.imageButtonHistoryDismissDialog)

        // Closing sends the same (0, null) notification as picking an entry, so the listener
        // cannot tell the two apart by its arguments.
        closeBtn.setOnClickListener { dissmissListener?.onListClick(0, null); dismiss() }

        // historyList is handed to the adapter together with the current filter params; initData
        // and the delete handler change that list and then notify this adapter.
        adapterData = SearchHistoryAdapter(
            activity, historyList,
            PostFilterDataObject.getPostFilterParams()
        )
        (requireView().findViewById<View>(R.id.recyclerViewSearchHistory) as RecyclerView).adapter =
            adapterData
        // Applies the chosen history entry to the post list before notifying the listener and
        // dismissing.
        adapterData.setOnGetDataSelectedListener { _, data ->

            PostsFragment.applyFilter(data as PostsSearchHistoryBtn)

            dissmissListener?.onListClick(0, null)
            dismiss()
        }
        // i is the row position given by the adapter, and the row is removed only after the server
        // confirms the delete.
        adapterData.setOnDeleteItemListener { i, data ->

            val jsonO = JSONObject()
            val jsonNobj = JSONObject()
            // A JSONException is only printed, and the query is still sent with whatever was put
            // before it; for example, params stays {} if the id was not added.
            try {
                jsonNobj.put("command", "post_search_history_delete")
                jsonNobj.put("params", jsonO)
                val delData = (data as PostsSearchHistoryBtn).data
                jsonO.put("id", delData!!.id)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            val query: String = jsonNobj.toString()

            AvtoVseApplication.api
                .getServerResult(query)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result: ServerResponse? ->
                    if (result != null) {
                        // Only status 200 counts as deleted, and any other status shows the
                        // failure toast. A null result or an error shows nothing.
                        if (result.status == 200) {
                            // notifyDataSetChanged redraws every row, so the rows after i shift up
                            // by one.
                            historyList.removeAt(i)
                            adapterData.notifyDataSetChanged()

                            // context is null once the fragment is detached, and then no toast is
                            // shown.
                            context?.let {
                                val toast = Toast
                                    .makeText(it, AvtoVseApplication.cx.resources.getString(R.string.a_uspeshno), Toast.LENGTH_SHORT)
                                toast.show()
                            }
                        } else {
                            context?.let {
                                val toast = Toast
                                    .makeText(it, AvtoVseApplication.cx.resources.getString(R.string.a_ne_poluchilosi_udaliti_poprobuyte_esche), Toast.LENGTH_SHORT)
                                toast.show()
                            }
                        }
                    }
                }, { _: Throwable? -> })
        }
    }


    /**
     * Same as assigning dissmissListener directly.
     */
    fun setOnDissmissListener(click: UniversalClickListener) {
        dissmissListener = click
    }
}
