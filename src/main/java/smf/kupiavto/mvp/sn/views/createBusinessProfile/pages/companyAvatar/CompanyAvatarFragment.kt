/*
 * Wizard page fragment that lets the user pick a company avatar photo, previews it, uploads it and
 * writes the result into the shared CreateBusinessProfileModel. The flow runs as follows: create()
 * stores the page key in the arguments and hands over the model, onAttach requires a
 * PageFragmentCallbacks host, and onCreate resolves the page and, if needed, the model. Then
 * onViewCreated shows any existing avatar and wires the tap to the picker, and onActivityResult
 * uploads the picked file. One lazily built progress HUD is shared by the picker upload path and
 * the separate multipart uploadImage path.
 */
package smf.kupiavto.mvp.sn.views.createBusinessProfile.pages.companyAvatar

import android.app.Activity
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.fxn.pix.Pix
import com.google.android.gms.tasks.OnFailureListener
import com.kaopiz.kprogresshud.KProgressHUD
import com.tech.freak.wizardpager.ui.PageFragmentCallbacks
import com.tech.freak.wizardpager.ui.ReviewFragment

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.interfaces.MyCallback
import smf.kupiavto.model.Avatar
import smf.kupiavto.model.DataInfoModel
import smf.kupiavto.model.Value
import smf.kupiavto.mvp.kasko_insurance.KaskoPageInterface
import smf.kupiavto.mvp.post.add.DataInfoListAdapter
import smf.kupiavto.mvp.sn.common.ImagePickerHelper
import smf.kupiavto.mvp.sn.common.loadImage
import smf.kupiavto.mvp.sn.common.loadImageURI
import smf.kupiavto.mvp.sn.views.createBusinessProfile.CreateBusinessProfileModel

class CompanyAvatarFragment : Fragment(), KaskoPageInterface, OnFailureListener {
    lateinit var adapter: DataInfoListAdapter
    lateinit var hud: KProgressHUD
    /**
     * Set in onAttach and cleared in onDetach, so onCreate, which dereferences it with !!, relies
     * on running while attached.
     */
    private var mCallbacks: PageFragmentCallbacks? = null
    private lateinit var imagePicker: ImagePickerHelper
    private var selectedPos: Int = 0
    /**
     * Resolved in onCreate from mKey; onCreateView reads its title, so onCreate must run first.
     */
    private var mPage: CompanyAvatarPage? = null
    private var mKey: String? = null
    private var listData: ArrayList<DataInfoModel> = arrayListOf()
    private val REQUEST_IMAGE_PICKER = 111
    /**
     * Assigned directly by create() rather than through the arguments, so a recreated fragment
     * starts with null here until onCreate fetches it from the activity.
     */
    private var model: CreateBusinessProfileModel? = null

    /**
     * Queries the resolver for the uri, moves to the first row and reads the MediaStore DATA
     * column as a file path; a null cursor or an empty result makes this throw.
     */
    private fun getRealPathFromURI(path: Uri, contentRes: ContentResolver): String {
        val cursor = contentRes!!.query(path!!, null, null, null, null)
        cursor!!.moveToFirst()
        return cursor!!.getString(cursor!!.getColumnIndex(MediaStore.Images.Media.DATA))
    }

    var path = ArrayList<Uri>()
    var uploadedImageCode = arrayListOf<Value>()

    override fun validate() {

    }

    override fun onShow() {

    }

    fun getDataInfoAddCar(): ArrayList<DataInfoModel> = arrayListOf()

    /**
     * Builds the HUD only on the first true call and reuses it afterwards; a false call before any
     * true call does nothing.
     */
    fun loadingIndicator(loading: Boolean) {
        if (loading) {
            if (!this::hud.isInitialized) {
                hud = KProgressHUD.create(activity)
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setLabel(AvtoVseApplication.cx!!.resources.getString(R.string.a_pozhaluysta_podozhdite))
                    .setDetailsLabel(AvtoVseApplication.cx!!.resources.getString(R.string.a_zagruzhaem_fotografiyu_1635313610313))
                    .setCancellable(false)
                    .setAnimationSpeed(2)
                    .setDimAmount(0.5f)
            }
            hud.show()
        } else {
            if (this::hud.isInitialized) {
                hud.dismiss()
            }

        }
    }

    // Result of the Pix image picker: show the chosen photo and upload it as the avatar
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only picker results with RESULT_OK and data are handled; any other request code passes
        // through to super alone.
        if (requestCode == AvtoVseApplication.REQUEST_CODE_IMAGE && resultCode == Activity.RESULT_OK && data != null) {
            // Pix returns file path strings, turned here into file uris; a missing extra becomes
            // an empty list, and first() then throws NoSuchElementException.
            val uri = (data.getStringArrayListExtra(Pix.IMAGE_RESULTS)?.map { Uri.fromFile(File(it)) }
                ?: arrayListOf()).first()
            // The preview is shown before the upload starts, so it appears even if the upload
            // later fails.
            requireView().findViewById<ImageView>(R.id.profileAvatar).loadImageURI(uri.toString())
            val application = requireActivity().application as AvtoVseApplication
            loadingIndicator(true)
            application.feedPostDataRepository.uploadImage(uri, requireActivity())
                .addOnFailureListener(this)
                .addOnSuccessListener { image ->
                    loadingIndicator(false)
                    // On success the HUD is hidden and the avatar is rebuilt from the returned
                    // code and big URL; failures go to onFailure, since this fragment is the
                    // listener.
                    model!!.profileData.avatar = Avatar(image.code, image.big)
                }
        }
    }

    /**
     * Task failure listener for the avatar upload; it hides the HUD and shows a long error toast.
     */
    override fun onFailure(e: Exception) {

        loadingIndicator(false)
        Toast.makeText(requireActivity(),AvtoVseApplication.cx!!.resources.getString(R.string.a_proizoshla_oshibka_pri_zagruzki_fayla_poprobuyte_esche_raz), Toast.LENGTH_LONG).show()
    }


    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Only the first grant result is checked; on a grant the picker opens again, and a denial
        // does nothing.
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            imagePicker.pickImage(true)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        imagePicker = ImagePickerHelper(requireActivity())


        // Applies when the model already carries a big avatar URL, for example on a return to this
        // page; the check uses the big URL but the preview loads the small one.
        model?.let { model ->
            if (model.profileData.avatar.big.isNullOrEmpty().not()){
                val rawPhoto = requireView().findViewById<ImageView>(R.id.profileAvatar)
                rawPhoto.loadImage(model.profileData.avatar.small)
            }
        }

        requireView()!!.findViewById<ImageView>(R.id.profileAvatar).setOnClickListener {
            imagePicker.pickImage(true)
        }
    }

    /**
     * Resolves the file path and MIME type through the resolver and sends the file as a multipart
     * part named "file". The request runs on the io scheduler and results arrive on the main
     * thread. A status of 200 passes the first returned param value to myCallback; any other
     * status shows that status as a toast.
     */
    fun uploadImage(fileUri: Uri, contentRes: ContentResolver, myCallback: MyCallback? = null) {
        loadingIndicator(true)
        val file = File(getRealPathFromURI(fileUri, contentRes!!))
        val mimeType: String? = contentRes!!.getType(fileUri)

        val requestFile = RequestBody.create(MediaType.parse(mimeType!!), file!!)
        val file2Upload = MultipartBody.Part.createFormData("file", file!!.name, requestFile)
        AvtoVseApplication.FSApi.uploadImage(file2Upload)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { result ->
                    loadingIndicator(false)
                    if (result.status == 200) {

                        BaseActivity.showLog("STATUS", result.status.toString())
                        myCallback?.process(result.params!![0].value)

                    } else {
                        BaseActivity.showToast(requireContext(), result.status.toString())
                    }
                },
                { error ->
                    loadingIndicator(false)
                    // requireContext throws once the fragment is detached, so the error toast is
                    // allowed to fail silently.
                    try {
                        BaseActivity.showToast(requireContext(), error.message)
                    } catch (e: Exception) {
                    }
                }
            )
    }

    companion object {

        /**
         * Argument key under which the wizard page key is stored.
         */
        private const val ARG_KEY = "profile_nickname"

        fun create(key: String, model: CreateBusinessProfileModel): CompanyAvatarFragment {
            val args = Bundle()
            args.putString(ARG_KEY, key)

            val fragment = CompanyAvatarFragment()
            fragment.arguments = args
            fragment.model = model
            return fragment
        }
    }

    /**
     * Older overload; the androidx Fragment onAttach(Context) calls it when hosted by an activity,
     * so the host check runs twice.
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
        // The page registered under this key must be a CompanyAvatarPage, or the cast throws.
        mPage = mCallbacks!!.onGetPage(mKey) as CompanyAvatarPage
        // Fallback after recreation: the model is fetched from an activity implementing
        // ReviewFragment.Callbacks, and it stays null otherwise.
        if (model == null) model = (activity as? ReviewFragment.Callbacks)?.onGetModel() as? CreateBusinessProfileModel

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.sn_profile_pages_avatar, container, false)
        (rootView.findViewById(android.R.id.title) as TextView).text = mPage!!.title

        return rootView
    }

    override fun onDetach() {
        super.onDetach()
        mCallbacks = null
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Checks the host activity, then casts the context, so both are expected to be the same
        // object.
        if (activity !is PageFragmentCallbacks) {
            throw ClassCastException("Activity must implement PageFragmentCallbacks")
        }

        mCallbacks = context as PageFragmentCallbacks
        onShow()
    }
}
