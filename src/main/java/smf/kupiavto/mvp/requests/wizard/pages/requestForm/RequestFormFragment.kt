/*
 * Hosts one wizard page that fetches a form definition from the server, shows its elements in a
 * RecyclerView and lets the user fill each element through a dialog or picker chosen by its type.
 * onShow seeds sendGetRequestFormApi from the request in the shared CreateRequestModel, then
 * getRequestForm posts a getRequestForm command and passes the parsed RequestFormModel to
 * getDynamicForm, which refills formDataList while keeping answers already stored in
 * model.sendRequestApi. initOnClick routes each row tap by element type: most editors write into
 * both the FormElement and sendRequestApi, while a city or category choice is appended to the
 * query pairs and the form is fetched again. Image rows record the tapped row in currentPos and
 * launch a picker, and onActivityResult uploads each chosen file through uploadImage before
 * storing the returned codes on that row. getDynamicForm and the click handlers use the lateinit
 * adapter, so a form response has to arrive after onViewCreated has built it.
 */
package smf.kupiavto.mvp.requests.wizard.pages.requestForm

import android.annotation.SuppressLint
import android.app.Activity
import android.app.DatePickerDialog
import android.app.Dialog
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.NumberPicker
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.fxn.pix.Pix
import com.google.android.gms.location.places.ui.PlacePicker
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.internal.LinkedTreeMap
import com.tech.freak.wizardpager.ui.PageFragmentCallbacks
import com.tech.freak.wizardpager.ui.ReviewFragment

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.Locale

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.adapter.BottomSheetAdapter
import smf.kupiavto.fragment.CrudListFragment
import smf.kupiavto.fragment.SingleCrudListFragment
import smf.kupiavto.helpers.LinearLayoutManagerWithSmoothScroller
import smf.kupiavto.interfaces.MyCallback
import smf.kupiavto.interfaces.MyCallbackWithPos
import smf.kupiavto.model.DataInfoModel
import smf.kupiavto.model.FormElement
import smf.kupiavto.model.Lists
import smf.kupiavto.model.Option
import smf.kupiavto.model.RequestFormModel
import smf.kupiavto.model.DYNAMIC_CHECK_BOX
import smf.kupiavto.model.DYNAMIC_DATE
import smf.kupiavto.model.DYNAMIC_DATE_TIME
import smf.kupiavto.model.DYNAMIC_IMAGE
import smf.kupiavto.model.DYNAMIC_IMAGES
import smf.kupiavto.model.DYNAMIC_LOCATION
import smf.kupiavto.model.DYNAMIC_MULTI_SELECT
import smf.kupiavto.model.DYNAMIC_SELECT
import smf.kupiavto.model.DYNAMIC_TEXT
import smf.kupiavto.model.DYNAMIC_TEXT_VIEW
import smf.kupiavto.model.DYNAMIC_TIME
import smf.kupiavto.model.SendServer
import smf.kupiavto.model.Value
import smf.kupiavto.mvp.kasko_insurance.KaskoPageInterface
import smf.kupiavto.mvp.requests.wizard.CreateRequestModel
import smf.kupiavto.mvp.requests.wizard.adapter.CreateRequestFormAdapter

class RequestFormFragment : Fragment(), KaskoPageInterface {

    /**
     * Wizard page resolved in onCreate from the host's PageFragmentCallbacks using mKey; only its
     * title is read here.
     */
    private var mPage: RequestFormPage? = null
    /**
     * Page key read from the arguments bundle under ARG_KEY, as stored by create.
     */
    private var mKey: String? = null
    /**
     * Set in onAttach and cleared in onDetach; onCreate dereferences it with !!, so attach has to
     * come first.
     */
    private var mCallbacks: PageFragmentCallbacks? = null
    private val REQUEST_GARAGE = 121
    /**
     * Request code used when starting the place picker from a location row.
     */
    private val PLACE_PICKER_REQUEST = 1
    /**
     * Request codes that onActivityResult matches to tell single-image results from multi-image
     * results.
     */
    private val REQUEST_SINGLE_IMAGE_PICKER = 101
    private val REQUEST_MULTI_IMAGE_PICKER = 202
    var path: java.util.ArrayList<Uri> = java.util.ArrayList()
    /**
     * Collects every image uploaded for multi-image rows across all picker sessions; each upload
     * rebuilds the row's code list from this whole list, so earlier uploads stay in the value. A
     * single list serves every multi-image row.
     */
    var uploadedImageCodeMulti: java.util.ArrayList<Value> = java.util.ArrayList()
    /**
     * Backing list of the adapter; the adapter is built over this same instance, so getDynamicForm
     * clears and refills it in place rather than assigning a new list.
     */
    private var formDataList: java.util.ArrayList<FormElement> = java.util.ArrayList()
    /**
     * Key/value pairs sent as params on every getRequestForm call; onShow seeds it and city or
     * category choices append to it. An append does not remove an earlier pair with the same key,
     * so the later pair is put into params after the earlier one and overwrites it.
     */
    private var sendGetRequestFormApi: java.util.ArrayList<SendServer> = java.util.ArrayList()
    private lateinit var adapter: CreateRequestFormAdapter
    /**
     * Row index of the image element whose picker is open; onActivityResult writes the uploads
     * into this row.
     */
    private var currentPos: Int = 0
    /**
     * Shared by all the date pickers: it starts at the current time and keeps the last date set,
     * so a picker opened again starts on the date chosen before.
     */
    private val calendar: Calendar = Calendar.getInstance()
    private var selectedPos: Int = 0
    /**
     * Shared wizard state. create sets it directly; otherwise onCreate asks the activity for it.
     * Its sendRequestApi map collects the answers for the request.
     */
    private var model: CreateRequestModel? = null

    /**
     * Replaces the shown rows with a freshly fetched form and restores answers. For each new
     * element whose key already has an entry in model.sendRequestApi, the stored answer replaces
     * the server's value, and the display text is taken from the previously shown row with that
     * key, or is the answer itself if no such row existed.
     */
    @SuppressLint("LogNotTimber")
    private fun getDynamicForm(requestForm: RequestFormModel) {
        // Snapshot of the old rows, taken before clearing, because their display text is still
        // needed after formDataList is refilled.
        val shown = ArrayList(formDataList)
        formDataList.clear()
        formDataList.addAll(requestForm.formElements)

        // Carry over the values already entered for keys the new form still contains
        for (i in formDataList.indices) {
            val key = formDataList[i].key
            // Defaults for elements with no stored answer: both the value and the display text
            // become the value the server sent.
            var value: Any? = formDataList[i].value
            var txtValue: Any? = formDataList[i].value
            val fromType = formDataList[i].type

            if (model!!.sendRequestApi.containsKey(key)) {
                // A multipleselect answer that is not yet a JSONArray is read as a list of maps
                // carrying title and identifier. Example: [{title=A, identifier=3}, {title=B,
                // identifier=7}] gives value [3, 7] and text "A,B".
                if (fromType!! == "multipleselect" && model!!.sendRequestApi[key] !is JSONArray) {
                    val selected = model!!.sendRequestApi[key]
                    val identifiers = java.util.ArrayList<Long>()
                    // value is bound to the list now; the loop below fills the same list in place.
                    value = identifiers

                    var separator = ""
                    var titles = ""
                    for (m in selected as ArrayList<LinkedTreeMap<String, Any>>) {
                        titles += separator + m["title"]
                        identifiers.add(m["identifier"] as Long)
                        separator = ","
                        // Reassigned on each pass, so it ends holding the full joined text; with
                        // an empty list the text stays the server's value.
                        txtValue = titles
                    }

                } else {
                    value = model!!.sendRequestApi[key]
                    // the text the row showed for the entered value (an option's title, a date as shown)
                    txtValue = shown.firstOrNull { it.key == key }?.txtValue ?: value
                }
            }
            formDataList[i].txtValue = txtValue
            formDataList[i].value = value
            Log.i("ViewData", formDataList[i].toString())
        }


        // One notification covers every row, because the adapter reads formDataList directly.
        adapter.notifyDataSetChanged()

    }

/**
 * Installs the single row-click handler. pos is the tapped row and o an extra payload from the
 * adapter, used only by check boxes. Each branch opens an editor for the element's type and, when
 * the user confirms, writes the result into the row and, for most types, into model.sendRequestApi
 * under the element key.
 */
fun initOnClick() {
    adapter.setOnClickListener { pos, o ->
        val fe = formDataList[pos]
        val type = fe.type

        if (type == DYNAMIC_SELECT) {
            // A select whose key is city_id and whose command is not empty opens the full list
            // dialog. The choice shapes the form, so it is added to the query pairs and the form
            // is loaded again.
            if (fe.command != "" && fe.key == "city_id") {
                val bundle = Bundle()
                bundle.putString("command", fe.command)
                bundle.putString("from", "garage")
                val fm = requireActivity().supportFragmentManager
                val dialog = CrudListFragment()
                dialog.arguments = bundle
                dialog.show(fm.beginTransaction(), "frag_crud_list")
                dialog.setOnItemPostCardListener(object : CrudListFragment.OnItemPostCard {
                    override fun onClick(lists: Any?, position: Int) {

                        BaseActivity.showLog("SelectedValue", (lists as Lists).toString())
                        fe.value = lists.identifier
                        fe.txtValue = lists.title
                        sendGetRequestFormApi.add(SendServer(fe.key!!, lists.identifier))
                        adapter.notifyDataSetChanged()
                        // The list stays hidden behind the progress bar until the new form
                        // arrives; the callback below and the error path in getRequestForm both
                        // restore the two views.
                        view!!.findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
                        view!!.findViewById<RecyclerView>(R.id.recyclerViewCarDetails).visibility = View.GONE

                        // postCode is empty here, so this reload sends no code param.
                        getRequestForm(requireContext(), model!!.type, sendGetRequestFormApi, "", object : MyCallback {
                            override fun process(obj: Any) {
                                view!!.findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                                view!!.findViewById<RecyclerView>(R.id.recyclerViewCarDetails).visibility = View.VISIBLE
                                val responseServer = obj as RequestFormModel
                                // A response with any status other than 200 leaves the rows
                                // unchanged; only the views are restored.
                                if (responseServer.status == 200) {
                                    getDynamicForm(responseServer)
                                }
                            }
                        })
                    }
                })

            } else if (fe.command == "category") {
                // Category selects take the list command and answer key from the request type:
                // parts uses crudListPartsCategory with partsCategory_id, and services uses
                // getServiceCategories with serviceCategory_id plus the activity's serviceType
                // extra. For any other type, command stays null and key stays empty.
                var command: String? = null
                var key = ""
                var serviceType = ""

                if (model!!.type == "parts") {
                    try {
                        command = "crudListPartsCategory"
                        key = "partsCategory_id"
                    } catch (e: Exception) {
                    }
                } else if (model!!.type == "services") {
                    key = "serviceCategory_id"

                    try {
                        val intent = requireActivity().intent
                        // A missing extra becomes an empty service type.
                        serviceType = intent.getStringExtra("serviceType") ?: ""
                    } catch (e: Exception) {
                    }
                    command = "getServiceCategories"
                }

                val bundle = Bundle()
                bundle.putString("command", command)
                if (model!!.type == "services")
                    bundle.putString("serviceType", serviceType)
                val fm = requireActivity().supportFragmentManager
                val dialog = SingleCrudListFragment()
                dialog.arguments = bundle
                dialog.show(fm.beginTransaction(), "frag_single_crud_list")
                dialog.setOnItemPostCardListener(object : SingleCrudListFragment.OnItemPostCard {
                    override fun onClick(lists: Any?, postion: Int) {
                        val list = lists as Lists
                        BaseActivity.showLog("SelectedValue", list.toString())
                        // The row's key is replaced by the category key chosen above, so the
                        // stored answer and the reload pair use the same key.
                        fe.key = key
                        fe.value = list.identifier
                        fe.txtValue = list.title
                        sendGetRequestFormApi.add(SendServer(key, list.identifier))
                        adapter.notifyDataSetChanged()
                        view!!.findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
                        view!!.findViewById<RecyclerView>(R.id.recyclerViewCarDetails).visibility = View.GONE

                        getRequestForm(requireContext(), model!!.type, sendGetRequestFormApi, "", object : MyCallback {
                            override fun process(obj: Any) {
                                view!!.findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                                view!!.findViewById<RecyclerView>(R.id.recyclerViewCarDetails).visibility = View.VISIBLE
                                val responseServer = obj as RequestFormModel
                                if (responseServer.status == 200) {
                                    getDynamicForm(responseServer)
                                }
                            }
                        })
                    }
                })

            } else {

                // Plain selects list the element's own options in a single-choice bottom sheet and
                // pass along the current display text. Unlike the city and category branches, the
                // choice goes into sendRequestApi and the form is not reloaded.
                showOption(requireContext(), requireActivity().layoutInflater, false, fe.title, fe.options!!, fe.txtValue.toString(), object : MyCallbackWithPos {
                    override fun process(obj: Any, optionPos: Int) {
                        val option: Lists = obj as Lists
                        formDataList[pos].txtValue = option.title
                        formDataList[pos].value = option.identifier
                        model!!.sendRequestApi[fe.key!!] = formDataList[pos].value as Int
                        adapter.notifyDataSetChanged()
                    }
                })
            }
        } else if (type == DYNAMIC_TEXT) {
            // Text elements pick their editor by datatype: integer opens a 1 to 20 number picker,
            // string a text dialog whose input is upper-cased, and double a volume picker whose
            // text result is parsed. Any other datatype does nothing on tap.
            when (fe.datatype) {
                "integer" -> {
                    showQuantityPicker(requireActivity(), fe.title, object : MyCallback {
                        override fun process(obj: Any) {
                            val num = obj as Int
                            fe.value = num
                            fe.txtValue = num
                            fe.isError = false
                            model!!.sendRequestApi[fe.key!!] = fe.value!!
                            adapter.notifyDataSetChanged()
                        }
                    })

                }
                "string" -> {
                    BaseActivity.showTextInputDialog(requireActivity(), fe.title, fe.value.toString(), object : MyCallback {
                        override fun process(obj: Any) {
                            val value = obj as String
                            // Upper-casing follows the device locale's case rules, and the value
                            // and the display text get the same converted string.
                            fe.value = value.toUpperCase(Locale.getDefault())
                            fe.txtValue = value.toUpperCase(Locale.getDefault())
                            fe.isError = false
                            model!!.sendRequestApi[fe.key!!] = fe.value!!
                            adapter.notifyDataSetChanged()
                        }
                    })
                }
                "double" -> {
                    BaseActivity.volumeSinglePicker(requireActivity(), fe.title, fe.value, object : MyCallback {
                        override fun process(obj: Any) {
                            // The picker returns text: it is kept as the display text, while the
                            // parsed Double becomes the answer, so "1.6" gives value 1.6 and text
                            // "1.6".
                            val dblVal = obj as String
                            if (dblVal == "0.0") dblVal == ""
                            fe.value = dblVal.toDouble()
                            fe.txtValue = dblVal
                            fe.isError = false
                            model!!.sendRequestApi[fe.key!!] = fe.value!!
                            adapter.notifyDataSetChanged()
                        }
                    })
                }
            }
        } else if (type == DYNAMIC_TEXT_VIEW) {
            // Text-view elements store the dialog input unchanged, without the upper-casing that
            // string text elements get.
            BaseActivity.showTextInputDialog(requireActivity(), fe.title, fe.value.toString(), object : MyCallback {
                override fun process(obj: Any) {
                    val value = obj as String
                    fe.value = value
                    fe.txtValue = value
                    fe.isError = false
                    model!!.sendRequestApi[fe.key!!] = fe.value!!
                    adapter.notifyDataSetChanged()
                }
            })
        } else if (type == DYNAMIC_IMAGE) {
            // The row has to be saved before the picker opens, because the result comes back later
            // through onActivityResult, which has no other record of which row started it.
            currentPos = pos
            BaseActivity.showOneImagePickerWithCode(requireActivity(), REQUEST_SINGLE_IMAGE_PICKER)
        } else if (type == DYNAMIC_IMAGES) {
            currentPos = pos
            BaseActivity.showImagePickerWithCode(requireActivity(), REQUEST_MULTI_IMAGE_PICKER)
        } else if (type == DYNAMIC_LOCATION) {
            // If the place picker cannot be built or started, the exception is logged and a toast
            // is shown instead.
            val builder = PlacePicker.IntentBuilder()
            try {
                startActivityForResult(builder.build(requireActivity()), PLACE_PICKER_REQUEST)
            } catch (e: Exception) {
                Log.e("ErrorPlacePicker", e.toString())
                BaseActivity.showToast(requireActivity(), AvtoVseApplication.cx!!.resources.getString(R.string.a_google_place_ne_dostupno))
            }
        } else if (type == DYNAMIC_DATE) {
            // Dates are stored as dd.MM.yyyy in the US locale and shown as dd MMM yyyy in the
            // device locale. DatePickerDialog months are zero-based, so a pick with month 2 and
            // day 5 gives a stored value that starts with 05.03.
            val date = DatePickerDialog.OnDateSetListener { view, year, month, day ->
                calendar.set(Calendar.YEAR, year)
                calendar.set(Calendar.MONTH, month)
                calendar.set(Calendar.DAY_OF_MONTH, day)
                val myFormat = "dd.MM.yyyy"
                val sdf = SimpleDateFormat(myFormat, Locale.US)
                val sdf2 = SimpleDateFormat("dd MMM yyyy", Locale.getDefault())
                fe.value = sdf.format(calendar.time)
                fe.txtValue = sdf2.format(calendar.time)
                fe.isError = false
                model!!.sendRequestApi[fe.key!!] = fe.value!!
                adapter.notifyDataSetChanged()
            }

            val dialog = DatePickerDialog(requireActivity(), date, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH))
            // A minimum date of the current moment stops earlier days from being picked.
            dialog.datePicker.minDate = Date().time
            dialog.show()
        } else if (type == DYNAMIC_DATE_TIME) {
            // Date-time elements use the same date picker and the same two formats as plain dates.
            val date = DatePickerDialog.OnDateSetListener { view, year, month, day ->
                calendar.set(Calendar.YEAR, year)
                calendar.set(Calendar.MONTH, month)
                calendar.set(Calendar.DAY_OF_MONTH, day)
                val myFormat = "dd.MM.yyyy"
                val sdf = SimpleDateFormat(myFormat, Locale.US)
                val sdf2 = SimpleDateFormat("dd MMM yyyy", Locale.getDefault())
                fe.value = sdf.format(calendar.time)
                fe.txtValue = sdf2.format(calendar.time)
                fe.isError = false
                model!!.sendRequestApi[fe.key!!] = fe.value!!
                adapter.notifyDataSetChanged()
            }

            val dialog = DatePickerDialog(requireActivity(), date, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH))
            dialog.datePicker.minDate = Date().time
            dialog.show()
        } else if (type == DYNAMIC_TIME) {
            // Time elements also open the date picker and store the date in the same formats.
            val date = DatePickerDialog.OnDateSetListener { view, year, month, day ->
                calendar.set(Calendar.YEAR, year)
                calendar.set(Calendar.MONTH, month)
                calendar.set(Calendar.DAY_OF_MONTH, day)
                val myFormat = "dd.MM.yyyy"
                val sdf = SimpleDateFormat(myFormat, Locale.US)
                val sdf2 = SimpleDateFormat("dd MMM yyyy", Locale.getDefault())
                fe.value = sdf.format(calendar.time)
                fe.txtValue = sdf2.format(calendar.time)
                fe.isError = false
                model!!.sendRequestApi[fe.key!!] = fe.value!!
                adapter.notifyDataSetChanged()
            }

            val dialog = DatePickerDialog(requireActivity(), date, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH))
            dialog.datePicker.minDate = Date().time
            dialog.show()
        } else if (type == DYNAMIC_MULTI_SELECT) {
            // Multi-select passes true, so the sheet keeps collecting choices until its ready
            // button is pressed; the callback then gets a map from option identifier to title
            // instead of a single option.
            showOption(requireContext(), layoutInflater, true, fe.title, fe.options!!, fe.txtValue.toString(), object : MyCallbackWithPos {
                override fun process(obj: Any, optionPos: Int) {

                    // Both outputs follow the map's iteration order: {3=A, 7=B} gives text "A,B"
                    // and the array [3,7], and an empty map gives empty text and an empty array.
                    val l = obj as HashMap<Int, String>

                    var strVal = ""
                    val jsonArray = JSONArray()
                    l.forEach {
                        strVal = if (strVal == "") it.value
                        else "$strVal,${it.value}"

                        jsonArray.put(it.key)
                    }
                    model!!.sendRequestApi[fe.key!!] = jsonArray
                    formDataList[pos].value = jsonArray
                    formDataList[pos].txtValue = strVal
                    formDataList[pos].isError = false
                    adapter.notifyDataSetChanged()
                }
            })
        } else if (type == DYNAMIC_CHECK_BOX) {
            // For check boxes the adapter passes the new checked state in o; the Boolean becomes
            // the answer and the display text is cleared. No notifyDataSetChanged follows in this
            // branch.
            val selectetValue = o as Boolean
            BaseActivity.showLog("CheckBox ", "${fe.key} $selectetValue")
            model!!.sendRequestApi[fe.key!!] = selectetValue
            formDataList[pos].value = selectetValue
            formDataList[pos].txtValue = ""
            formDataList[pos].isError = false
        }
    }
}

/**
 * Returns a new empty list on every call.
 */
fun getDataInfoAddCar(): ArrayList<DataInfoModel> {
    return java.util.ArrayList()
}

/**
 * Wraps a file in a content URI through FileProvider under the given authority; getUriForFile
 * throws IllegalArgumentException for a file outside the provider's configured paths.
 */
fun getImageContentUri(context: Context, imageFile: File): Uri? {
    val photoURI: Uri

    photoURI = FileProvider.getUriForFile(context,
            "smf.kupiavto.fileprovider",
            imageFile)
    return photoURI
}

/**
 * Builds {command: getRequestForm, params: {...}} and posts it as a string. params gets type, code
 * when postCode is not empty, car_code when the request's car code is not empty, and every pair of
 * sendRequestApi in list order, so a later pair overwrites an earlier one with the same key. The
 * response reaches myCallback on the main thread.
 */
fun getRequestForm(context: Context, type: String, sendRequestApi: java.util.ArrayList<SendServer>, postCode: String, myCallback: MyCallback?) {
    val obj = JSONObject()
    val params = JSONObject()
    try {
        obj.put("command", "getRequestForm")
        obj.put("params", params)
        params.put("type", type)

        if (postCode != "") params.put("code", postCode)

        // Needs model.request.car to be non-null, since each step uses !!; only JSONException is
        // caught around this block.
        val carCode = model!!.request!!.car!!.code
        if (!carCode.isNullOrEmpty()) params.put("car_code", carCode)

        for (valueItem in sendRequestApi) {
            params.put(valueItem.key, valueItem.value)
        }
    } catch (e: JSONException) {
        e.printStackTrace()
    }

    val dataStr = obj.toString()
    BaseActivity.showLog("DataStr", dataStr)
    // Runs on a new thread and is observed on the main thread, so both the callback and the error
    // handler may touch views.
    AvtoVseApplication.api!!.getRequestForm(dataStr)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ model -> myCallback?.process(model) }) { t ->
                view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
                view?.findViewById<RecyclerView>(R.id.recyclerViewCarDetails)?.visibility = View.VISIBLE
                // The context is cast to Activity to show the error dialog; an error without a
                // message shows no dialog.
                t?.message?.let { BaseActivity.showErrorDialog(context as Activity, it) }
            }
}

/**
 * Handles the image pickers' results; other request codes fall through the when with no effect.
 * Each returned path becomes a file URI and is uploaded on its own, and each upload's callback
 * updates the row at currentPos when it finishes.
 */
override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)

    when (requestCode) {
        REQUEST_SINGLE_IMAGE_PICKER -> if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                val imagePaths = data.getStringArrayListExtra(Pix.IMAGE_RESULTS)
                // A missing result list becomes an empty one, so nothing is uploaded.
                val imageUris = imagePaths?.map { path -> Uri.fromFile(File(path)) }?.toMutableList() ?: mutableListOf()

                // One array is shared by every upload callback from this pick, so each finished
                // upload appends its code to it.
                val jsonArray = JSONArray()
                imageUris.forEach {
                    val contentResolver = requireActivity().contentResolver
                    uploadImage(it, contentResolver, object : MyCallback {
                        @SuppressLint("LogNotTimber")
                        override fun process(obj: Any) {
                            val imageCode = obj as Value
                            BaseActivity.showLog("imageCode", imageCode.normal)
                            // For a single-image row, uploadedImage holds only the latest finished
                            // upload, while value holds the codes of every upload from this pick
                            // in the order they finished.
                            val uploadedImages = java.util.ArrayList<Value>()
                            uploadedImages.add(imageCode)
                            formDataList[currentPos].uploadedImage = uploadedImages

                            adapter.notifyDataSetChanged()

                            jsonArray.put(imageCode.code)
                            formDataList[currentPos].value = jsonArray
                            formDataList[currentPos].isError = false
                            model!!.photos == jsonArray
                        }
                    })
                }
            }
        } else {
            Log.e("ImageOnActivityResult", "error")
        }

        // Multi-image uploads are added to uploadedImageCodeMulti, which persists across picks, so
        // the row's value is rebuilt from every upload so far: two earlier codes plus one new code
        // give an array of three.
        REQUEST_MULTI_IMAGE_PICKER -> if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                val imagePaths = data.getStringArrayListExtra(Pix.IMAGE_RESULTS)
                val imageUris = imagePaths?.map { path -> Uri.fromFile(File(path)) }?.toMutableList() ?: mutableListOf()

                val jsonArray = JSONArray()
                imageUris.forEach {
                    val contentResolver = requireActivity().contentResolver
                    uploadImage(it, contentResolver, object : MyCallback {
                        @SuppressLint("LogNotTimber")
                        override fun process(obj: Any) {
                            val imageCode = obj as Value
                            BaseActivity.showLog("imageCode", imageCode.normal)
                            uploadedImageCodeMulti.add(imageCode)
                            formDataList[currentPos].uploadedImage = uploadedImageCodeMulti

                            val codes = JSONArray()
                            for (imageCode in uploadedImageCodeMulti) {
                                codes.put(imageCode.code)
                            }
                            formDataList[currentPos].value = codes
                            model!!.photos == jsonArray

                            adapter.notifyDataSetChanged()
                        }
                    })
                }
            }
        } else {
            Log.e("ImageOnActivityResult", "error")
        }
    }
}


/**
 * Activity-based attach callback: a host that does not implement PageFragmentCallbacks gets a
 * ClassCastException.
 */
override fun onAttach(activity: Activity) {
    super.onAttach(activity)
    if (activity !is PageFragmentCallbacks) {
        throw ClassCastException("Activity must implement PageFragmentCallbacks")
    }
    mCallbacks = activity
}

/**
 * Needs arguments holding ARG_KEY and an mCallbacks already set by onAttach. A model passed to
 * create is kept; only when none was set is it asked from an activity implementing
 * ReviewFragment.Callbacks, and a result that is not a CreateRequestModel leaves it null.
 */
override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    val args = arguments
    mKey = args!!.getString(ARG_KEY)
    mPage = mCallbacks!!.onGetPage(mKey) as RequestFormPage
    if (model == null) model = (activity as? ReviewFragment.Callbacks)?.onGetModel() as? CreateRequestModel
}

/**
 * Inflates the page layout and puts the wizard page title into the android.R.id.title view; the
 * list itself is wired in onViewCreated.
 */
override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                          savedInstanceState: Bundle?): View {
    val rootView = inflater.inflate(R.layout.fragment_post_info, container, false)

    (rootView.findViewById<View>(android.R.id.title) as TextView).text = mPage!!.title

    return rootView

}

/**
 * Drops the host reference so the fragment does not hold it after detaching.
 */
override fun onDetach() {
    super.onDetach()
    mCallbacks = null
}

/**
 * Runs on attach and on every visibility-hint change. It seeds the query pairs from the request,
 * then loads the form with the request code. Each seed is added only while its key is absent, so
 * repeated calls add nothing new, and a city or category the user has already picked is not joined
 * by a second pair.
 */
override fun onShow() {
    model?.let {
        if (it.request != null) {
            if (it.type == "parts" && sendGetRequestFormApi.none { s -> s.key == "partsCategory_id" }) {
                // With no parts category on the request, 0 is sent as its identifier; the services
                // branch below does the same.
                sendGetRequestFormApi.add(SendServer("partsCategory_id", if (it.request!!.partsCategory != null) it.request!!.partsCategory!!.identifier else 0))
            } else if (it.type == "services" && sendGetRequestFormApi.none { s -> s.key == "serviceCategory_id" })
                sendGetRequestFormApi.add(SendServer("serviceCategory_id", if (it.request!!.servicesCategory != null) it.request!!.servicesCategory!!.identifier else 0))

            if (it.request!!.city != null && sendGetRequestFormApi.none { s -> s.key == "city_id" })
                sendGetRequestFormApi.add(SendServer("city_id", it.request!!.city!!.identifier))

            // Once a car is present, its model has to be non-null, because the identifier is read
            // with !!.
            if (it.request!!.car != null && sendGetRequestFormApi.none { s -> s.key == "model_id" }) {
                val id = it.request!!.car!!.model!!.identifier
                sendGetRequestFormApi.add(SendServer("model_id", it.request!!.car!!.model!!.identifier))
            }
        }
    }

    // Without a context nothing is fetched; with one, model and model.request have to be non-null,
    // since both are read with !!.
    if (context != null) {
        getRequestForm(requireContext(), model!!.type, sendGetRequestFormApi, model!!.request!!.code, object : MyCallback {
            override fun process(obj: Any) {
                val responseServer = obj as RequestFormModel
                if (responseServer.status == 200) {
                    getDynamicForm(responseServer)
                }
            }
        })
    }
}

/**
 * Builds the adapter over formDataList and then installs the click handler; initOnClick has to
 * follow, because it registers on this adapter.
 */
override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    val mLayoutManager = LinearLayoutManagerWithSmoothScroller(requireActivity())
    view.findViewById<RecyclerView>(R.id.recyclerViewCarDetails).layoutManager = mLayoutManager
    view.findViewById<RecyclerView>(R.id.recyclerViewCarDetails).isNestedScrollingEnabled = false
    adapter = CreateRequestFormAdapter(requireContext(), formDataList)
    view.findViewById<RecyclerView>(R.id.recyclerViewCarDetails).adapter = adapter
    initOnClick()
}

/**
 * Every visibility change, shown or hidden, calls onShow and so starts a new form request.
 */
override fun setUserVisibleHint(isVisibleToUser: Boolean) {
    super.setUserVisibleHint(isVisibleToUser)
    onShow()
}

/**
 * Shows the options in a bottom sheet after turning each one into Lists of identifier and title.
 * In single mode a tap returns the tapped Lists with its position and closes the sheet; in multi
 * mode taps update a map from identifier to title, and only the ready button returns it, with
 * position 0.
 */
@SuppressLint("LogNotTimber")
fun showOption(context: Context, layoutInflater: LayoutInflater, multiSelect: Boolean, title: String?, options: List<Option>, selectedText: String?, myCallback: MyCallbackWithPos?) {

    val dialog = BottomSheetDialog(context)
    val buttomSheetView = layoutInflater.inflate(R.layout.bottom_sheet_list_layout, null)
    dialog.setContentView(buttomSheetView)

    val textViewReady = buttomSheetView.findViewById<TextView>(R.id.textViewReadyDynamic)
    if (multiSelect) textViewReady.visibility = View.VISIBLE
    else textViewReady.visibility = View.GONE

    buttomSheetView.findViewById<TextView>(R.id.textView).text = title

    val recyclerViewListCompany = buttomSheetView.findViewById<RecyclerView>(R.id.recyclerView1)
    recyclerViewListCompany.layoutManager = LinearLayoutManager(context)
    val resposeList = java.util.ArrayList<Lists>()
    for (i in options) {
        val list = Lists(i.identifier, i.title)
        resposeList.add(list)
    }
    val adapter = BottomSheetAdapter(context, resposeList, selectedText)
    BaseActivity.showLog("OptionsSize", "${resposeList.size}")
    val dividerItemDecoration = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
    val drawableDivider = ContextCompat.getDrawable(context, R.drawable.divider)
    dividerItemDecoration.setDrawable(drawableDivider!!)
    recyclerViewListCompany.addItemDecoration(dividerItemDecoration)
    recyclerViewListCompany.adapter = adapter

    dialog.show()

    // Preselection: each comma-separated part of selectedText that equals an option title adds
    // that option. For example, "A,B" with options A(3) and C(5) starts the map as {3=A}. A null
    // selectedText starts it empty.
    var hashMap = hashMapOf<Int?, String?>()

    var list = selectedText?.split(",")

    list?.forEach { selectedDynamic ->
        resposeList.forEach {
            if (it.title == selectedDynamic) hashMap[it.identifier] = it.title
        }
    }
    adapter.setOnClickListener { pos, obj ->

        val model = obj as Lists

        if (!multiSelect) {
            myCallback?.process(model, pos)
            dialog.dismiss()
        } else {
            // Uses the tapped item's selected flag as the adapter leaves it: true adds or
            // refreshes the identifier, false removes it if present.
            if (model.selected) {
                hashMap[model.identifier] = model.title
            } else {
                if (hashMap.containsKey(model.identifier))
                    hashMap.remove(model.identifier)
            }
        }
    }

    // Only multi mode shows this button, so the map is returned only there; closing the sheet any
    // other way returns nothing.
    textViewReady.setOnClickListener {
        myCallback?.process(hashMap, 0)
        dialog.dismiss()
    }
}

/**
 * Number dialog limited to 1 through 20, starting at 1 and wrapping around at both ends. Done
 * closes it and returns the Int; cancelling returns nothing.
 */
fun showQuantityPicker(activity: Activity, title: String?, myCallback: MyCallback?) {
    val dialog = Dialog(activity)
    dialog.setTitle(title)
    dialog.setCancelable(true)
    dialog.setContentView(R.layout.dialog_num_picker)

    val np_post = dialog.findViewById(R.id.numberPickerPost) as NumberPicker
    np_post.minValue = 1
    np_post.maxValue = 20
    np_post.value = 1
    np_post.wrapSelectorWheel = true

    val btnDialogDone = dialog.findViewById(R.id.buttonDialogDone) as Button
    btnDialogDone.setOnClickListener {
        dialog.dismiss()
        myCallback?.process(np_post.value)
    }

    dialog.show()
}

/**
 * Uploads one file as a multipart part named file. The MIME type comes from the content resolver
 * for the file's FileProvider URI. On status 200 the callback gets the value of the first returned
 * param; other statuses and failures are shown as toasts.
 */
@SuppressLint("LogNotTimber")
fun uploadImage(fileUri: Uri, contentRes: ContentResolver, myCallback: MyCallback?) {

    // Builds the File from the URI's path, so fileUri has to be a file URI.
    val file = File(fileUri.path)

    val photoURI: Uri = getImageContentUri(requireActivity(), file)!!
    val fBody: RequestBody = RequestBody.create(MediaType.parse(contentRes.getType(photoURI)), file)
    val body = MultipartBody.Part.createFormData("file", file.name, fBody)

    val fsApi = AvtoVseApplication.getFSApi()

    fsApi!!.uploadImage(body)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ param ->
                if (param.status == 200) {
                    BaseActivity.showLog("STATUS", param.status.toString())
                    myCallback?.process(param.params[0].value)
                } else BaseActivity.showToast(requireActivity(), param.status.toString())

            }) { t ->
                try {
                    // Guarded because requireActivity throws IllegalStateException once the
                    // fragment is detached.
                    t?.message?.let { BaseActivity.showToast(requireActivity(), it) }
                } catch (e: Exception) {
                }
            }
}

/**
 * Checks required elements and copies answers into model.sendRequestApi. A required element with a
 * null value is flagged as an error, clears the result and triggers a scroll to its row; the loop
 * goes on, so the last scroll issued is for the last missing row. Every element with a non-null
 * value, required or not, is copied.
 */
@SuppressLint("LogNotTimber")
fun validateRequest(): Boolean {
    var result = true

    formDataList.forEach {
        BaseActivity.showLog("ItemValueLoop", "${it.required}, ${it.value}")
        // required is read with !!, so every element must carry it.
        if (it.required!!) {
            BaseActivity.showLog("RequiredItems=", "${it.title}:${it.value}")
            if (it.value == null) {
                result = false
                it.isError = true
                adapter.notifyDataSetChanged()
                view!!.findViewById<RecyclerView>(R.id.recyclerViewCarDetails).smoothScrollToPosition(formDataList.indexOf(it))
            } else {
                model!!.sendRequestApi[it.key!!] = it.value!!
            }
        } else {
            if (it.value != null) {
                model!!.sendRequestApi[it.key!!] = it.value!!
            }
        }
    }
    BaseActivity.showLog("ValidatePost", result.toString())
    return result
}

/**
 * Context-based attach callback: checks the host activity, keeps it as mCallbacks and calls onShow
 * at once, which starts a form request whose response uses the adapter.
 */
@SuppressLint("LogNotTimber")
override fun onAttach(context: Context) {
    super.onAttach(context)

    if (activity !is PageFragmentCallbacks) {
        throw ClassCastException("Activity must implement PageFragmentCallbacks")
    }

    mCallbacks = context as PageFragmentCallbacks
    onShow()
}

/**
 * Required by KaskoPageInterface; the body is empty, and the checks live in validateRequest.
 */
override fun validate() {

}

companion object {
    /**
     * Argument key under which create stores the page key.
     */
    private val ARG_KEY = "post_car_model"

    /**
     * Stores the key in the arguments and assigns the model directly. The model is not in the
     * arguments, so a fragment the system recreates starts with a null model, and onCreate then
     * looks it up from the activity.
     */
    fun create(key: String, model: CreateRequestModel): RequestFormFragment {
        val args = Bundle()
        args.putString(ARG_KEY, key)

        val fragment = RequestFormFragment()
        fragment.arguments = args
        fragment.model = model
        return fragment
    }
}

}
