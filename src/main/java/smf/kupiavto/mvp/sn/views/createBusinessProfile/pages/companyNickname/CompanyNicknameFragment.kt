/*
 * Runs the nickname step of a business-profile wizard. It filters what the user types, checks each
 * non-empty entry on the server whenever a model is present, and writes the nickname and the check
 * result into the shared CreateBusinessProfileModel, which CompanyNicknamePage reads to decide
 * completion. When the page becomes visible with no nickname yet, it asks the API for a suggested
 * username built from profileData.name and fills the field with it. The model comes from create(),
 * or after recreation from the host activity. The host activity must implement
 * PageFragmentCallbacks, because onCreate resolves the page through it.
 */
package smf.kupiavto.mvp.sn.views.createBusinessProfile.pages.companyNickname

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

import com.google.android.gms.tasks.Task
import com.google.gson.JsonObject
import com.kaopiz.kprogresshud.KProgressHUD
import com.tech.freak.wizardpager.ui.PageFragmentCallbacks
import com.tech.freak.wizardpager.ui.ReviewFragment

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.model.DataInfoModel
import smf.kupiavto.mvp.kasko_insurance.KaskoPageInterface
import smf.kupiavto.mvp.post.add.DataInfoListAdapter
import smf.kupiavto.mvp.sn.models.ProfileModel
import smf.kupiavto.mvp.sn.views.createBusinessProfile.CreateBusinessProfileModel

/**
 * onShow and validate are no-ops here, so completion of this step depends only on what the
 * TextWatcher writes into the model.
 */
class CompanyNicknameFragment : Fragment(), KaskoPageInterface  {
    private var mKey: String? = null
    /**
     * Resolved in onCreate through mCallbacks, so onAttach must already have run; onCreateView
     * reads its title.
     */
    private var mPage: CompanyNicknamePage? = null
    lateinit var adapter: DataInfoListAdapter
    private var listData: ArrayList<DataInfoModel> = ArrayList()
    /**
     * Created lazily on the first loading call; the isInitialized checks guard every use before
     * that point.
     */
    lateinit var hud: KProgressHUD
    private var selectedPos: Int = 0
    private var mCallbacks: PageFragmentCallbacks? = null
    /**
     * Set by create() before attachment; it is null after recreation until onCreate fetches it
     * from the activity, and it may stay null, in which case every model step is skipped.
     */
    private var model: CreateBusinessProfileModel? = null

    fun getDataInfoAddCar(): ArrayList<DataInfoModel> {
        return ArrayList<DataInfoModel>()
    }

    /**
     * Sends {"command":"sn_suggest_username","params":{"name":name}} as a string. A non-blank
     * suggestion is written into the nickname field, which fires the TextWatcher and so also
     * starts the availability check for it.
     */
    fun loadSuggestedUsername(name: String) {
            loadingGrnzIndicator(true)

            val suggestedUsernamesLayout = requireView().findViewById<TextView>(R.id.suggestTextDescription)

            suggestedUsernamesLayout.visibility = View.GONE


            val `object` = JsonObject()
            val params = JsonObject()
            `object`.addProperty("command", "sn_suggest_username")

            params.addProperty("name", name)

            `object`.add("params", params)

            val dataStr = `object`.toString()
            BaseActivity.showLog("DataStr", dataStr)

            AvtoVseApplication.api.getSuggestedUsername(dataStr)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ suggestedUsernameModel ->

                        loadingGrnzIndicator(false)
                        // A non-200 status or a blank suggestion leaves the field untouched; the
                        // spinner is hidden on both the success and the error path.
                        if (suggestedUsernameModel.status == 200) {

                            if (!suggestedUsernameModel.suggestText.isNullOrBlank()) {
                                var editNicknametText = requireView().findViewById<EditText>(R.id.textInputEditNickname)
                                editNicknametText.setText(suggestedUsernameModel.suggestText)

                                val suggestedUsernamesLayout = requireView().findViewById<LinearLayout>(R.id.suggestedUsernamesLayout)

                                suggestedUsernamesLayout.visibility = View.GONE
                            }
                        }
                    }) {
                        loadingGrnzIndicator(false)
                    }
    }

    /**
     * Passing false before any true call does nothing, because the HUD is only built on show.
     */
    fun loadingGrnzIndicator(isLoading: Boolean) {

        if (isLoading) {
            if (!this::hud.isInitialized) {
                hud = KProgressHUD.create(activity)
                        .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                        .setLabel(AvtoVseApplication.cx.resources
                                .getString(R.string.a_pozhaluysta_podozhdite))
                        .setDetailsLabel(AvtoVseApplication.cx.resources
                                .getString(R.string.a_idet_sverka_dannyh))
                        .setCancellable(true)
                        .setAnimationSpeed(2)
                        .setDimAmount(0.5f)
            }

            hud.show()
        } else if (this::hud.isInitialized) hud.dismiss()
    }
    @Override
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        // androidx Fragment.onAttach(Context) calls this overload too, so the interface check and
        // the assignment also run from there.
        if (activity !is PageFragmentCallbacks) {
            throw ClassCastException(
                "Activity must implement PageFragmentCallbacks")
        }
        mCallbacks = activity
    }

    @Override
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The Bundle is only filled by create(), so a fragment built any other way throws here.
        mKey = getArguments()!!.getString(ARG_KEY)
        // The cast throws if the key resolves to a page of another type.
        mPage = mCallbacks!!.onGetPage(mKey) as CompanyNicknamePage
        // A model passed to create() is kept. Otherwise it is taken from the activity if it is a
        // ReviewFragment.Callbacks that returns a CreateBusinessProfileModel.
        if (model == null) model = (activity as? ReviewFragment.Callbacks)?.onGetModel() as? CreateBusinessProfileModel
    }

    @Override
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView: View = inflater
            .inflate(R.layout.sn_profile_pages_nickname, container, false)
        (rootView.findViewById(android.R.id.title) as TextView).setText(mPage!!.title)
        return rootView
    }

    @Override
    override fun onDetach() {
        super.onDetach()
        mCallbacks = null
    }

    @Override
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Rejects input containing whitespace; not attached to any field
        val whitespaceFilter = InputFilter { source, start, end, dest, dstart, dend ->
            for (i in start until end) {
                if (Character.isWhitespace(source[i])) {
                    return@InputFilter ""
                }
            }
            null
        }

        val suggestedUsernamesLayout = view.findViewById<LinearLayout>(R.id.suggestedUsernamesLayout)
        // Hidden at start; loadSuggestedUsername hides it again after filling a suggestion.
        suggestedUsernamesLayout.visibility = View.GONE

        // Accepts an inserted chunk only if the whole chunk matches the pattern; otherwise the
        // chunk becomes "". For example, pasting "ab c" reaches this filter as "AB C", fails on
        // the space, and is dropped entirely.
        val filter = InputFilter { source, start, end, dest, dstart, dend ->
            val regex = "^[A-Z0-9_.-]{1,25}$"

            var newStr: CharSequence = ""

            // Deletions arrive as an empty source and are passed through unchanged, so erasing is
            // never blocked.
            if (source != "") {
                if (source.toString().matches(regex.toRegex())) {
                    newStr = source
                }
            } else {
                newStr = source
            }

            // The dialog appears only for non-blank rejected chunks. A typed single space is
            // blank, so it is dropped silently.
            if (source.isNotBlank() && !source.toString().matches(regex.toRegex())) {
                val builder = AlertDialog.Builder(requireContext())
                builder.setTitle(AvtoVseApplication.cx.resources.getString(R.string.a__nedopustimyy_simvol))
                        .setMessage(AvtoVseApplication.cx.resources.getString(R.string.a_imya_polizovatelya_mozhet_soderzhati_toliko_latinskie_bukvy_i_tsifry))
                        .setCancelable(false)
                        .setPositiveButton(AvtoVseApplication.cx.resources.getString(R.string.got_it), DialogInterface.OnClickListener { dialog: DialogInterface, id: Int ->
                           dialog.dismiss()
                        })

                val alert = builder.create()
                alert.show()
            }
            newStr
        }

        // Filters run in array order. AllCaps comes first, so lowercase Latin letters pass the
        // uppercase-only pattern. LengthFilter(15) runs last, so a 20-character chunk that matches
        // the 25-character pattern is still cut to fit 15.
        view.findViewById<EditText>(R.id.textInputEditNickname).filters  = arrayOf(InputFilter.AllCaps(),
                    filter,
                    InputFilter.LengthFilter(15))

        val myApplication = requireActivity().application as AvtoVseApplication

        view.findViewById<EditText>(R.id.textInputEditNickname)
                .addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                    }

                    // Every edit, including programmatic setText from the suggestion or the
                    // restore below, passes through here.
                    override fun afterTextChanged(s: Editable?) {
                        if (!TextUtils.isEmpty(s)) {
                          if(model != null) {
                              //verify on server
                              model!!.checkingUsername = true
                              model!!.usernameCheckStatus = false
                              // Captured so that a reply can be compared with the field's text
                              // when it arrives.
                              val requested = s.toString()

                              val checkUsernameTask : Task<ProfileModel> = myApplication
                                                                                  .commonDataRepository
                                                                                  .checkUsername(s.toString())

                              // Only a success listener is attached. If the task fails,
                              // checkingUsername stays true and usernameCheckStatus stays false.
                              checkUsernameTask.addOnSuccessListener { response ->
                                  if (view.findViewById<EditText>(R.id.textInputEditNickname).text.toString() != requested) return@addOnSuccessListener
                                  model!!.checkingUsername = false

                                  // Status 200 marks the name as accepted. Any other status shows
                                  // the server message and stores it, so the page can report the
                                  // same text.
                                  if(response.status == 200) {
                                      model!!.usernameCheckStatus = true
                                      requireView().findViewById<ImageView>(R.id.textViewRequiredInputField)
                                          .setImageResource(R.drawable.done_circle)

                                      requireView().findViewById<TextView>(R.id.successText).visibility = View.VISIBLE

                                      requireView().findViewById<TextView>(R.id.warningText).visibility = View.GONE

                                  } else {
                                      model!!.usernameCheckStatus = false

                                      requireView().findViewById<ImageView>(R.id.textViewRequiredInputField)
                                          .setImageResource(R.drawable.required_circle)

                                      requireView().findViewById<TextView>(R.id.successText).visibility = View.GONE

                                      requireView().findViewById<TextView>(R.id.warningText).visibility = View.VISIBLE

                                      requireView().findViewById<TextView>(R.id.warningText).setText(response.message)

                                      model!!.lastWarningMessage = response.message
                                  }
                              }
                          }

                        } else {
                            requireView().findViewById<ImageView>(R.id.textViewRequiredInputField)
                                    .setImageResource(R.drawable.required_circle)
                            requireView().findViewById<TextView>(R.id.successText).visibility = View.GONE
                            requireView().findViewById<TextView>(R.id.warningText).visibility = View.VISIBLE

                            requireView().findViewById<TextView>(R.id.warningText).setText(AvtoVseApplication.cx.resources.
                            getString(R.string.a_vy_ne_vveli_imya_polizovatelya))

                            if(model != null) {
                                model!!.usernameCheckStatus = false

                                // Copies back the text just shown, so lastWarningMessage matches
                                // the on-screen warning for an empty field.
                                val warningText : TextView? = requireView().findViewById<TextView>(R.id.warningText)

                                if(warningText != null && warningText.text != null) {
                                    model!!.lastWarningMessage = warningText.text.toString()
                                }
                            }
                        }

                        // Stored on every change, including the empty string, so the page
                        // validates the current field content.
                        if(model != null) {
                          if(model!!.profileData != null) {
                              model!!.profileData.nickname = s.toString()
                          }
                        }
                    }
                })

        // Restores a saved nickname into the field; the resulting TextWatcher call runs the server
        // check again.
        if(model != null) {
            if(model!!.profileData.nickname != null && !model!!.profileData.nickname.isBlank()) {
                (view.findViewById<EditText>(R.id.textInputEditNickname) as EditText)
                        .setText(model!!.profileData.nickname)
            }
        }

    }

    /**
     * Called from onAttach(Context); it does nothing.
     */
    override fun onShow() = Unit

    @Override
    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)

        if (model != null) {
            if(menuVisible && model!!.profileData.nickname.isNullOrBlank()) {
                loadSuggestedUsername(model!!.profileData.name)
            }
        }
    }

    @Override
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (getActivity() !is PageFragmentCallbacks) {
            throw ClassCastException(
                "Activity must implement PageFragmentCallbacks")
        }
        mCallbacks = context as PageFragmentCallbacks
        onShow()
    }
    @Override
    override fun validate() = Unit

    companion object {
        private const val ARG_KEY = "profile_nickname"
        /**
         * The model is passed by reference, not through the Bundle, so it does not survive
         * recreation; onCreate's activity fallback covers that case.
         */
        fun create(key: String, model: CreateBusinessProfileModel): CompanyNicknameFragment {
            val args = Bundle()
            args.putString(ARG_KEY, key)
            val fragment = CompanyNicknameFragment()
            fragment.model = model
            fragment.setArguments(args)
            return fragment
        }
    }
}
