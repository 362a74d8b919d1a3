/*
 * Base screen class plus shared dialog and request helpers. onCreate sets the layout from
 * getContentView when it is non-zero, then hands control to onViewReady, which subclasses override
 * instead of onCreate. The companion builds pickers, input dialogs, a searchable reference-list
 * chooser and a two-step SMS phone check on AlertDialog; the input helpers report the user's
 * choice through MyCallback.process or a listener. Server calls go through AvtoVseApplication.api
 * as RxJava streams subscribed on the io scheduler and observed on the main thread, so their
 * results reach callbacks on the main thread. The getDataInfoFilter builders return the
 * DataInfoModel rows that filter screens show, and the post filter pre-fills them from
 * PostFilterParams.
 */
package smf.kupiavto.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.RelativeLayout
import android.widget.SearchView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.fxn.pix.Pix
import com.google.android.material.snackbar.Snackbar
import com.google.gson.JsonObject
import com.kaopiz.kprogresshud.KProgressHUD
import com.stfalcon.frescoimageviewer.ImageViewer

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.Calendar
import java.util.Locale

import org.json.JSONObject

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.data_store.PreferenceHelper
import smf.kupiavto.R
import smf.kupiavto.mvp.dialogs.UpdateNewVersionDialog
import smf.kupiavto.adapter.BottomSheetAdapter
import smf.kupiavto.api.CacheProviders
import smf.kupiavto.api.MemoryCacheProviders
import smf.kupiavto.fragment.tab.PostFilterParams
import smf.kupiavto.interfaces.MyCallback
import smf.kupiavto.model.DataInfoModel
import smf.kupiavto.model.Lists
import smf.kupiavto.model.ServerResponse

open class BaseActivity : AppCompatActivity() {

    /**
     * The HUD currently on screen, or null; triggerHud keeps it so the next call can dismiss it.
     */
    private var hud: KProgressHUD? = null

    // Валюта пользователя для цен в списках объявлений
    val symbolCurrency: String get() = PreferenceHelper.defaultPrefs(this).getString(AvtoVseApplication.USER_CURRENCY_SYMBOL, "\u20b8")!!
    /**
     * Both currency getters read the default preferences on every access, so a stored value takes
     * effect at once; the non-null default passed to getString is what makes the !! hold when the
     * key is absent.
     */
    val titleCurrency: String get() = PreferenceHelper.defaultPrefs(this).getString(AvtoVseApplication.USER_CURRENCY_TITLE, getString(R.string.a_tenge))!!
    // Ответы, что меняются редко (вкладки новостей, последние объявления); читается как cacheProvider и getCacheProvider()
    val cacheProvider: CacheProviders get() = MemoryCacheProviders
    /**
     * A property named cacheProvider already compiles to a JVM getter called getCacheProvider, so
     * this function needs another JVM name to avoid a clash; Kotlin callers still call it
     * getCacheProvider and get the same object.
     */
    @JvmName("cacheProviderOf") fun getCacheProvider() = cacheProvider

    // Разметка экрана; 0 — экран сам вызывает setContentView
    open fun getContentView(): Int = 0

    /**
     * Hook that subclasses override; onCreate calls it once, after the content view is set,
     * passing the activity's launch intent.
     */
    open fun onViewReady(savedInstanceState: Bundle?, intent: Intent?) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // getContentView is called twice here, so an override must return the same id both times;
        // 0 skips setContentView and leaves the layout to onViewReady.
        if (getContentView() != 0) setContentView(getContentView())
        onViewReady(savedInstanceState, intent)
    }

    // Индикатор загрузки: text — заголовок (по умолчанию «Пожалуйста, подождите»), details — пояснение под ним
    fun triggerHud(loading: Boolean, text: String? = null, details: String? = null) {
        // The previous HUD is dismissed and cleared first, so repeated calls don't stack HUDs, and
        // triggerHud(false) only hides.
        hud?.dismiss()
        hud = null
        // The label is resolved through the application context; setCancellable(false) stops the
        // user from closing the HUD, so only a later triggerHud call removes it.
        if (loading) hud = KProgressHUD.create(this)
            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
            .setLabel(text ?: AvtoVseApplication.cx.resources.getString(R.string.a_pozhaluysta_podozhdite))
            .setDetailsLabel(details)
            .setCancellable(false)
            .setAnimationSpeed(2)
            .setDimAmount(0.5f)
            .show()
    }

    // Те же пикеры, вызванные через экземпляр экрана
    fun showSingleNumberPicker(activity: Activity, title: String?, callback: MyCallback) =
        Companion.showSingleNumberPicker(activity, title, callback)

    fun volumeSinglePicker(activity: Activity, title: String?, value: Any?, callback: MyCallback) =
        Companion.volumeSinglePicker(activity, title, value, callback)

    fun showDoubleNumberPicker(activity: Activity, title: String?, value: Any?, callback: MyCallback) =
        Companion.showDoubleNumberPicker(activity, title, value, callback)

    fun showDoubleInputPicker(activity: Activity, title: String?, value: Any?, txtValue: String?, callback: MyCallback) =
        Companion.showDoubleInputPicker(activity, title, value, txtValue, callback)

    fun showNumberInputDialog(activity: Activity, title: String?, value: String?, callback: MyCallback) =
        Companion.showNumberInputDialog(activity, title, value, callback)

    /**
     * The preselected row is the one whose text equals value, or none when value matches neither
     * item (indexOf gives -1); the callback gets true for the yes item and false for the no item,
     * and the dialog closes on the first tap.
     */
    fun showRadioButton(activity: Activity, title: String?, value: String?, yes: String, no: String, callback: MyCallback) {
        val items = arrayOf(yes, no)
        AlertDialog.Builder(activity).setTitle(title)
            .setSingleChoiceItems(items, items.indexOf(value)) { dialog, which ->
                callback.process(which == 0)
                dialog.dismiss()
            }.show()
    }

    /**
     * Delegates with this activity as the dialog host.
     */
    fun showPhoneNumberRequest(isBalance: Boolean, from: String, callback: MyCallback) =
        Companion.showPhoneNumberRequest(this, isBalance, from, callback)

    /**
     * Uses a new PostFilterParams, so rows are pre-filled only where its initial values pass the >
     * 0 checks in getDataInfoFilterPost.
     */
    fun getDataInfoFilterPost() = Companion.getDataInfoFilterPost(this, PostFilterParams())

    fun getDataInfoFilterParts() = Companion.getDataInfoFilterParts(this)

    fun showSnackBar(view: View, message: String) = Snackbar.make(view, message, Snackbar.LENGTH_SHORT).show()

    // Предложение обновить приложение, когда сервер сообщает о новой версии (needUpdate)
    fun showUpdateNewVersion() = UpdateNewVersionDialog().show(supportFragmentManager, "updateDialog")

    /** The page's stories (help pictures), shown full screen. */
    fun loadStories(page: String) {
        (application as AvtoVseApplication).commonDataRepository.getStoriesForPage(page)
            .addOnSuccessListener { if (it.isNotEmpty()) ImageViewer.Builder(this, it).setStartPosition(0).show() }
    }

    /**
     * Helpers that work without a screen instance, taking the Activity or Context to use as a
     * parameter, plus intent extra keys.
     */
    companion object {
        const val POST_TYPE = "post_type"
        const val POSITION = "position"
        const val POST_LIST = "post_list"
        const val PARTS_LIST = "parts_list"

        /**
         * Selection limit passed to Pix whenever more than one image is allowed.
         */
        private const val PIX_MAX_IMAGES = 10

        /**
         * Listener for showCrudList; it receives the tapped Lists item typed as Any?.
         */
        fun interface onClickStringTitleListener {
            fun onClick(model: Any?)
        }

        /**
         * A null message is logged as the text "null" instead of being passed through.
         */
        fun showLog(tag: String, message: String?) {
            Log.d(tag, message ?: "null")
        }

        /**
         * Does nothing when either the context or the message is null, so error messages that may
         * be null can be passed straight in.
         */
        fun showToast(context: Context?, message: String?) {
            if (context != null && message != null) Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
        }

        @JvmName("showToastIn")
        fun Context.showToast(message: String?) = showToast(this, message)

        /**
         * Hides the soft keyboard of the window that view belongs to; flag 0 hides it even when it
         * was shown explicitly.
         */
        fun hideKeyboard(context: Context, view: View?) {
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view?.windowToken, 0)
        }

        fun showErrorDialog(activity: Activity, message: String?) {
            // No dialog is built while the activity is finishing.
            if (activity.isFinishing) return
            AlertDialog.Builder(activity).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).show()
        }

        // В колбэк уходит 200, когда пользователь нажал «ОК»
        fun showSuccessDialog(activity: Activity, message: String?, callback: MyCallback) {
            if (activity.isFinishing) return
            // Not cancelable, so back and outside taps can't close it; OK is the user's way out
            // and always reports 200.
            AlertDialog.Builder(activity).setMessage(message).setCancelable(false)
                .setPositiveButton(android.R.string.ok) { _, _ -> callback.process(200) }.show()
        }

        /**
         * Lambda overload that wraps onPositive in a MyCallback, so onPositive receives the same
         * 200.
         */
        fun showSuccessDialog(activity: Activity, message: String?, onPositive: (Any?) -> Unit) =
            showSuccessDialog(activity, message, MyCallback { onPositive(it) })

        /**
         * Shared OK/Cancel dialog: onOk runs only on OK, and Cancel just closes, so pickers built
         * on it never call their callback when cancelled.
         */
        private fun showPicker(activity: Activity, title: String?, view: View, onOk: () -> Unit) {
            AlertDialog.Builder(activity).setTitle(title).setView(view)
                .setPositiveButton(android.R.string.ok) { _, _ -> onOk() }
                .setNegativeButton(android.R.string.cancel, null).show()
        }

        /**
         * The wheel works on indices 0 to size - 1, with the strings shown as labels; selected is
         * matched by exact text and falls back to index 0 when it is null or not found, and
         * wrapping is off so the wheel stops at both ends.
         */
        private fun numberPicker(context: Context, values: List<String>, selected: String?): NumberPicker {
            val picker = NumberPicker(context)
            picker.minValue = 0
            picker.maxValue = values.size - 1
            picker.displayedValues = values.toTypedArray()
            picker.wrapSelectorWheel = false
            picker.value = values.indexOf(selected).coerceAtLeast(0)
            return picker
        }

        /**
         * Year strings from newest to oldest: years(2000, 2003) gives 2003, 2002, 2001, 2000.
         */
        private fun years(from: Int, to: Int) = (to downTo from).map { it.toString() }

        /**
         * Year of the current date in the default time zone.
         */
        private fun currentYear() = Calendar.getInstance().get(Calendar.YEAR)

        /**
         * Values step, 2 * step … count * step, formatted with one decimal and Locale.US so the
         * separator is always a dot: the defaults give 0.1 … 10.0, and step 0.5 with count 4 gives
         * 0.5, 1.0, 1.5, 2.0.
         */
        private fun volumes(step: Float = 0.1f, count: Int = 100) = (1..count).map { String.format(Locale.US, "%.1f", it * step) }

        // Выбор года: в колбэк уходит Int
        fun showSingleNumberPicker(activity: Activity, title: String?, callback: MyCallback) =
            showSingleRangeNumberPicker(activity, title, 1950, currentYear(), callback)

        fun showSingleRangeNumberPicker(activity: Activity, title: String?, min: Int, max: Int, callback: MyCallback) {
            // A max below min is replaced by the current year: min 1950, max 0 lists the current
            // year down to 1950.
            val values = years(min, if (max < min) currentYear() else max)
            val picker = numberPicker(activity, values, null)
            // picker.value is an index into values, and nothing is preselected, so the wheel
            // starts on the newest year.
            showPicker(activity, title, picker) { callback.process(values[picker.value].toInt()) }
        }

        // Объём двигателя: в колбэк уходит строка вида "1.6"
        fun volumeSinglePicker(activity: Activity, title: String?, value: Any?, callback: MyCallback) {
            val values = volumes()
            // value is matched by its toString, so 1.6 or "1.6" preselects 1.6, while "1.60" is
            // not found and the wheel starts at the first item.
            val picker = numberPicker(activity, values, value?.toString())
            showPicker(activity, title, picker) { callback.process(values[picker.value]) }
        }

        /**
         * Two wheels over the same values; a value such as "1.2-2.0" is split on '-' to preselect
         * each wheel, and a missing or unknown part starts that wheel at the first item.
         */
        private fun showRangePicker(activity: Activity, title: String?, values: List<String>, value: Any?, callback: MyCallback) {
            val parts = value?.toString()?.split("-")
            val from = numberPicker(activity, values, parts?.getOrNull(0))
            val to = numberPicker(activity, values, parts?.getOrNull(1))
            val layout = LinearLayout(activity)
            layout.addView(from, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
            layout.addView(to, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
            showPicker(activity, title, layout) {
                val a = values[from.value]
                val b = values[to.value]
                // The pair is ordered by numeric value, so choosing 2.0 on the left and 1.2 on the
                // right sends "1.2-2.0".
                callback.process(if (a.toDouble() <= b.toDouble()) "$a-$b" else "$b-$a")
            }
        }

        // Диапазон лет: "2005-2010"
        fun showDoubleNumberPicker(activity: Activity, title: String?, value: Any?, callback: MyCallback) =
            showRangePicker(activity, title, years(1950, currentYear()).reversed(), value, callback)

        // Диапазон объёма: "1.0-2.0", значения с шагом step, count штук
        fun showCustomDoubleNumberPicker(activity: Activity, title: String?, value: Any?, callback: MyCallback, step: Float = 0.1f, count: Int = 100) =
            showRangePicker(activity, title, volumes(step, count), value, callback)

        // Диапазон «от - до» вводом: "100000-500000"
        fun showDoubleInputPicker(activity: Activity, title: String?, value: Any?, txtValue: String?, callback: MyCallback) {
            // A value such as "100000-500000" fills both fields; a part that is missing, zero or
            // not numeric leaves its field empty with its hint.
            val parts = value?.toString()?.split("-")
            val from = numberInput(activity, parts?.getOrNull(0), activity.getString(R.string.a_ot_))
            val to = numberInput(activity, parts?.getOrNull(1), activity.getString(R.string.a_do_))
            val layout = LinearLayout(activity)
            layout.addView(from, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
            layout.addView(to, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
            showPicker(activity, title, layout) {
                // Empty fields are sent as 0 and the two ends are not reordered here, so 100 in
                // the first field and nothing in the second sends "100-0".
                val min = from.text.toString().ifEmpty { "0" }
                val max = to.text.toString().ifEmpty { "0" }
                callback.process("$min-$max")
            }
        }

        /**
         * TYPE_CLASS_NUMBER gives a digits-only keyboard; value is pre-filled only when it parses
         * as a number other than zero, so "0", "0.0" and "abc" all leave the field empty.
         */
        private fun numberInput(context: Context, value: String?, hint: String? = null): EditText {
            val editText = EditText(context)
            editText.inputType = InputType.TYPE_CLASS_NUMBER
            editText.hint = hint
            if (value != null && value.toDoubleOrNull() != null && value.toDouble() != 0.0) editText.setText(value)
            return editText
        }

        // Ввод числа: в колбэк уходит строка из цифр (пустая, если ничего не введено)
        fun showNumberInputDialog(activity: Activity, title: String?, value: String?, callback: MyCallback) {
            // Spaces are removed first, so a formatted amount such as "1 500 000" parses and
            // pre-fills as 1500000.
            val input = numberInput(activity, value?.replace(" ", ""))
            showPicker(activity, title, input) { callback.process(input.text.toString()) }
        }

        fun showTextInputDialog(activity: Activity, title: String?, value: String?, callback: MyCallback) {
            val input = EditText(activity)
            // The text "null" is treated like a null value and leaves the field empty.
            if (value != null && value != "null") input.setText(value)
            showPicker(activity, title, input) { callback.process(input.text.toString()) }
        }

        // Выбор из справочника бэкенда: в колбэк уходит выбранный Lists
        fun showCrudList(context: Context, layoutInflater: LayoutInflater, command: String?, value: String?, titleHeader: String?, key: String?, listener: onClickStringTitleListener) =
            showCrudList(context, layoutInflater, command, value, titleHeader, key, null, listener)

        /**
         * Requests the reference list named by command, with data as its params or an empty
         * object, and shows it in a searchable dialog; the listener gets the tapped item and the
         * dialog closes.
         */
        fun showCrudList(context: Context, layoutInflater: LayoutInflater, command: String?, value: String?, titleHeader: String?, key: String?, data: JsonObject?, listener: onClickStringTitleListener) {
            val view = layoutInflater.inflate(R.layout.crud_list_with_search, null)
            val dialog = AlertDialog.Builder(context).setView(view).create()
            val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerViewCrudList)
            val searchView = view.findViewById<SearchView>(R.id.searchViewCrudList)
            // Full list from the server; search builds filtered copies from it and leaves it
            // unchanged.
            val listData = ArrayList<Lists>()
            view.findViewById<TextView>(R.id.textViewChildDialogTitle).text = titleHeader
            view.findViewById<ImageButton>(R.id.imageButtonDismissChildDialog).setOnClickListener { dialog.dismiss() }
            recyclerView.layoutManager = LinearLayoutManager(context)

            // Each call sets a new BottomSheetAdapter; value is passed along with the current
            // choice, and a tap hides the keyboard, logs, notifies the listener, then dismisses
            // the dialog.
            fun setAdapter(items: List<Lists>) {
                val adapter = BottomSheetAdapter(context, items, value)
                adapter.setOnClickListener { _, item ->
                    hideKeyboard(context, view)
                    showLog("crudListSelected", "$key: $item")
                    listener.onClick(item)
                    dialog.dismiss()
                }
                recyclerView.adapter = adapter
            }
            searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                // Submitting does no extra work, because the list is already filtered on every
                // text change.
                override fun onQueryTextSubmit(query: String?) = false
                override fun onQueryTextChange(newText: String?): Boolean {
                    // Query and titles are compared without spaces and in lower case, and either
                    // title or title_ru may match as a prefix: "land cr" becomes "landcr" and
                    // matches a title "Land Cruiser".
                    val text = (newText ?: "").replace(" ", "").lowercase(Locale.getDefault())
                    // Typing before the response arrives filters an empty listData and shows an
                    // empty list.
                    setAdapter(listData.filter {
                        it.title.replace(" ", "").lowercase(Locale.getDefault()).startsWith(text) ||
                            it.title_ru.replace(" ", "").lowercase(Locale.getDefault()).startsWith(text)
                    })
                    return false
                }
            })

            // Request body has the form {"command": command, "params": data or {}}.
            val jsonCommand = JsonObject()
            jsonCommand.addProperty("command", command)
            jsonCommand.add("params", data ?: JsonObject())
            val crudListDataStr = jsonCommand.toString()
            showLog("crudListDataStr", crudListDataStr)
            // Content is hidden behind the progress view until the request ends; both views switch
            // back only in the success branch.
            view.findViewById<RelativeLayout>(R.id.layoutRoot).visibility = View.GONE
            view.findViewById<FrameLayout>(R.id.progress).visibility = View.VISIBLE
            AvtoVseApplication.api.getCrudListData(crudListDataStr)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    view.findViewById<FrameLayout>(R.id.progress).visibility = View.GONE
                    view.findViewById<RelativeLayout>(R.id.layoutRoot).visibility = View.VISIBLE
                    // Only status 200 fills the list; any other status shows the server message as
                    // a toast, and a failed request shows the throwable's message.
                    if (result.status == 200) {
                        // Items come from result.list, or from serviceCategories when list is
                        // empty.
                        listData.addAll(result.list.ifEmpty { result.serviceCategories })
                        setAdapter(listData)
                    } else showToast(context, result.message)
                }, {
                    showToast(context, it.message)
                })
            // The dialog opens at once, while the request is still running.
            dialog.show()
        }

        /**
         * The third Pix argument is the selection limit: 1 for a single image, otherwise
         * PIX_MAX_IMAGES; the result returns to the activity under REQUEST_CODE_IMAGE.
         */
        fun showImagePicker(activity: Activity, isSingle: Boolean) =
            Pix.start(activity, AvtoVseApplication.REQUEST_CODE_IMAGE, if (isSingle) 1 else PIX_MAX_IMAGES)

        /**
         * Same multi-image limit, with the request code chosen by the caller.
         */
        fun showImagePickerWithCode(activity: Activity, requestCode: Int) =
            Pix.start(activity, requestCode, PIX_MAX_IMAGES)

        fun showOneImagePickerWithCode(activity: Activity, requestCode: Int) =
            Pix.start(activity, requestCode, 1)

        /**
         * Calls Pix with the same arguments as showImagePicker.
         */
        fun showImageOrVideoPicker(activity: Activity, isSingle: Boolean) =
            Pix.start(activity, AvtoVseApplication.REQUEST_CODE_IMAGE, if (isSingle) 1 else PIX_MAX_IMAGES)

        /**
         * Glide loads qrLink into the view asynchronously, so the dialog can appear before the
         * image does; adjustViewBounds keeps its aspect ratio.
         */
        fun showCarQr(activity: Activity, qrLink: String) {
            val imageView = ImageView(activity)
            imageView.adjustViewBounds = true
            Glide.with(activity).load(qrLink).into(imageView)
            AlertDialog.Builder(activity).setView(imageView).setPositiveButton(android.R.string.ok, null).show()
        }

        /**
         * Posts {"command": command, "params": params}; the success value and an error Throwable
         * go to the same callback, so callers must check what they receive.
         */
        private fun sendCommand(command: String, params: JSONObject, callback: MyCallback) {
            val data = JSONObject()
            data.put("command", command)
            data.put("params", params)
            showLog("$command DataStr", data.toString())
            AvtoVseApplication.api.getServerResult(data.toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ callback.process(it) }, { callback.process(it) })
        }

        // Сохранение изменённых полей авто в гараже: в колбэк уходит ServerResponse (или Throwable)
        fun addCarGarage(activity: Activity, params: JSONObject, callback: MyCallback) =
            sendCommand("addCar", params, callback)

        /**
         * Sends cancelResponse with the given code through sendCommand; org.json's put drops the
         * key when code is null.
         */
        fun Context.cancelResponse(code: String?, callback: MyCallback) =
            sendCommand("cancelResponse", JSONObject().put("code", code), callback)

        // Подтверждение номера телефона по SMS: в колбэк уходит номер или null
        fun showPhoneNumberRequest(activity: Activity, isBalance: Boolean, from: String, callback: MyCallback) {
            // First step of the phone check: a phone field pre-filled with +7 sends sendSms, and
            // status 200 moves on to code entry; a non-200 status, a request error and Cancel each
            // report null.
            val input = EditText(activity)
            input.inputType = InputType.TYPE_CLASS_PHONE
            input.setText("+7")
            AlertDialog.Builder(activity).setTitle(R.string.a_budet_otpravleno_sms_na_nomern).setView(input).setCancelable(false)
                .setPositiveButton(android.R.string.ok) { _, _ ->
                    val phone = input.text.toString().replace(" ", "")
                    // The phone goes with spaces removed, together with force 1, this device's id,
                    // the caller's from label and isBalance.
                    val params = JSONObject().put("phone", phone).put("force", 1)
                        .put("d_id", AvtoVseApplication.getDeviceID(activity)).put("from", from).put("isBalance", isBalance)
                    AvtoVseApplication.api.sendSms(JSONObject().put("command", "sendSms").put("params", params).toString())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ response: ServerResponse ->
                            if (response.status == 200) showSmsCodeRequest(activity, phone, callback)
                            else {
                                showToast(activity, response.message)
                                callback.process(null)
                            }
                        }, {
                            showToast(activity, it.message)
                            callback.process(null)
                        })
                }
                .setNegativeButton(android.R.string.cancel) { _, _ -> callback.process(null) }.show()
        }

        /**
         * Second step: the code goes with the phone stripped of '+', so "+70000000000" is sent as
         * "70000000000"; on status 200 the callback gets the phone as typed, with its '+'.
         */
        private fun showSmsCodeRequest(activity: Activity, phone: String, callback: MyCallback) {
            val input = numberInput(activity, null, activity.getString(R.string.a_vvedite_kod_kotoryy_my_otpravili_na_vash_nomer_telefona))
            AlertDialog.Builder(activity).setTitle(R.string.a_vvedite_kod_kotoryy_my_otpravili_na_vash_nomer_telefona).setView(input).setCancelable(false)
                .setPositiveButton(android.R.string.ok) { _, _ ->
                    val params = JSONObject().put("phone", phone.replace("+", "")).put("code", input.text.toString())
                        .put("d_id", AvtoVseApplication.getDeviceID(activity))
                    AvtoVseApplication.api.checkSendSms(JSONObject().put("command", "checkSms").put("params", params).toString())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            if (it.status == 200) callback.process(phone)
                            else {
                                // A non-200 status and a request error show the same bad_code
                                // toast and report null.
                                showToast(activity, activity.getString(R.string.bad_code))
                                callback.process(null)
                            }
                        }, {
                            showToast(activity, activity.getString(R.string.bad_code))
                            callback.process(null)
                        })
                }
                .setNegativeButton(android.R.string.cancel) { _, _ -> callback.process(null) }.show()
        }

        /**
         * Blank filter row: command names the reference list to load (null for ranges), title
         * comes from the resource, key is the filter field and type picks the editor; the
         * remaining arguments are fixed to empty strings, null or false.
         */
        private fun filterItem(context: Context, command: String?, title: Int, key: String, type: Int) =
            DataInfoModel(command, context.getString(title), "", key, null, false, type, false, "", false)

        /**
         * Range rows load no reference list, so their command is null.
         */
        private fun rangeItem(context: Context, title: Int, key: String, type: Int) = filterItem(context, null, title, key, type)

        // Поля фильтра объявлений (type 9 — диапазон пикером, 10 — диапазон вводом, 16 — справочник/ввод по ключу)
        fun getDataInfoFilterPost(context: Context, postFilterParams: PostFilterParams): ArrayList<DataInfoModel> {
            // The order of this list is the order the filter rows appear in.
            val list = arrayListOf(
                rangeItem(context, R.string.year, "year", 9),
                rangeItem(context, R.string.price, "price", 10),
                rangeItem(context, R.string.obiem, "volume", 9),
                rangeItem(context, R.string.probeg, "mileage", 16),
                filterItem(context, "crudListCarBody", R.string.kuzov, "carBody_id", 16),
                filterItem(context, "crudListTransmissionType", R.string.karobka, "transmissionType_id", 16),
                filterItem(context, "crudListGasolineType", R.string.toplivo, "gasolineType_id", 16),
                filterItem(context, "crudListWheelType", R.string.privod, "wheelType_id", 16),
                filterItem(context, "crudListCarState", R.string.a_sostoyanie_avto, "carState_id", 16)
            )
            // заполняем уже выбранные значения фильтра
            for (item in list) {
                // A range counts as set when either end is above 0 and is written as "start-end",
                // so a year range 2005 to 2010 gives "2005-2010"; mileage uses only its end, and
                // reference fields use their id; an unset field leaves its row empty.
                val value = when (item.key) {
                    "year" -> postFilterParams.year.let { if (it.start > 0 || it.end > 0) Pair("${it.start}-${it.end}", it.title) else null }
                    "price" -> postFilterParams.price.let { if (it.start > 0 || it.end > 0) Pair("${it.start}-${it.end}", it.title) else null }
                    "volume" -> postFilterParams.volume.let { if (it.start > 0 || it.end > 0) Pair("${it.start}-${it.end}", it.title) else null }
                    "mileage" -> postFilterParams.mileage.let { if (it.end > 0) Pair(it.end, it.title) else null }
                    "carBody_id" -> postFilterParams.carBody.let { if (it.id > 0) Pair(it.id, it.title) else null }
                    "transmissionType_id" -> postFilterParams.transmissionType.let { if (it.id > 0) Pair(it.id, it.title) else null }
                    "gasolineType_id" -> postFilterParams.gasolineType.let { if (it.id > 0) Pair(it.id, it.title) else null }
                    "wheelType_id" -> postFilterParams.wheelType.let { if (it.id > 0) Pair(it.id, it.title) else null }
                    "carState_id" -> postFilterParams.carState.let { if (it.id > 0) Pair(it.id, it.title) else null }
                    else -> null
                }
                // The raw value goes to value and the display title to txtValue.
                if (value != null) {
                    item.value = value.first
                    item.txtValue = value.second
                }
            }
            return list
        }

        /**
         * Motorbike filter rows, never pre-filled; volume is type 16 here, against type 9 in the
         * car filter.
         */
        fun getDataInfoFilterPostMoto(context: Context) = arrayListOf(
            filterItem(context, "crudListBrandMOTORBIKE", R.string.marka, "brand_id", 16),
            filterItem(context, "getModels", R.string.model, "model_id", 16),
            filterItem(context, "getCities", R.string.gorod, "city_id", 16),
            rangeItem(context, R.string.year, "year", 9),
            rangeItem(context, R.string.price, "price", 10),
            rangeItem(context, R.string.obiem, "volume", 16),
            rangeItem(context, R.string.probeg, "mileage", 16)
        )

        /**
         * Commercial vehicle filter rows, never pre-filled, with their own brand list command.
         */
        fun getDataInfoFilterPostCommercial(context: Context) = arrayListOf(
            filterItem(context, "crudListBrandCOMMERCIAL", R.string.marka, "brand_id", 16),
            filterItem(context, "getModels", R.string.model, "model_id", 16),
            filterItem(context, "getCities", R.string.gorod, "city_id", 16),
            rangeItem(context, R.string.year, "year", 9),
            rangeItem(context, R.string.price, "price", 10),
            rangeItem(context, R.string.probeg, "mileage", 16),
            filterItem(context, "crudListTransmissionType", R.string.karobka, "transmissionType_id", 16),
            filterItem(context, "crudListGasolineType", R.string.toplivo, "gasolineType_id", 16)
        )

        // Поля обмена авто из гаража: цена авто (обязательна)
        fun getDataInfoAddExhchange(context: Context) = arrayListOf(
            DataInfoModel(context.getString(R.string.price), "", "price", null, true, 0, false)
        )

        // Поля фильтра запчастей: марка, поколение, город, категория, цена
        fun getDataInfoFilterParts(context: Context) = arrayListOf(
            filterItem(context, "crudListBrand", R.string.marka, "brand_id", 16),
            filterItem(context, "getGenerationModels", R.string.model, "generation_id", 16),
            filterItem(context, "getCities", R.string.gorod, "city_id", 16),
            filterItem(context, "crudListPartsCategory", R.string.category, "partsCategory_id", 16),
            rangeItem(context, R.string.price, "price", 10)
        )
    }
}
