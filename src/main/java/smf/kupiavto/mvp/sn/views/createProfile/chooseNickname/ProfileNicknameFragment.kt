/*
 * Wizard page where a new profile picks its nickname. When the page becomes visible, or the user
 * taps refresh, it requests suggested usernames for the profile's name. It puts the first
 * suggestion into the field and lists all of them; tapping a listed name copies it into the field
 * and removes it from the list. Every edit passes through input filters and then a remote
 * availability check. The outcome and the nickname are written into the shared CreateProfileModel.
 * The host activity must implement PageFragmentCallbacks, and the model comes from create() or
 * from the host in onCreate.
 */
package smf.kupiavto.mvp.sn.views.createProfile.chooseNickname

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.JsonObject
import com.kaopiz.kprogresshud.KProgressHUD
import com.tech.freak.wizardpager.ui.PageFragmentCallbacks
import com.tech.freak.wizardpager.ui.ReviewFragment

import java.net.HttpURLConnection
import java.text.MessageFormat

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.model.DataInfoModel
import smf.kupiavto.model.SuggestedUsername
import smf.kupiavto.mvp.kasko_insurance.KaskoPageInterface
import smf.kupiavto.mvp.post.add.DataInfoListAdapter
import smf.kupiavto.mvp.sn.views.createProfile.CreateProfileModel

class ProfileNicknameFragment : Fragment(), KaskoPageInterface, SNSuggestedUsernameAdapter.Listener {
    private var mCallbacks: PageFragmentCallbacks? = null
    private var mKey: String? = null
    private var mPage: ProfileNicknamePage? = null
    lateinit var adapter: DataInfoListAdapter
    lateinit var suggestAdapter: SNSuggestedUsernameAdapter
    private var listData: ArrayList<DataInfoModel> = ArrayList()
    lateinit var hud: KProgressHUD
    private var selectedPos = 0

    /**
     * Shared wizard state, read and written by this page. create() sets it on the instance but not
     * in the arguments bundle, so when it is still null, onCreate asks the host's onGetModel for
     * it.
     */
    private var model: CreateProfileModel? = null

    /**
     * Called by the suggestion list when a row is tapped. setText runs through the field's filters
     * and text watcher just as typing does, so the chosen name is also upper-cased and checked for
     * availability. The description is formatted into the message template and followed by the
     * fixed follow-up text.
     */
    override fun clickItem(item: SuggestedUsername, position: Int) {
        requireView().findViewById<EditText>(R.id.textInputEditNickname).setText(item.username)
        val suggestedUserMessage = MessageFormat.format(AvtoVseApplication.cx.resources.getString(R.string.a__tak_kak_my_ne_smogli_podobrati_svobdnoe_imya_polizovatelya_avtomaticheski_vozmozhno_vam_ponravitsya_itemdescription), item.description) +  AvtoVseApplication.cx.resources.getString(R.string.a_nvy_mozhete_pomenyati_imya_polizovatelya_na_lyuboe_svobodnoe_drugoe_seychas_ili_v_lyuboe_drugoe_vremya)
        requireView().findViewById<TextView>(R.id.suggestTextDescription).text = suggestedUserMessage
        requireView().findViewById<TextView>(R.id.suggestTextDescription).visibility = View.VISIBLE
        // position must be a valid index into the adapter's current list, or removeAt throws.
        suggestAdapter.list.removeAt(position)
        suggestAdapter.notifyDataSetChanged()
    }

    companion object {
        private const val ARG_KEY = "profile_nickname"

        /**
         * Only the key goes into the arguments; onCreate reads it back to look up the wizard page.
         */
        fun create(key: String, model: CreateProfileModel): ProfileNicknameFragment {
            val args = Bundle()
            args.putString(ARG_KEY, key)
            val fragment = ProfileNicknameFragment()
            fragment.arguments = args
            fragment.model = model
            return fragment
        }
    }

    /**
     * Always returns a new, empty list.
     */
    fun getDataInfoAddCar():ArrayList<DataInfoModel>{
        return ArrayList()
    }


    /**
     * Sends {"command":"sn_suggest_username","params":{"name":name}}. The request runs on the io
     * scheduler, and the result is handled on the main thread. The progress HUD is shown until
     * either callback runs, and the old suggestion text is hidden while loading.
     */
    fun loadSuggestedUsername(name: String){
        loadingGrnzIndicator(true)
        requireView().findViewById<TextView>(R.id.suggestTextDescription).visibility = View.GONE
        val jsonCommand = JsonObject()
        val jsonParams = JsonObject()
        jsonCommand.addProperty("command","sn_suggest_username")
        jsonParams.addProperty("name", name)
        jsonCommand.add("params",jsonParams)

        val DataStr = jsonCommand.toString()

        BaseActivity.showLog("DataStr", DataStr)

        val api = AvtoVseApplication.api
        val query = api.getSuggestedUsername(DataStr)
        query
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe({
                loadingGrnzIndicator(false)
                // Any status other than 200 only hides the HUD and leaves the field and list
                // untouched.
                if (it.status==200){
                    // A blank suggestText means the server returned a list. Its first entry fills
                    // the field, and the whole list, that first entry included, is shown below.
                    if (it.suggestText.isNullOrBlank()){
                        if (!it.usernames.isEmpty()){
                            val suggestUsername = it.usernames.first().username
                            val suggestedUserStatus = it.usernames.first().description

                            requireView().findViewById<EditText>(R.id.textInputEditNickname).setText(suggestUsername)
                            val suggestedUserMessage = MessageFormat.format(AvtoVseApplication.cx.resources.getString(R.string.a__tak_kak_my_ne_smogli_podobrati_svobdnoe_imya_polizovatelya_avtomaticheski_vozmozhno_vam_ponravitsya_description),suggestedUserStatus) + AvtoVseApplication.cx.resources.getString(R.string.a_nvy_mozhete_pomenyati_imya_polizovatelya_na_lyuboe_svobodnoe_drugoe_seychas_ili_v_lyuboe_drugoe_vremya)
                            requireView().findViewById<TextView>(R.id.suggestTextDescription).text = suggestedUserMessage
                            requireView().findViewById<TextView>(R.id.suggestTextDescription).visibility = View.VISIBLE

                            suggestAdapter.list = it.usernames
                            suggestAdapter.notifyDataSetChanged()

                            requireView().findViewById<LinearLayout>(R.id.suggestedUsernamesLayout).visibility = View.VISIBLE
                        }
                    } else {
                        // A non-blank suggestText is used as the nickname directly, and the list
                        // is hidden.
                        requireView().findViewById<EditText>(R.id.textInputEditNickname).setText(it.suggestText)
                        requireView().findViewById<LinearLayout>(R.id.suggestedUsernamesLayout).visibility = View.GONE
                    }
                }
            }, {
                // On failure the HUD is dismissed and nothing else changes.
                loadingGrnzIndicator(false)
            })
    }


    /**
     * The HUD is built once, on its first start, and reused afterwards. A stop before any start
     * does nothing, because there is no HUD to dismiss.
     */
    fun loadingGrnzIndicator(start : Boolean){
        if (start){
            if (!this::hud.isInitialized){
                hud = KProgressHUD.create(activity)
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setLabel(AvtoVseApplication.cx.resources.getString(R.string.a_pozhaluysta_podozhdite))
                    .setDetailsLabel(AvtoVseApplication.cx.resources.getString(R.string.a_idet_sverka_dannyh))
                    .setCancellable(true)
                    .setAnimationSpeed(2)
                    .setDimAmount(0.5f)
            }
            hud.show()
        } else {
            if (this::hud.isInitialized){
                hud.dismiss()
            }
        }
    }

    /**
     * Older Activity-based attach hook. It rejects hosts that are not PageFragmentCallbacks, which
     * onCreate needs for the page lookup.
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
        val args = requireArguments()
        mKey = args.getString(ARG_KEY)
        // Relies on onAttach having set mCallbacks. The cast throws if the key maps to a page of
        // another type.
        mPage = mCallbacks!!.onGetPage(mKey) as ProfileNicknamePage
        if (model == null) model = (activity as? ReviewFragment.Callbacks)?.onGetModel() as? CreateProfileModel
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView =
            inflater.inflate(R.layout.sn_profile_pages_nickname, container, false)

        return rootView
    }

    override fun onDetach() {
        super.onDetach()
        mCallbacks = null
    }

    /**
     * Wires the suggestion list, the refresh action, the nickname filters and the availability
     * watcher. The list starts hidden until a response fills it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        suggestAdapter = SNSuggestedUsernameAdapter(this)
        requireView().findViewById<RecyclerView>(R.id.suggestedUsernames).layoutManager = LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.suggestedUsernames).adapter = suggestAdapter

        // Refresh does nothing until a model is available, since the profile name comes from it.
        requireView().findViewById<TextView>(R.id.refreshSuggestedList).setOnClickListener {
            if (model != null){
                model!!.profileData.name.let { name -> loadSuggestedUsername(name) }
            }
        }
        requireView().findViewById<LinearLayout>(R.id.suggestedUsernamesLayout).visibility = View.GONE

        // Drops input outside upper-case Latin letters, digits, '_', '.' and '-' and warns the user about it
        requireView().findViewById<EditText>(R.id.textInputEditNickname).filters = arrayOf(InputFilter.AllCaps(),InputFilter { source, start, end, dest, dstart, dend ->
            var s = source
            // Filters run after AllCaps, so lower-case input is already upper-case here; for
            // example, typing "ab" arrives as "AB" and passes. An empty source (a deletion) is
            // kept unchanged, so deleting is always allowed.
            if (source != ""){
                val text = source.toString()
                // The pattern covers the whole inserted chunk, so one bad character rejects all of
                // it. Pasting "AB C" inserts nothing.
                if (!Regex("^[A-Z0-9_.-]{1,25}$").matches(text)){
                    s = ""
                }
            }

            // Repeats the same test to decide on the warning dialog. A blank chunk such as a
            // single space fails the pattern above and is dropped, but shows no dialog.
            if (!source.isBlank()){
                val text = source.toString()
                if (!Regex("^[A-Z0-9_.-]{1,25}$").matches(text)){
                    val builder = AlertDialog.Builder(requireContext())
                    builder.setTitle(AvtoVseApplication.cx.resources.getString(R.string.a__nedopustimyy_simvol))
                        .setMessage(AvtoVseApplication.cx.resources.getString(R.string.a_imya_polizovatelya_mozhet_soderzhati_toliko_latinskie_bukvy_i_tsifry))
                        .setCancelable(false)
                        .setPositiveButton(AvtoVseApplication.cx.resources.getString(R.string.got_it)) { dialog: DialogInterface, id: Int ->
                            dialog.dismiss()
                        }
                    builder.create().show()
                }
            }
            // Returning the original source accepts it, while "" rejects it. LengthFilter(15) runs
            // next, so the field holds at most 15 characters even though the pattern allows up to
            // 25.
            s
        } ,InputFilter.LengthFilter(15))

        val app = requireActivity().application as AvtoVseApplication
        requireView().findViewById<EditText>(R.id.textInputEditNickname).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Runs after every accepted change, including setText from suggestions. Non-empty text
            // starts a remote check. Empty text at once marks the name as missing.
            override fun afterTextChanged(s: Editable?) {
                if (!TextUtils.isEmpty(s)) {
                    if (model!=null){
                        // checkUsername and its success listener run only when a model is set.
                        model!!.checkingUsername = true
                        app.commonDataRepository.checkUsername("$s")
                            .addOnSuccessListener { model ->
                                this@ProfileNicknameFragment.model!!.checkingUsername = true
                                // HTTP 200 means the name is accepted. It sets usernameCheckStatus
                                // and shows the success mark. Any other status clears the flag and
                                // shows the server message, and stores that message as
                                // lastWarningMessage.
                                if (model.status == HttpURLConnection.HTTP_OK){
                                    this@ProfileNicknameFragment.model!!.usernameCheckStatus = true
                                    requireView().findViewById<ImageView>(R.id.textViewRequiredInputField).setImageResource(R.drawable.done_circle)
                                    requireView().findViewById<TextView>(R.id.successText).visibility = View.VISIBLE
                                    requireView().findViewById<TextView>(R.id.warningText).visibility = View.GONE
                                } else {
                                    this@ProfileNicknameFragment.model!!.usernameCheckStatus = false
                                    requireView().findViewById<ImageView>(R.id.textViewRequiredInputField).setImageResource(R.drawable.required_circle)
                                    requireView().findViewById<TextView>(R.id.successText).visibility = View.GONE
                                    requireView().findViewById<TextView>(R.id.warningText).visibility = View.VISIBLE
                                    requireView().findViewById<TextView>(R.id.warningText).text = model.message
                                    this@ProfileNicknameFragment.model!!.lastWarningMessage = model.message
                                }
                            }
                    }
                } else {
                    requireView().findViewById<ImageView>(R.id.textViewRequiredInputField).setImageResource(R.drawable.required_circle)
                    requireView().findViewById<TextView>(R.id.successText).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.warningText).visibility = View.VISIBLE
                    // An empty field gets the local "no username entered" warning, and its text is
                    // saved to the model as the last warning.
                    requireView().findViewById<TextView>(R.id.warningText).text = AvtoVseApplication.cx.resources.getString(R.string.a_vy_ne_vveli_imya_polizovatelya)
                    if (model!=null){
                        model!!.usernameCheckStatus = false
                        if (requireView().findViewById<TextView>(R.id.warningText)!=null){
                            if (requireView().findViewById<TextView>(R.id.warningText).text != null){
                                model!!.lastWarningMessage = requireView().findViewById<TextView>(R.id.warningText).text.toString()
                            }
                        }
                    }
                }

                // The nickname is copied into the profile on every change, whatever the check's
                // result, and this includes an empty string.
                if (model!=null){
                    if (model!!.profileData!=null){
                        model!!.profileData.nickname = "$s"
                    }
                }

            }
        })

    }

    /**
     * The host calls this when this page becomes the visible one. menuVisible true starts a new
     * suggestion request each time, which replaces what is in the field.
     */
    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        if (model!=null&&menuVisible==true){
            model!!.profileData.name.let{ loadSuggestedUsername(it)}
        }
    }

    /**
     * Context-based attach hook. It applies the same host check to the fragment's activity, stores
     * the callbacks and then calls onShow.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (activity !is PageFragmentCallbacks) {
            throw ClassCastException("Activity must implement PageFragmentCallbacks")
        }
        mCallbacks = context as PageFragmentCallbacks
        onShow()
    }

    /**
     * Page-shown hook from KaskoPageInterface; here it does nothing.
     */
    override fun onShow() {

    }

    /**
     * Validation hook from KaskoPageInterface; here it does nothing. The check result lives in the
     * model's usernameCheckStatus instead.
     */
    override fun validate() {
    }
}
