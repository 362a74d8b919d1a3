/*
 * Shows one row per BMGInfo filter entry and lets the user pick a brand, then models, then
 * generations for it. bindData draws either an expanded editor or a collapsed summary, chosen by
 * forceOpen. In the expanded view, taps open selection dialogs: picking a new brand chains
 * straight into the model dialog, and generations are offered only once a model is chosen. Each
 * dialog callback changes the BMGInfo in place, updates the row's clear icons, and reports the
 * tapped item through getPostDataSelectedListener. Clear icons reset the entry in cascade and
 * report through getPostDataClearSelectedListener, while a tap on a collapsed row goes to
 * getOpenListener.
 */
package smf.kupiavto.adapter

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.fragment.searchControls.GenerationSelectListFragment
import smf.kupiavto.fragment.searchControls.SingleSelectListFragment
import smf.kupiavto.fragment.tab.BMGInfo
import smf.kupiavto.fragment.tab.FilterParamValue
import smf.kupiavto.fragment.tab.FilterParamsValue
import smf.kupiavto.interfaces.UniversalClickListener
import smf.kupiavto.model.ListSelectorItem
import smf.kupiavto.model.ListSelectorType
import smf.kupiavto.model.Lists
import smf.kupiavto.utils.getFormattedText

/**
 * context does two jobs: it inflates the rows, and its supportFragmentManager hosts every
 * selection dialog opened from a row.
 */
class BMGAdapter(private val context: FragmentActivity, private var lists: List<BMGInfo>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    /**
     * The four listeners are nullable and are read only when a click or dialog callback fires, so
     * a listener set after binding is still used; a null listener just skips the report.
     */
    var mCrudClickListener: UniversalClickListener? = null
    var getOpenListener: UniversalClickListener? = null
    var getPostDataClearSelectedListener: UniversalClickListener? = null
    var getPostDataSelectedListener: UniversalClickListener? = null


    override fun getItemCount(): Int {
        return lists.size
    }


    /**
     * The cast holds because onCreateViewHolder is the only place holders are made and it always
     * builds this ViewHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {


        (holder as ViewHolder).bindData(lists[position], position)

    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.row_bmg_list_item, parent, false)
        return ViewHolder(view)
    }


    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * The position captured by the click lambdas below is the one at bind time, and the
         * listeners receive exactly that value.
         */
        @SuppressLint("SetTextI18n")
        fun bindData(_list: BMGInfo, position: Int) {


            // forceOpen decides which of the two child layouts is visible; only the branch that
            // runs wires its own click handlers.
            if (_list.forceOpen) {
                itemView.findViewById<LinearLayout>(R.id.linearLayoutBGMToggledView).visibility =
                    View.VISIBLE

                itemView.findViewById<LinearLayout>(R.id.linearLayoutBGMCollapsedView).visibility =
                    View.GONE

                itemView.findViewById<TextView>(R.id.textViewMiniFilterMarkaTitle).text =
                    _list.brand.title
                itemView.findViewById<TextView>(R.id.textViewMiniFilterModelTitle).text =
                    _list.models.title
                itemView.findViewById<TextView>(R.id.textViewMiniFilterGenerationTitle).text =
                    _list.generations.title


                // A brand id above 0 counts as a chosen brand; the clear handlers store 0 to mean
                // no brand, which hides this icon.
                if (_list.brand.id > 0) {
                    itemView.findViewById<ImageView>(R.id.imageViewPostFragmentClearBrand).visibility =
                        View.VISIBLE
                } else {
                    itemView.findViewById<ImageView>(R.id.imageViewPostFragmentClearBrand).visibility =
                        View.GONE
                }


                // The generation selector and its clear icon appear only when at least one model
                // is chosen, matching the check inside selectGeneration.
                if (_list.models.ids.isNotEmpty()) {
                    itemView.findViewById<ImageView>(R.id.imageViewPostFragmentClearModel).visibility =
                        View.VISIBLE


                    itemView.findViewById<ConstraintLayout>(R.id.constraintLayoutSelectGeneration).visibility =
                        View.VISIBLE

                    if (_list.generations.ids.isNotEmpty()) {
                        itemView.findViewById<ImageView>(R.id.imageViewPostFragmentClearGeneration).visibility =
                            View.VISIBLE
                    } else {
                        itemView.findViewById<ImageView>(R.id.imageViewPostFragmentClearGeneration).visibility =
                            View.GONE
                    }

                } else {
                    itemView.findViewById<ImageView>(R.id.imageViewPostFragmentClearModel).visibility =
                        View.GONE


                    itemView.findViewById<ConstraintLayout>(R.id.constraintLayoutSelectGeneration).visibility =
                        View.GONE
                }


                // Brand and model taps go to the companion functions with this row's itemView, so
                // the dialog callbacks can toggle the clear icons on this row directly.
                itemView.findViewById<ConstraintLayout>(R.id.constraintLayoutSelectBrand)
                    .setOnClickListener {

                        selectBrand(_list, context, itemView, getPostDataSelectedListener)

                    }

                itemView.findViewById<ConstraintLayout>(R.id.constraintLayoutSelectModel)
                    .setOnClickListener {

                        selectModel(_list, context, itemView, getPostDataSelectedListener)
                    }

                itemView.findViewById<ConstraintLayout>(R.id.constraintLayoutSelectGeneration)
                    .setOnClickListener {

                        selectGeneration(_list)

                    }


                // Clearing the brand also resets models and generations, since both depend on it.
                // Icons are not changed here; the row reflects the reset only when bindData runs
                // again.
                itemView.findViewById<ImageView>(R.id.imageViewPostFragmentClearBrand)
                    .setOnClickListener {

                        _list.brand = FilterParamValue(
                            0,
                            AvtoVseApplication.cx.resources.getString(R.string.a_vse_marki)
                        )

                        _list.models = FilterParamsValue(
                            ArrayList(),
                            AvtoVseApplication.cx.resources.getString(R.string.a_vse_modeli)
                        )


                        _list.generations = FilterParamsValue(
                            ArrayList(),
                            AvtoVseApplication.cx.resources.getString(R.string.a_vse_pokoleniya)
                        )

                        // Reports the row position and the already reset entry, so the receiver
                        // sees the cleared state.
                        getPostDataClearSelectedListener?.onListClick(position, _list)


                    }


                // Clearing models cascades to generations but keeps the brand.
                itemView.findViewById<ImageView>(R.id.imageViewPostFragmentClearModel)
                    .setOnClickListener {


                        _list.models = FilterParamsValue(
                            ArrayList(),
                            AvtoVseApplication.cx.resources.getString(R.string.a_vse_modeli)
                        )


                        _list.generations = FilterParamsValue(
                            ArrayList(),
                            AvtoVseApplication.cx.resources.getString(R.string.a_vse_pokoleniya)
                        )

                        getPostDataClearSelectedListener?.onListClick(position, _list)


                    }


                itemView.findViewById<ImageView>(R.id.imageViewPostFragmentClearGeneration)
                    .setOnClickListener {


                        _list.generations = FilterParamsValue(
                            ArrayList(),
                            AvtoVseApplication.cx.resources.getString(R.string.a_vse_pokoleniya)
                        )

                        getPostDataClearSelectedListener?.onListClick(position, _list)


                    }

            } else {


                // The collapsed branch sets only the two containers, the summary texts and the
                // collapsed-view click; the clear icons keep whatever state the holder had.
                itemView.findViewById<LinearLayout>(R.id.linearLayoutBGMToggledView).visibility =
                    View.GONE


                itemView.findViewById<LinearLayout>(R.id.linearLayoutBGMCollapsedView).visibility =
                    View.VISIBLE


                itemView.findViewById<TextView>(R.id.textViewCollapsedViewBrand).text =
                    _list.brand.title

                // Joins both titles with a slash, e.g. a models title "A, B" and a generations
                // title "G1" give "A, B / G1".
                itemView.findViewById<TextView>(R.id.textViewCollapsedViewModelAndGeneration).text =
                    _list.models.title + " / " + _list.generations.title


                itemView.findViewById<LinearLayout>(R.id.linearLayoutBGMCollapsedView)
                    .setOnClickListener {
                        getOpenListener?.onListClick(position, _list)
                    }


            }

        }


        /**
         * Opens a multiple-choice generation dialog that gets the whole entry through setData.
         * Without a chosen model it only shows the first_choose_brand toast.
         */
        fun selectGeneration(_list: BMGInfo) {


            if (_list.models.ids.isNotEmpty()) {
                val bundle = Bundle()
                bundle.putSerializable("listItem", ListSelectorItem.GENERATION)
                bundle.putSerializable("listType", ListSelectorType.MULTIPLE)
                val transition = context.supportFragmentManager.beginTransaction()
                val dialogFragment = GenerationSelectListFragment()
                dialogFragment.arguments = bundle

                dialogFragment.setData(_list)

                dialogFragment.show(transition, "filter_generations")

                // Each callback toggles one generation by its id: absent means add both the id and
                // the item, present means remove both, so ids and values change together.
                dialogFragment.setOnItemPostCardListener { o, i ->
                    val model = o as Lists
                    if (!_list.generations.ids.contains(model.id)) {
                        _list.generations.ids.add(model.id)
                        _list.generations.values.add(model)
                    } else {
                        _list.generations.ids.remove(model.id)
                        _list.generations.values.remove(model)
                    }

                    // When the last generation is removed, the entry returns to the default
                    // generations title and the clear icon is hidden.
                    if (_list.generations.ids.isEmpty()) {
                        _list.generations.values.clear()
                        _list.generations = FilterParamsValue(
                            ArrayList(),
                            AvtoVseApplication.cx.resources.getString(R.string.a_vse_pokoleniya)
                        )
                        itemView.findViewById<ImageView>(R.id.imageViewPostFragmentClearGeneration).visibility =
                            View.GONE
                    } else {
                        // With more than three selected, only the first three titles are shown,
                        // followed by a suffix. For five picks A–E the title is "A, B, C" plus the
                        // a__esche__1635313610628 string plus getFormattedText(2, three word
                        // forms).
                        if (_list.generations.values.size > 3) {
                            val ost = _list.generations.values.size - 3

                            _list.generations.title =
                                _list.generations.values.subList(0, 3)
                                    .joinToString { it.title } + AvtoVseApplication.cx.resources.getString(
                                    R.string.a__esche__1635313610628
                                ) + getFormattedText(
                                    ost,
                                    arrayListOf(
                                        AvtoVseApplication.cx.resources.getString(R.string.a_pokolenie),
                                        AvtoVseApplication.cx.resources.getString(R.string.a_pokoleniya),
                                        AvtoVseApplication.cx.resources.getString(R.string.a_pokoleniy)
                                    )
                                )
                        } else {
                            _list.generations.title =
                                _list.generations.values.joinToString { it.title }
                        }

                        itemView.findViewById<ImageView>(R.id.imageViewPostFragmentClearGeneration).visibility =
                            View.VISIBLE
                    }


                    // Reports position 0 and the tapped item, not the row position.
                    getPostDataSelectedListener?.onListClick(0, model)
                }
            } else {
                BaseActivity.showToast(
                    context,
                    context.getString(R.string.first_choose_brand)
                )
            }
        }

    }


    /**
     * These setters only assign the matching public properties, which can also be set directly.
     */
    fun setOnClickListener(click: UniversalClickListener) {
        this.mCrudClickListener = click
    }

    fun setOnOpenListener(click: UniversalClickListener) {
        this.getOpenListener = click
    }


    fun setOnGetDataClearSelectedListener(click: UniversalClickListener) {
        this.getPostDataClearSelectedListener = click
    }


    fun setOnGetDataSelectedListener(click: UniversalClickListener) {
        this.getPostDataSelectedListener = click
    }


    companion object {


        /**
         * Being in the companion, it gets the activity, row view and listener as arguments. A null
         * itemView still updates the data but touches no icons.
         */
        fun selectBrand(
            _list: BMGInfo,
            context: FragmentActivity,
            itemView: View?, getPostDataSelectedListener: UniversalClickListener?
        ) {
            val bundle = Bundle()


            // carType picks the dialog's command. Any value other than the three listed leaves no
            // command in the bundle.
            when (_list.carType) {
                "MOTORBIKE" -> {
                    bundle.putString("command", "crudListBrandMOTORBIKE")
                }
                "AUTOMOBILE" -> {
                    bundle.putString("command", "crudListBrandWithPopular")
                }
                "COMMERCIAL" -> {
                    bundle.putString("command", "crudListBrandCOMMERCIAL")
                }
            }
            bundle.putBoolean("onlyCities", false)
            bundle.putSerializable("listItem", ListSelectorItem.BRAND)

            // Preselects the current brand in the dialog only when one is set.
            if (_list.brand.id > 0) {
                bundle.putSerializable("selectedItems", arrayListOf(_list.brand.id))
            }


            val transition = context.supportFragmentManager.beginTransaction()
            val dialogFragment = SingleSelectListFragment()
            dialogFragment.arguments = bundle
            dialogFragment.show(transition, "filter_brand")

            // The callback fires for each pick in the single-select dialog.
            dialogFragment.setOnItemPostCardListener { o, i ->
                val model = o as Lists

                // Only a different brand resets the dependent selections; re-picking the same
                // brand changes nothing but is still reported at the end.
                if (_list.brand.id != model.identifier) {
                    _list.models.ids.clear()
                    _list.models.values.clear()
                    // The old lists are cleared before fresh FilterParamsValue objects replace
                    // them, so any other holder of the old lists also sees them empty.
                    _list.models = FilterParamsValue(
                        ArrayList(),
                        AvtoVseApplication.cx.resources.getString(R.string.a_vse_modeli)
                    )

                    _list.generations.ids.clear()
                    _list.generations.values.clear()
                    _list.generations = FilterParamsValue(
                        ArrayList(),
                        AvtoVseApplication.cx.resources.getString(R.string.a_vse_pokoleniya)
                    )

                    itemView?.findViewById<ImageView>(R.id.imageViewPostFragmentClearModel)?.visibility =
                        View.GONE

                    itemView?.findViewById<ImageView>(R.id.imageViewPostFragmentClearGeneration)?.visibility =
                        View.GONE



                    // The brand object is changed in place rather than replaced, unlike models and
                    // generations above.
                    _list.brand.id = model.identifier
                    _list.brand.title = model.title

                    itemView?.findViewById<ImageView>(R.id.imageViewPostFragmentClearBrand)?.visibility =
                        View.VISIBLE


                    // Chains straight into the model dialog for the new brand, passing the same
                    // row view and listener.
                    selectModel(_list, context, itemView, getPostDataSelectedListener)
                }
                getPostDataSelectedListener?.onListClick(0, model)
            }
        }


        fun selectModel(
            _list: BMGInfo,
            context: FragmentActivity,
            itemView: View?, getPostDataSelectedListener: UniversalClickListener?
        ) {


            // This test treats any nonzero brand id as chosen, while bindData and selectBrand test
            // for greater than 0.
            if (_list.brand.id != 0) {
                val bundle = Bundle()
                bundle.putString("command", "getModels")
                bundle.putString("child_key", "brand_id")
                bundle.putInt("child_value", _list.brand.id)
                // The model list is requested with the brand id as child_value, so only that
                // brand's models are offered.
                bundle.putSerializable("listItem", ListSelectorItem.MODEL)
                bundle.putSerializable("listType", ListSelectorType.MULTIPLE)

                // Preselection comes from the identifiers in values, not from ids; the toggles
                // below keep the two lists in step.
                if (_list.models.ids.isNotEmpty()) {
                    bundle.putSerializable("selectedItems", _list.models.values.map {
                        it.identifier
                    } as ArrayList<Int>)
                }


                val transition = context.supportFragmentManager.beginTransaction()
                val dialogFragment = SingleSelectListFragment()
                dialogFragment.arguments = bundle
                // Uses the same "filter_brand" tag as the brand dialog.
                dialogFragment.show(transition, "filter_brand")

                dialogFragment.setOnItemPostCardListener { o, i ->
                    val model = o as Lists

                    // Selecting a model also adds any of its children not yet chosen. With parent
                    // P over C1 and C2 and C1 already chosen, picking P adds P and C2.
                    if (!_list.models.ids.contains(model.identifier)) {

                        _list.models.ids.add(model.identifier)
                        _list.models.values.add(model)


                        if (model.hasChildren) {
                            model.children.forEach {
                                if (!_list.models.ids.contains(it.identifier)) {
                                    _list.models.ids.add(it.identifier)
                                    _list.models.values.add(it)
                                }
                            }
                        }

                    } else {
                        // Deselecting a parent removes its chosen children. Deselecting a
                        // childless item also removes every selected parent that lists it as a
                        // child: with P, C1 and C2 chosen, deselecting C1 leaves only C2.
                        _list.models.ids.remove(model.identifier)
                        _list.models.values.remove(model)


                        if (model.hasChildren) {
                            model.children.forEach {
                                if (_list.models.ids.contains(it.identifier)) {
                                    _list.models.ids.remove(it.identifier)
                                    _list.models.values.remove(it)
                                }
                            }

                        } else {
                            // The matches are collected first and removed afterwards, because
                            // removing from values while forEach is iterating over it would break
                            // the loop.
                            val deleted = arrayListOf<Lists>()
                            val deleted_ids = arrayListOf<Int>()
                            _list.models.values.forEach {
                                if (it.hasChildren) {
                                    it.children.forEach { child ->
                                        if (child.identifier == model.identifier) {
                                            deleted.add(it)
                                            deleted_ids.add(it.identifier)
                                        }
                                    }
                                }
                            }

                            if (deleted.isNotEmpty()) {
                                deleted.forEach {
                                    _list.models.values.remove(it)
                                }

                                deleted_ids.forEach {
                                    _list.models.ids.remove(it)
                                }

                            }


                        }

                        // Generations go too when their model.id equals the removed item's id or
                        // one of its children's identifiers. Note that it compares the id here but
                        // the identifier in the model lists above.
                        val deletedGenerations = arrayListOf<Lists>()
                        _list.generations.values.forEach {
                            if (it.model.id == model.id || (model.hasChildren && model.children.map {
                                    it.identifier
                                }.contains(it.model.id))) {
                                deletedGenerations.add(it)
                            }
                        }
                        if (deletedGenerations.isNotEmpty()) {
                            deletedGenerations.forEach {
                                _list.generations.values.remove(it)
                                _list.generations.ids.remove(it.id)
                            }
                            // After this pruning the title is a plain join of all remaining
                            // generations, without the three-item cut used elsewhere.
                            _list.generations.title =
                                _list.generations.values.joinToString { it.title }

                        }


                    }


                    // An empty model selection resets both models and generations to their default
                    // titles and hides both clear icons, since generations need a model.
                    if (_list.models.ids.isEmpty()) {
                        _list.models.values.clear()
                        _list.models = FilterParamsValue(
                            ArrayList(),
                            AvtoVseApplication.cx.resources.getString(R.string.a_vse_modeli)
                        )

                        itemView?.findViewById<ImageView>(R.id.imageViewPostFragmentClearModel)?.visibility =
                            View.GONE

                        _list.generations.ids.clear()
                        _list.generations.values.clear()
                        _list.generations = FilterParamsValue(
                            ArrayList(),
                            AvtoVseApplication.cx.resources.getString(R.string.a_vse_pokoleniya)
                        )

                        itemView?.findViewById<ImageView>(R.id.imageViewPostFragmentClearGeneration)?.visibility =
                            View.GONE


                    } else {
                        // Same three-title cut as for generations: six models give the first three
                        // titles plus the suffix and getFormattedText(3, model word forms).
                        if (_list.models.values.size > 3) {
                            val ost = _list.models.values.size - 3

                            _list.models.title =
                                _list.models.values.subList(0, 3)
                                    .joinToString { it.title } + AvtoVseApplication.cx.resources.getString(
                                    R.string.a__esche__1635313610628
                                ) + getFormattedText(
                                    ost,
                                    arrayListOf(
                                        AvtoVseApplication.cx.resources.getString(R.string.a_modeli),
                                        AvtoVseApplication.cx.resources.getString(R.string.a_modeli_1635313610628),
                                        AvtoVseApplication.cx.resources.getString(R.string.a_modeley)
                                    )
                                )
                        } else {
                            _list.models.title = _list.models.values.joinToString { it.title }
                        }

                        itemView?.findViewById<ImageView>(R.id.imageViewPostFragmentClearModel)?.visibility =
                            View.VISIBLE
                    }


                    // Pushes the updated selection back to the open dialog, so its checked items
                    // reflect the children that were added or removed in cascade.
                    dialogFragment.setNewSelectedItems(arrayListOf<Int>().apply {
                        _list.models.values.forEach {
                            add(it.identifier)
                        }
                    })


                    // Like the other callbacks, it reports position 0 and the tapped item once the
                    // entry has been updated.
                    getPostDataSelectedListener?.onListClick(0, model)
                }
            } else {
                BaseActivity.showToast(
                    context,
                    context.getString(R.string.first_choose_brand)
                )
            }
        }
    }
}
