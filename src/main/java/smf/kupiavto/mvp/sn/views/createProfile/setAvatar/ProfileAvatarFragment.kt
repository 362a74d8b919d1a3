/*
 * Avatar step of the profile-creation wizard. When the view is created, the fragment shows any
 * non-default avatar already in the shared CreateProfileModel, and a tap on the avatar opens the
 * image picker. The picked file comes back through onActivityResult, where it is previewed and
 * uploaded through the application's feedPostDataRepository. On success it is stored as the
 * model's avatar. One lazily built progress HUD covers the upload and is hidden on success or in
 * onFailure.
 */
package smf.kupiavto.mvp.sn.views.createProfile.setAvatar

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

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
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
import smf.kupiavto.model.PlainUploadModel
import smf.kupiavto.model.Value
import smf.kupiavto.mvp.kasko_insurance.KaskoPageInterface
import smf.kupiavto.mvp.post.add.DataInfoListAdapter
import smf.kupiavto.mvp.sn.common.ImagePickerHelper
import smf.kupiavto.mvp.sn.common.loadImageURI
import smf.kupiavto.mvp.sn.views.createProfile.CreateProfileModel

/**
 * OnFailureListener lets the repository upload task report its errors straight to onFailure.
 */
class ProfileAvatarFragment : Fragment(), KaskoPageInterface, OnFailureListener {

    private val REQUEST_IMAGE_PICKER: Int = 111

    private var mKey: String? = null
    private var mCallbacks: PageFragmentCallbacks? = null
    private var mPage: ProfileAvatarPage? = null
    /**
     * create() sets this field directly. It stays null when the fragment is built another way,
     * such as being restored by the FragmentManager, and onCreate then asks the activity for the
     * model.
     */
    private var  model: CreateProfileModel? = null

    /**
     * Created on the first loadingIndicator(true) and reused after that, so every other use checks
     * isInitialized first.
     */
    lateinit var hud: KProgressHUD

    lateinit var adapter: DataInfoListAdapter

    private var listData: ArrayList<DataInfoModel> = ArrayList()
    private var selectedPos = 0

    var path: ArrayList<Uri> = ArrayList<Uri>()
    var uploadedImageCode: ArrayList<Value> = ArrayList()

    private lateinit var imagePicker: ImagePickerHelper

    companion object {
        private const val ARG_KEY = "profile_nickname"

        /**
         * Only the key goes into the arguments. The model is set on the instance, so it is not
         * restored if the fragment is recreated.
         */
        fun create(key: String, model: CreateProfileModel): ProfileAvatarFragment {
            val args = Bundle()
            args.putString(ARG_KEY, key)

            val fragment = ProfileAvatarFragment()
            fragment.arguments = args
            fragment.model = model

            return fragment
        }
    }

    val dataInfoAddCar: ArrayList<DataInfoModel>
        get() = ArrayList()

    /**
     * Turns a content URI into a file path by reading the DATA column of the first row. A null
     * cursor throws at the !!.
     */
    private fun getRealPathFromURI(path: Uri, contentRes: ContentResolver): String? {
        val cursor = contentRes.query(path, null, null, null, null)!!
        cursor.moveToFirst()
        return cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA))
    }

    /**
     * The request runs on Schedulers.io and is observed on the main thread, so the HUD and the
     * toasts are only touched on the UI thread. Only status 200 counts as success: the value of
     * the first params entry then goes to myCallback. Any other status is shown as a toast with
     * just the number.
     */
    fun uploadImage(fileUri: Uri, contentRes: ContentResolver, myCallback: MyCallback?) {
        loadingIndicator(true)
        val fileUpload = File(getRealPathFromURI(fileUri, contentRes))

        // The MIME type comes from the content resolver for the original URI, and a null type
        // throws at the !!.
        val reqFile = RequestBody.create(
            MediaType.parse(contentRes.getType(fileUri)!!), fileUpload
        )
        val body = MultipartBody.Part.createFormData("file", fileUpload.name, reqFile)
        val fsApi = AvtoVseApplication.FSApi
        val call = fsApi.uploadImage(body)
        call.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ model: PlainUploadModel ->
                loadingIndicator(false)
                if (model.status == 200) {
                    BaseActivity.showLog("STATUS", model.status.toString())
                    if (myCallback != null) {
                        myCallback.process(model.params[0].value)
                    }
                } else {
                    BaseActivity.showToast(requireContext(), model.status.toString())
                }
            }) { e: Throwable ->
                loadingIndicator(false)
                // requireContext throws if the fragment has been detached by the time the request
                // fails. The catch drops the toast in that case.
                try {
                    BaseActivity.showToast(requireContext(), e.message)
                } catch (ignored: Exception) {

                }
            }
    }


    /**
     * One HUD instance is shared by all uploads. A call with false before any call with true does
     * nothing.
     */
    fun loadingIndicator(loading: Boolean) {
        if (loading) {
            if (!::hud.isInitialized) {
                hud = KProgressHUD.create(activity)
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setLabel(  AvtoVseApplication.cx.resources.getString(R.string.a_pozhaluysta_podozhdite))
                    .setDetailsLabel( AvtoVseApplication.cx.resources.getString(R.string.a_zagruzhaem_fotografiyu_1635313610313))
                    .setCancellable(false)
                    .setAnimationSpeed(2)
                    .setDimAmount(0.5f)
            }
            hud.show()
        } else {
            if (::hud.isInitialized) {
                try {
                    hud.dismiss()
                } catch (e: java.lang.Exception) {

                }
            }
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Result of the Pix image picker
        if (requestCode == AvtoVseApplication.REQUEST_CODE_IMAGE && resultCode == Activity.RESULT_OK) {
            // Only the first picked path is used, and first() throws if the picker returns an
            // empty list.
            if (requestCode == AvtoVseApplication.REQUEST_CODE_IMAGE && data != null) {
                val uri = data.getStringArrayListExtra(Pix.IMAGE_RESULTS)?.map {
                    Uri.fromFile(File(it))
                } ?: emptyList()

                val imageUri = uri.first()

                // The local file is previewed at once, before the upload finishes.
                view?.findViewById<ImageView>(R.id.profileAvatar)!!.apply {
                    loadImageURI(this, imageUri.toString())
                }

                val app = requireActivity().application as AvtoVseApplication


                loadingIndicator(true)


                // A failure goes to onFailure, which hides the HUD and shows a toast. On success
                // the HUD is hidden, and if a model is present its avatar is set from the uploaded
                // image's code and big URL. Without a model, the result is dropped.
                app.feedPostDataRepository.uploadImage(imageUri, requireActivity())
                    .addOnFailureListener(this)
                    .addOnSuccessListener {image ->
                        loadingIndicator(false)

                        model?.let {

                            val avatar = Avatar(image.code, image.big)
                            it.profileData.avatar = avatar

                        }


                    }
            }

        }
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        if (activity !is PageFragmentCallbacks) {
            throw ClassCastException("Activity must implement PageFragmentCallbacks")
        }

        mCallbacks = activity
    }

    /**
     * The check looks at the host activity, while the cast uses context. Both assign the same
     * callbacks as onAttach(Activity), and then onShow runs.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (activity !is PageFragmentCallbacks) {
            throw ClassCastException("Activity must implement PageFragmentCallbacks")
        }

        mCallbacks = context as PageFragmentCallbacks
        onShow()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This relies on onAttach having already set mCallbacks and on create() having supplied
        // the arguments. The page found for the key must be a ProfileAvatarPage, or the cast
        // throws.
        mKey = arguments!!.getString(ARG_KEY)
        mPage = mCallbacks!!.onGetPage(mKey) as ProfileAvatarPage
        if (model == null) model = (activity as? ReviewFragment.Callbacks)?.onGetModel() as? CreateProfileModel
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView =
            inflater.inflate(R.layout.sn_profile_pages_avatar, container, false);
        (rootView.findViewById<View>(android.R.id.title) as TextView).text = mPage!!.title

        return rootView
    }

    override fun onDetach() {
        super.onDetach()
        mCallbacks = null
    }

    override fun onFailure(exception: Exception) {
        loadingIndicator(false)
        Toast.makeText(
            requireActivity(),
            AvtoVseApplication.cx.resources.getString(R.string.a_proizoshla_oshibka_pri_zagruzki_fayla_poprobuyte_esche_raz),
            Toast.LENGTH_LONG
        ).show()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Only the first grant result is checked. If it is granted, the picker opens with the same
        // argument as the avatar tap.
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            imagePicker.pickImage(true)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        model?.let {
            if(it.profileData.avatar.isNotDefault()) {
                // The stored small URL loads with no disk cache, and the add-photo drawable shows
                // while it loads.
                Glide.with(this)
                    .load(it.profileData.avatar.small)
                    .apply(RequestOptions().placeholder(R.drawable.sn_ic_add_photo))
                    .apply(RequestOptions().centerCrop())
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(view?.findViewById<ImageView>(R.id.profileAvatar) as ImageView)
            }
        }

        // The lateinit imagePicker is assigned here. onRequestPermissionsResult uses it and would
        // throw if it arrived before this point.
        imagePicker = ImagePickerHelper(requireActivity())

        view?.findViewById<ImageView>(R.id.profileAvatar)!!.setOnClickListener {
            imagePicker.pickImage(true)
        }
    }

    override fun onShow() {

    }

    override fun validate() {

    }
}
