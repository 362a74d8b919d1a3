/*
 * A full-screen dialog that lists filter rows for posts, lets the user edit each row through
 * picker dialogs, and copies each edit into the shared postFilterParams object. onViewCreated
 * creates and attaches the presenter, then loads the rows (restored from arguments or built as
 * defaults for carType), binds the adapter and wires the listeners, in that order, before asking
 * for a first count. Every edit or clear mutates a row in listData, refreshes the adapter and asks
 * the presenter for the count again. The result button hands postFilterParams to onFinish, if set,
 * and closes the dialog. postFilterParams must be assigned before the view is created, since both
 * initData and every edit read or write it.
 */
package smf.kupiavto.mvp.post.filter

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import org.json.JSONObject

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.activity.BaseActivity.Companion.getDataInfoFilterPost
import smf.kupiavto.activity.BaseActivity.Companion.getDataInfoFilterPostCommercial
import smf.kupiavto.activity.BaseActivity.Companion.getDataInfoFilterPostMoto
import smf.kupiavto.activity.BaseActivity.Companion.showCrudList
import smf.kupiavto.activity.BaseActivity.Companion.showCustomDoubleNumberPicker
import smf.kupiavto.activity.BaseActivity.Companion.showDoubleInputPicker
import smf.kupiavto.activity.BaseActivity.Companion.showDoubleNumberPicker
import smf.kupiavto.activity.BaseActivity.Companion.showLog
import smf.kupiavto.activity.BaseActivity.Companion.showNumberInputDialog
import smf.kupiavto.activity.BaseActivity.Companion.showToast
import smf.kupiavto.adapter.DataInfoListAdapter
import smf.kupiavto.fragment.tab.PostFilterParams
import smf.kupiavto.interfaces.MyCallback
import smf.kupiavto.model.DataInfoModel
import smf.kupiavto.model.Lists
import smf.kupiavto.model.SearchPostCountModel

/**
 * The presenter reports back through onError, onLoaded and onLog, and the adapter reports cleared
 * rows through onItemCleared.
 */
class PostFilterFragment : DialogFragment(), FilterContract.FilterView, DataInfoListAdapter.DataInfoListInterface {
    /**
     * initData overwrites this with the "carType" argument; only the three literal values matched
     * there produce default rows.
     */
    var carType: String = "AUTOMOBILE"
    /**
     * Read from the "type" argument (Bundle.getInt gives 0 when absent) and passed unchanged to
     * every updateButtonCount call.
     */
    private var postType: Int = 0
    /**
     * Holds the totalCount of the last count result received in onLoaded.
     */
    private var foundPost: Int = 0
    /**
     * The adapter is built on this same list, so edits change its elements in place and then call
     * notifyDataSetChanged rather than replacing the list.
     */
    private var listData: ArrayList<DataInfoModel> = ArrayList()
    /**
     * Taken from the first row's value when a saved row list is passed in, otherwise left at 0.
     */
    private var brandId: Int = 0
    private lateinit var mPresenter: FilterContract.FilterPresenter
    /**
     * Optional; the result button checks isInitialized before calling it.
     */
    lateinit var onFinish: MyCallback

    lateinit var postFilterParams: PostFilterParams
    private lateinit var adapterData: DataInfoListAdapter


    /**
     * With no arguments at all nothing is loaded and the list stays empty. A missing "carType"
     * throws at the !! below.
     */
    private fun initData() {
        val args = arguments
        if (args != null) {
            postType = args.getInt("type")
            if (requireArguments().containsKey("filterData")) {
                // Unchecked cast: the Serializable is trusted to be an ArrayList of DataInfoModel.
                listData = args.getSerializable("filterData") as ArrayList<DataInfoModel>
            }

            carType = args.getString("carType")!!
            // Default rows are built only when no saved rows were passed; for any carType other
            // than the three listed the list stays empty.
            if (listData.isEmpty()) {
                when (carType) {
                    "AUTOMOBILE" -> {
                        listData.addAll(getDataInfoFilterPost(requireContext(), postFilterParams))
                    }
                    "MOTORBIKE" -> {
                        listData.addAll(getDataInfoFilterPostMoto(requireContext()))

                    }
                    "COMMERCIAL" -> {
                        listData.addAll(getDataInfoFilterPostCommercial(requireContext()))
                    }
                }

            } else {
                // For saved rows the first row is read as the brand; its value must print as an
                // integer, for example 12 gives brandId 12.
                if (listData[0].value != null) {
                    brandId = listData[0].value.toString().toInt()
                } else {
                    brandId = 0
                }
            }

        }
    }


    /**
     * Must run after initRv, because adapterData is lateinit and is only assigned there.
     */
    private fun initListeners() {
        requireView().findViewById<ImageButton>(R.id.imageButtonDismissDialog).setOnClickListener {
            dismiss()
        }

        requireView().findViewById<Button>(R.id.buttonFilterResult).setOnClickListener {
            if (::onFinish.isInitialized)
                onFinish.process(postFilterParams)
            dismiss()
        }
        adapterData.setOnItemClearListener(this)
        // Each click dispatches on the row's numeric type and then on its key; each branch opens a
        // dialog whose callback updates the row, clears its error flag, mirrors the value into
        // postFilterParams where a matching field exists, and requests a new count.
        adapterData.setOnClickListener { position, _ ->
            val dataInfoModel = listData[position]

            when (dataInfoModel.type) {
                9 -> {
                    when (dataInfoModel.key) {
                        "year" -> {
                            showDoubleNumberPicker(
                                requireActivity(), dataInfoModel.title, dataInfoModel.value
                            ) {
                                dataInfoModel.value = it as String
                                dataInfoModel.txtValue = it
                                dataInfoModel.isError = false
                                // The picker returns "start-end"; for example "2010-2020" gives
                                // start 2010 and end 2020, while the raw string becomes the title.
                                val yearStart = it.split("-")[0].toInt()
                                val yearEnd = it.split("-")[1].toInt()
                                postFilterParams.year.setStart(yearStart)
                                postFilterParams.year.setEnd(yearEnd)
                                postFilterParams.year.setTitle(it)
                                adapterData.notifyDataSetChanged()
                                mPresenter.updateButtonCount(postType, listData)
                            }
                        }
                        "volume" -> {
                            showCustomDoubleNumberPicker(
                                requireActivity(), dataInfoModel.title, dataInfoModel.value, {
                                    dataInfoModel.value = it as String
                                    dataInfoModel.txtValue = it
                                    dataInfoModel.isError = false
                                    // Same "start-end" shape parsed as floats, for example
                                    // "1.6-3.0" gives 1.6 and 3.0; the trailing 0.1f and 100 are
                                    // passed through to the picker unchanged.
                                    val volumeStart = it.split("-")[0].toFloat()
                                    val volumeEnd = it.split("-")[1].toFloat()
                                    postFilterParams.volume.setStart(volumeStart)
                                    postFilterParams.volume.setEnd(volumeEnd)
                                    postFilterParams.volume.setTitle(it)
                                    adapterData.notifyDataSetChanged()
                                    mPresenter.updateButtonCount(postType, listData)
                                }, 0.1f, 100
                            )

                        }
                    }
                }
                10 -> showDoubleInputPicker(
                    requireActivity(), dataInfoModel.title, dataInfoModel.value, dataInfoModel.txtValue
                ) {
                    // The price text may carry commas, which are stripped: "1,000-25,000" stores
                    // value "1000-25000" while txtValue keeps the commas for display.
                    var start = (it as String).split("-")[0]
                    var end = it.split("-")[1]
                    if (start.contains(",")) start = start.replace(",".toRegex(), "")
                    if (end.contains(",")) end = end.replace(",".toRegex(), "")
                    dataInfoModel.value = "$start-$end"
                    dataInfoModel.txtValue = it
                    dataInfoModel.isError = false
                    // An empty side means no bound and is stored as 0, so "-5000" sets start 0 and
                    // end 5000.
                    if (start.isNotEmpty()) {
                        val priceStart = start.toInt()
                        postFilterParams.price.setStart(priceStart)
                    } else {
                        postFilterParams.price.setStart(0)
                    }
                    if (end.isNotEmpty()) {
                        val priceEnd = end.toInt()
                        postFilterParams.price.setEnd(priceEnd)
                    } else {
                        postFilterParams.price.setEnd(0)
                    }

                    postFilterParams.price.setTitle(it)
                    adapterData.notifyDataSetChanged()
                    mPresenter.updateButtonCount(postType, listData)
                }
                16 -> {
                    when (dataInfoModel.key) {
                        "desc" -> {
                            showNumberInputDialog(
                                requireActivity(),
                                dataInfoModel.title,
                                "${dataInfoModel.value}",
                            ) {
                                // For "desc" only the row changes (its value becomes an Int);
                                // postFilterParams is not touched, so the count request sees this
                                // value only through listData.
                                dataInfoModel.value = (it as String).toInt()
                                dataInfoModel.txtValue = it
                                dataInfoModel.isError = false
                                adapterData.notifyDataSetChanged()
                                mPresenter.updateButtonCount(postType, listData)
                            }
                        }
                        "mileage" -> {
                            showNumberInputDialog(
                                requireActivity(),
                                dataInfoModel.title,
                                "${dataInfoModel.value}",
                            ) {
                                dataInfoModel.value = (it as String).toInt()
                                dataInfoModel.txtValue = it
                                dataInfoModel.isError = false
                                adapterData.notifyDataSetChanged()
                                // Mileage is a single upper bound, so only the end is set.
                                postFilterParams.mileage.setEnd(it.toInt())
                                postFilterParams.mileage.setTitle(it)
                                mPresenter.updateButtonCount(postType, listData)
                            }
                        }
                        else -> {
                            // Any other type-16 key opens a list picker driven by the row's
                            // command; the chosen item's identifier and title are copied to the
                            // row.
                            showCrudList(
                                requireActivity(),
                                requireActivity().layoutInflater,
                                dataInfoModel.command, dataInfoModel.txtValue, dataInfoModel.title,
                                dataInfoModel.key
                            ) {
                                val dataModel = it as Lists
                                dataInfoModel.value = dataModel.identifier
                                dataInfoModel.txtValue = dataModel.title

                                // Only these five keys have a matching postFilterParams field;
                                // other keys change only the row.
                                when (dataInfoModel.key) {
                                    "carBody_id" -> {
                                        postFilterParams.carBody.setId(dataModel.identifier)
                                        postFilterParams.carBody.setTitle(dataModel.title)
                                    }
                                    "transmissionType_id" -> {
                                        postFilterParams.transmissionType.setId(dataModel.identifier)
                                        postFilterParams.transmissionType.setTitle(dataModel.title)
                                    }
                                    "gasolineType_id" -> {
                                        postFilterParams.gasolineType.setId(dataModel.identifier)
                                        postFilterParams.gasolineType.setTitle(dataModel.title)
                                    }
                                    "wheelType_id" -> {
                                        postFilterParams.wheelType.setId(dataModel.identifier)
                                        postFilterParams.wheelType.setTitle(dataModel.title)
                                    }
                                    "carState_id" -> {
                                        postFilterParams.carState.setId(dataModel.identifier)
                                        postFilterParams.carState.setTitle(dataModel.title)
                                    }
                                }
                                adapterData.notifyDataSetChanged()
                                mPresenter.updateButtonCount(postType, listData)
                            }
                        }
                    }

                }

            }
        }

    }


    /**
     * Builds the list with a vertical divider from R.drawable.divider (the !! throws if it cannot
     * be loaded) and disables nested scrolling. The adapter wraps listData itself, so initData
     * must have filled it first.
     */
    private fun initRv() {
        val activity = activity as AppCompatActivity
        requireView().findViewById<RecyclerView>(R.id.recyclerViewFilter).layoutManager =
            LinearLayoutManager(activity)
        val dividerItemDecoration =
            DividerItemDecoration(activity, DividerItemDecoration.VERTICAL).apply {
                val dr = ContextCompat.getDrawable(activity, R.drawable.divider)!!
                setDrawable(dr)
            }
        requireView().findViewById<RecyclerView>(R.id.recyclerViewFilter)
            .addItemDecoration(dividerItemDecoration)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewFilter).isNestedScrollingEnabled = false
        adapterData = DataInfoListAdapter(activity, listData)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewFilter).adapter = adapterData
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Applies the MyDialog theme; setStyle has to be called before the dialog is created,
        // which is why it sits in onCreate.
        setStyle(STYLE_NORMAL, R.style.MyDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.my_filter_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // A new presenter is made on every view creation and detached in onDestroyView, so
        // callbacks never reach a destroyed view.
        mPresenter = FilterPresenter()
        mPresenter.attachView(this)
        initData()
        initRv()
        initListeners()
        // The first count request uses the rows just loaded, before any user edit.
        mPresenter.updateButtonCount(postType, listData)
    }

    override fun onDestroyView() {
        // Detached before super so no presenter callback arrives once the view is being torn down.
        mPresenter.detach()
        super.onDestroyView()
    }

    override fun onError(message: String) {
        requireActivity().showToast(getString(R.string.try_again) + " \n $message")
    }

    /**
     * Resets the params field matching the cleared key to the a_nevazhno text and zero values,
     * then nulls the row value whatever the key. For example, clearing "price" sets start 0, end 0
     * and the title text.
     */
    override fun onItemCleared(position: Int, dataInfoModel: DataInfoModel) {
        when (dataInfoModel.key) {
            "year" -> {
                postFilterParams.year.setTitle(AvtoVseApplication.cx.getString(R.string.a_nevazhno))
                postFilterParams.year.setStart(0)
                postFilterParams.year.setEnd(0)
            }
            "price" -> {
                postFilterParams.price.setTitle(AvtoVseApplication.cx.getString(R.string.a_nevazhno))
                postFilterParams.price.setStart(0)
                postFilterParams.price.setEnd(0)
            }
            "volume" -> {
                postFilterParams.volume.setTitle(AvtoVseApplication.cx.getString(R.string.a_nevazhno))
                postFilterParams.volume.setStart(0f)
                postFilterParams.volume.setEnd(0f)
            }
            "gasolineType_id" -> {
                postFilterParams.gasolineType.setId(0)
                postFilterParams.gasolineType.setTitle(AvtoVseApplication.cx.getString(R.string.a_nevazhno))
            }
            "transmissionType_id" -> {
                postFilterParams.transmissionType.setId(0)
                postFilterParams.transmissionType.setTitle(AvtoVseApplication.cx.getString(R.string.a_nevazhno))
            }
            "mileage" -> {
                postFilterParams.mileage.setEnd(0)
                postFilterParams.mileage.setTitle(AvtoVseApplication.cx.getString(R.string.a_nevazhno))
            }
            "wheelType_id" -> {
                postFilterParams.wheelType.setId(0)
                postFilterParams.wheelType.setTitle(AvtoVseApplication.cx.getString(R.string.a_nevazhno))
            }
            "carBody_id" -> {
                postFilterParams.carBody.setId(0)
                postFilterParams.carBody.setTitle(AvtoVseApplication.cx.getString(R.string.a_nevazhno))
            }
            "carState_id" -> {
                postFilterParams.carState.setId(0)
                postFilterParams.carState.setTitle(AvtoVseApplication.cx.getString(R.string.a_nevazhno))
            }
        }
        // This runs for every key, including ones with no matching params field above.
        listData[position].value = null
        adapterData.notifyDataSetChanged()
        mPresenter.updateButtonCount(postType, listData)
    }

    /**
     * Type 0 logs at debug level, 1 at error level; any other type is dropped.
     */
    override fun onLog(type: Int, tag: String, message: String) {
        if (type == 0) Log.d(tag, message)
        if (type == 1) Log.e(tag, message)
    }


    override fun onLoaded(jsonParams: JSONObject, result: SearchPostCountModel?) {
        // A null result throws here. The button text is reset to the search string; the count
        // itself is only stored and logged.
        foundPost = result!!.totalCount
        requireView().findViewById<Button>(R.id.buttonFilterResult).text =
            AvtoVseApplication.cx.resources.getString(R.string.search)
        showLog("PostCount", result.toString())
    }
    /**
     * Runs on each start, once the dialog window exists, so the window size can be set; -1 is
     * MATCH_PARENT for both width and height.
     */
    override fun onStart() {
        super.onStart()
        val window = dialog?.window
        // stretch the dialog to full screen
        window?.setLayout(-1, -1)
    }

}
