/*
 * Runs the wizard step where the user picks a car model and year and enters the sum to insure.
 * Each choice and the typed sum go into the shared KaskoWizardModel, which CarModelPage later
 * checks. Rows come from dataInfoAddCar, which reads the model's model_id, model_title and year,
 * and DataInfoListAdapter shows them. Once the model id and the year are both positive, showPrice
 * asks the server for an average price, fills the price field and shows the price block. The model
 * must be set, by create or in onCreate, before the view is built, because nearly every path reads
 * it through !!.
 */
package smf.kupiavto.mvp.kasko_insurance.pages.carModel

import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.textfield.TextInputEditText
import com.tech.freak.wizardpager.ui.PageFragmentCallbacks
import com.tech.freak.wizardpager.ui.ReviewFragment

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.NumberFormat

import org.json.JSONException
import org.json.JSONObject

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.fragment.CrudListFragment
import smf.kupiavto.helpers.LinearLayoutManagerWithSmoothScroller
import smf.kupiavto.model.DataInfoModel
import smf.kupiavto.model.Lists
import smf.kupiavto.mvp.kasko_insurance.KaskoPageInterface
import smf.kupiavto.mvp.kasko_insurance.KaskoWizardModel
import smf.kupiavto.mvp.post.add.DataInfoListAdapter

class CarModelFragment : Fragment(), KaskoPageInterface {

    private var selectedPos = 0
    private var mKey: String? = null
    private var listData: ArrayList<DataInfoModel> = ArrayList()
    private var mPage: CarModelPage? = null
    lateinit var adapter: DataInfoListAdapter

    private var mCallbacks: PageFragmentCallbacks? = null
    private var model: KaskoWizardModel? = null

    /**
     * Throws ClassCastException at once if the host activity is not a PageFragmentCallbacks,
     * because onCreate uses it to find the page by key.
     */
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)

        if (activity !is PageFragmentCallbacks) {
            throw ClassCastException("Activity must implement PageFragmentCallbacks")
        }

        mCallbacks = activity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val args = arguments
        mKey = args!!.getString(ARG_KEY)
        mPage = mCallbacks!!.onGetPage(mKey) as CarModelPage
        // Takes the activity's model only when create did not set one, for example after the
        // system recreates the fragment. The as? casts leave it null if the activity is not a
        // ReviewFragment.Callbacks or returns another type.
        if (model == null) model = (activity as? ReviewFragment.Callbacks)?.onGetModel() as? KaskoWizardModel
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        val rootView = inflater
            .inflate(R.layout.fragment_carmodel, container, false)

        (rootView.findViewById<View>(android.R.id.title) as TextView).text = mPage!!.title

        return rootView
    }

    override fun onDetach() {
        super.onDetach()
        mCallbacks = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val layoutManager = LinearLayoutManagerWithSmoothScroller(requireActivity())
        requireView().findViewById<RecyclerView>(R.id.recyclerViewKaskoCarDetails).layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(R.id.recyclerViewKaskoCarDetails).isNestedScrollingEnabled = false
        adapter = DataInfoListAdapter(requireActivity(), listData)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewKaskoCarDetails).adapter=adapter
        // Fills the rows from the model and may start the price request before the price field's
        // watcher is attached.
        refreshData()

        requireView().findViewById<TextInputEditText>(R.id.textViewCarModelPrice).addTextChangedListener(object :
            TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            // Reformats the typed sum with spaces as thousands separators and moves the caret to
            // the end. For example, "1234567" is parsed as 1234567, shown as "1 234 567" and
            // stored in model.price.
            override fun afterTextChanged(s: Editable?) {

                // detached while reformatting so that setText does not re-enter this watcher
                requireView().findViewById<TextInputEditText>(R.id.textViewCarModelPrice).removeTextChangedListener(this)
                try {
                    val text=s.toString()
                    // Strips the spaces the last pass inserted, so grouped text such as "1 234 56"
                    // parses back as 123456.
                    val longval: Long = Regex(" ").replace(text, "").toLong()
                    //setting text after format to EditText
                    val symbols = DecimalFormatSymbols()
                    symbols.groupingSeparator = ' '
                    val formatter = DecimalFormat("###,###", symbols)
                    val newText =formatter.format(longval)

                    requireView().findViewById<TextInputEditText>(R.id.textViewCarModelPrice).setText(newText)
                    if(requireView().findViewById<TextInputEditText>(R.id.textViewCarModelPrice).text!=null){
                        requireView().findViewById<TextInputEditText>(R.id.textViewCarModelPrice).setSelection(requireView().findViewById<TextInputEditText>(R.id.textViewCarModelPrice).text!!.length)
                    }
                    model!!.price = longval.toInt()
                } catch (nfe: NumberFormatException) {
                    nfe.printStackTrace()
                    // Text that still fails to parse keeps the previous price, and a cleared field
                    // sets the price to 0.
                    if (s.isNullOrBlank()) model!!.price = 0
                }
                // Reattached so that later edits are formatted again.
                requireView().findViewById<TextInputEditText>(R.id.textViewCarModelPrice).addTextChangedListener(this)
            }
        })

        // Only rows of type 16 react. The row key picks the editor: a number picker for year, a
        // number dialog for price or mileage, or a CrudListFragment list for brand, model or city.
        adapter.setOnClickListener { position, view ->
            val item: DataInfoModel = listData.get(position)
            selectedPos=position
            if (item.type == 16) {

                if (item.key == "year") {
                    BaseActivity.showSingleNumberPicker(requireActivity(), item.title) { res ->
                        item.value=res as Int
                        item.txtValue=res.toString()
                        item.error = false
                        adapter.notifyDataSetChanged()
                        model!!.year = res
                        // The new year may complete the pair that showPrice needs to ask for an
                        // average price.
                        showPrice()
                    }
                } else if (item.key == "price" || item.key == "mileage") {
                    BaseActivity.showNumberInputDialog(requireActivity(), item.title, item.value.toString()) { res ->
                        item.value=(res as String).toInt()
                        item.txtValue=NumberFormat.getInstance().format(res.toInt()).toString()
                        item.error = false
                        model!!.price = res.toInt()
                        adapter.notifyDataSetChanged()
                    }
                } else if (item.key == "brand_id" || (item.key == "model_id") || (item.key == "city_id")) {
                    val args = Bundle()
                    // The list fragment loads its entries from the row's command, which is
                    // "kasko_get_brands" for the brand row.
                    args.putString("command", item.command)
                    args.putString("from", "garage")
                    val transaction = requireActivity()
                        .supportFragmentManager
                        .beginTransaction()
                    val dialog = CrudListFragment()
                    dialog.arguments = args
                    dialog.show(transaction, "filter_brand")
                    dialog.setOnItemPostCardListener { res, contentItemPosition ->
                        val lists: Lists = res as Lists
                        BaseActivity.showLog("SelectedValue", lists.toString())
                        // When the picked entry has a brand title, the value becomes "id,brandId"
                        // and the text becomes "Brand Model". For example, id 12 under brand 3
                        // gives "12,3". Otherwise the entry's own id and title are used.
                        if (lists.brand.title.length > 0) {
                            item.value=lists.identifier.toString() + "," + lists.brand.identifier
                            item.txtValue=lists.brand.title + " " + lists.title
                        } else {
                            item.value=lists.identifier
                            item.txtValue=lists.title
                        }
                        item.error = false
                        adapter.notifyDataSetChanged()
                        model!!.model_id = lists.identifier
                        model!!.model_title = lists.title
                        showPrice()
                    }
                }
            }
        }
    }


    /**
     * Rebuilds the rows from the model's current values and rechecks the price block. Any
     * exception along the way is caught and ignored.
     */
    fun refreshData() {
        try {
            // Clears and refills the same list instance the adapter holds, so notifyDataSetChanged
            // sees the new rows.
            listData.clear()
            listData.addAll(dataInfoAddCar)
            adapter.notifyDataSetChanged()
            showPrice()
        } catch (e: Exception) {
        }
    }

    override fun validate() {

    }

    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        // Runs each time the page becomes the visible one, so the rows show the model's latest
        // values.
        if (menuVisible) refreshData()
    }

    override fun onShow() {

    }

    /**
     * Builds two rows, brand and year, both of type 16. With model_id 0 the brand row shows a
     * prompt and has a null value. The year row always shows the year as text, even when it is 0.
     */
    val dataInfoAddCar: ArrayList<DataInfoModel>
        get() {
            val list = ArrayList<DataInfoModel>()

            var title = ""

            var value=model!!.model_id;
            var valueTitle=model!!.model_title;
            var year=model!!.year;

            if (value==0) {
                    valueTitle = AvtoVseApplication.cx.getResources().getString(R.string.a_vyberite_marku_i_modeli_avto)
            }

            list.add(
                DataInfoModel(
                    "kasko_get_brands",
                    getString(R.string.marka),
                    valueTitle,
                    "brand_id",
                    if (value!=0) value else null,
                    true,
                    16,
                    false,
                    title,
                    false
                )
            )


            list.add(
                DataInfoModel(
                    null,
                    getString(R.string.year),
                    year.toString(),
                    "year",
                    year,
                    true,
                    16,
                    false,
                    title,
                    false
                )
            )


            return list
        }

    fun showPrice() {
        // Both values must be positive. For example, year 2015 with model_id 0 hides the price
        // block and sends no request.
        val isDataExists: Boolean = model!!.year>0 && model!!.model_id>0
        if (isDataExists) {
            updateRecommededPrice()
        } else {
            requireView().findViewById<LinearLayout>(R.id.linearLayoutCarModelPrice).visibility = View.GONE
        }
    }

    /**
     * Sends a command object holding modelId and year under "params". The params are filled after
     * jsonParam is nested, and they still appear because the command holds the same JSONObject
     * instance.
     */
    fun updateRecommededPrice(){

        val jsonCommand = JSONObject()
        val jsonParam = JSONObject()

        try {
            jsonCommand.put("command", "kasko_get_average_price")
            jsonCommand.put("params", jsonParam)
            jsonParam.put("modelId", model!!.model_id)
            jsonParam.put("year", model!!.year)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        val jsonBody: String = jsonCommand.toString()

        BaseActivity.showLog("DataRequestLenta", jsonBody)

        // The request runs on a new thread and the result is handled on the main thread. Errors
        // are dropped.
        AvtoVseApplication.getApi()
            .getCarAvgPrice(jsonBody)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { kaskoRecommededPrice ->

                    if (kaskoRecommededPrice.averagePrice > 0) {
                        // With a positive average, the average is shown and its text disabled, and
                        // the recommended price goes into the price field. That setText goes
                        // through the watcher, which formats it and sets model.price.
                        requireView().findViewById<LinearLayout>(R.id.linearLayoutAveragePrice).visibility = View.VISIBLE
                        requireView().findViewById<TextView>(R.id.textViewCarModelRecommendedPrice).text=kaskoRecommededPrice.averagePriceStr
                        requireView().findViewById<TextView>(R.id.textViewCarModelRecommendedPrice).isEnabled=false
                        requireView().findViewById<TextInputEditText>(R.id.textViewCarModelPrice).setText(kaskoRecommededPrice.recommendedPrice.toString())

                    } else {
                        // Without an average, the average block is hidden and fixed values are
                        // written. The price field's text again reaches model.price through the
                        // watcher.
                        requireView().findViewById<LinearLayout>(R.id.linearLayoutAveragePrice).visibility = View.GONE
                        requireView().findViewById<TextView>(R.id.textViewCarModelRecommendedPrice).isEnabled=true

                        requireView().findViewById<TextView>(R.id.textViewCarModelRecommendedPrice).text=""
                        requireView().findViewById<TextInputEditText>(R.id.textViewCarModelPrice).setText("1000000")
                        requireView().findViewById<TextView>(R.id.textViewCarModelRecommendedPrice).text="1200000"
                    }

                    // Stored even when it is 0, and CarModelPage reads 0 as no upper limit.
                    model!!.recommendedPrice = kaskoRecommededPrice.averagePrice
                    requireView().findViewById<LinearLayout>(R.id.linearLayoutCarModelPrice).visibility = View.VISIBLE

                },
                { throwable -> })


    }

    companion object {
        private const val ARG_KEY = "car_model"
        /**
         * Only the key goes into the Bundle. The model is set directly on the instance, which is
         * why onCreate has a fallback.
         */
        fun create(key: String, model: KaskoWizardModel): CarModelFragment {
            val args = Bundle()
            args.putString(ARG_KEY, key)
            val fragment = CarModelFragment()
            fragment.arguments = args
            fragment.model=model;
            return fragment
        }
    }
}
