/*
 * Runs the photo step of a post-creation wizard: it shows one photo row, opens an image picker
 * (after asking for camera permission), and uploads each picked file while a placeholder stands in
 * the model's image list. The shared SNCreatePostModel comes from create(), or from the host
 * activity after recreation. The page object comes from the activity's PageFragmentCallbacks.
 * onAttach must run before onCreate, because onCreate dereferences mCallbacks. Picker results go
 * from onActivityResult to processUploadedPhotos, which calls uploadImage once per file. Each
 * upload callback then swaps or drops that file's placeholder and refreshes the list.
 */
package smf.kupiavto.mvp.sn.views.posts.create.pages.postPhotos

import android.Manifest
import android.app.Activity
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment

import com.fxn.pix.Pix
import com.tech.freak.wizardpager.ui.PageFragmentCallbacks
import com.tech.freak.wizardpager.ui.ReviewFragment

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.util.Locale

import kotlinx.android.synthetic.main.fragment_post_add_photos.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.data_store.PreferenceHelper
import smf.kupiavto.helpers.LinearLayoutManagerWithSmoothScroller
import smf.kupiavto.interfaces.MyCallback
import smf.kupiavto.model.DataInfoModel
import smf.kupiavto.model.Lists
import smf.kupiavto.model.Param
import smf.kupiavto.model.PlainUploadModel
import smf.kupiavto.model.Value
import smf.kupiavto.mvp.garage.modificationWizard.SNCreateCarActivity
import smf.kupiavto.mvp.kasko_insurance.KaskoPageInterface
import smf.kupiavto.mvp.post.add.DataInfoListAdapter
import smf.kupiavto.mvp.sn.views.posts.create.SNCreatePostModel
import smf.kupiavto.mvp.sn.views.posts.create.pages.CommonWizardListAdapter

class PostPhotosFragment : Fragment(), KaskoPageInterface, CommonWizardListAdapter.Listener {
    private var mPage: PostPhotosPage? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Nested scrolling is turned off so the list does not scroll on its own inside the page.
        recyclerViewPhotoCarDetails.layoutManager = LinearLayoutManagerWithSmoothScroller(requireActivity())
        recyclerViewPhotoCarDetails.isNestedScrollingEnabled = false

        // The adapter is given the same listData instance before it is filled, so the addAll below
        // plus notifyDataSetChanged is what makes the row appear; with a null model the list stays
        // empty.
        adapter = DataInfoListAdapter(requireActivity(), listData)
        recyclerViewPhotoCarDetails.adapter = adapter
        listData.addAll(getDataInfoAddCar())
        adapter.notifyDataSetChanged()

        adapter.setOnClickListener { position, view ->
            val item = listData[position]
            selectedPos = position
            when (item.type) {
                // Type 15 is the photo row built by getDataInfoAddCar; taps on rows of any other
                // type do nothing.
                15 -> {
                    if (ContextCompat.checkSelfPermission(requireActivity(),
                            Manifest.permission.CAMERA) != PackageManager
                            .PERMISSION_GRANTED) {
                        // The answer arrives in onRequestPermissionsResult, which opens the picker
                        // once the camera is granted.
                        ActivityCompat.requestPermissions(requireActivity(),
                            arrayOf(Manifest.permission.CAMERA), REQUEST_IMAGE_PICKER)
                    } else {
                        BaseActivity.showImagePicker(requireActivity(), false)
                    }
                }
            }
        }

        // Reveals the hint panel, hides the button that opened it, and scrolls to the top so the
        // hints are in view.
        textViewPhotoHintBtn.setOnClickListener {
            addPhotoHints.visibility = LinearLayout.VISIBLE
            textViewPhotoHintBtn.visibility = TextView.GONE
            scrollViewAddPhoto.smoothScrollTo(0, 0)
        }

        // When the host is SNCreateCarActivity, the hint text is two strings joined together and
        // the hint button is hidden.
        if (requireActivity() is SNCreateCarActivity) {
            textViewAddPhotosHint.text = AvtoVseApplication.cx.resources.getString(
                R.string.a_vy_mozhete_dobaviti_fotografii_vashego_avto_oni_mogut_byti_ispolizovany_pri_prodazhe_v_buduschem_) + AvtoVseApplication.cx.resources.getString(
                R.string.a_a_esche_my_vybiraem_luchshee_avto_golosovaniem_sredi_polizovateley_obyazatelino_popytayte_vashu_udachu_)
            textViewPhotoHintBtn.visibility = TextView.GONE
        }
    }

    lateinit var adapter: DataInfoListAdapter
    private var selectedPos: Int = 0
    private val REQUEST_IMAGE_PICKER = 111
    var path: ArrayList<Uri> = ArrayList()

    override fun onShow() {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only an OK result for the image request code is handled; the picker returns file paths,
        // each wrapped as a file Uri, and a missing list becomes an empty one, so nothing is
        // uploaded.
        if (requestCode == AvtoVseApplication.REQUEST_CODE_IMAGE) {
            if (resultCode == Activity.RESULT_OK) {
                if (requestCode == AvtoVseApplication.REQUEST_CODE_IMAGE && data != null) {
                    val returnValue: ArrayList<String>? =
                        data.getStringArrayListExtra(Pix.IMAGE_RESULTS)
                    val mValues =
                        returnValue?.map { image -> Uri.fromFile(File(image)) }
                    processUploadedPhotos(mValues ?: ArrayList())
                }
            }
        }
    }

    private var listData: ArrayList<DataInfoModel> = ArrayList()
    private var mCallbacks: PageFragmentCallbacks? = null
    private var mKey: String? = null
    private var model: SNCreatePostModel? = null


    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The type check is done on the activity, and the context is then cast; the callbacks are
        // held until onDetach clears them.
        if (activity !is PageFragmentCallbacks) {
            throw ClassCastException("Activity must implement PageFragmentCallbacks")
        }

        mCallbacks = context as PageFragmentCallbacks
        onShow()
    }

    override fun validate() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        // The arguments must carry ARG_KEY, and mCallbacks must already be set by onAttach, or
        // these non-null assertions throw.
        mKey = args!!.getString(ARG_KEY)
        mPage = mCallbacks!!.onGetPage(mKey) as PostPhotosPage
        // The model is set by create(), but a recreated fragment loses it, so it is fetched again
        // from the activity; it stays null if the activity is not a ReviewFragment.Callbacks.
        if (model == null) model = (activity as? ReviewFragment.Callbacks)?.onGetModel() as? SNCreatePostModel
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // The layout's android.R.id.title view shows the page title, which requires mPage from
        // onCreate.
        val rootView: View =
            inflater.inflate(R.layout.fragment_post_add_photos, container, false)
        (rootView.findViewById(android.R.id.title) as TextView).text = mPage!!.title
        return rootView
    }

    override fun onDetach() {
        super.onDetach()
        mCallbacks = null
    }

    override fun onClick(lists: Lists, position: Int, adapter: CommonWizardListAdapter) {

    }

    /**
     * Builds the single photo row with type 15, key "images" and the model's photos as its value,
     * and returns an empty list when there is no model.
     */
    fun getDataInfoAddCar(): java.util.ArrayList<DataInfoModel> {
        val currency =
            PreferenceHelper.defaultPrefs(requireActivity()).getString(AvtoVseApplication.USER_CURRENCY_SYMBOL, "₸")!!
        val dataProfileInfo: java.util.ArrayList<DataInfoModel> = java.util.ArrayList()
        if (model != null) {
            val selectedImages = ArrayList<Any>()
            val photos = model!!.photos
            // uploadedImageCode is pointed at the photos list, so placeholders and finished codes
            // added later show up in the row's value.
            model!!.uploadedImageCode = model!!.photos
            dataProfileInfo.add(
                DataInfoModel(
                    null,
                    "",
                    getString(R.string.not_required),
                    "images",
                    photos,
                    false,
                    15,
                    false,
                    "",
                    false
                )
            )
        }

        return dataProfileInfo
    }

    /**
     * Wraps a file in a content Uri using the app's FileProvider authority.
     */
    fun getImageContentUri(context: Context, imageFile: File): Uri? {
        return FileProvider.getUriForFile(context, "smf.kupiavto.fileprovider", imageFile)
    }

    /**
     * Each picked Uri gets its own placeholder and its own upload, so several uploads can be in
     * flight at once; it depends on listData[0] already existing, which getDataInfoAddCar ensures
     * when the model is non-null.
     */
    fun processUploadedPhotos(returnValue: List<Uri>) {
        if (model != null) {
            returnValue.forEach { value ->
                // placeholder entry shown until the upload returns the real image code
                val imageCode = "loading_" + value.path
                val mValue = Value(imageCode, imageCode, "", "", "", "")
                model!!.uploadedImageCode.add(mValue)
                listData[0].value = model!!.uploadedImageCode
                adapter.notifyDataSetChanged()

                uploadImage(
                    contentRes = requireActivity().contentResolver,
                    myCallback = object : MyCallback {
                        override fun process(`object`: Any?) {
                            if (`object` == null) {
                                // A null result means the upload failed, so the placeholder is
                                // dropped and the row shrinks back.
                                model!!.uploadedImageCode.remove(mValue)
                                listData[0].value = model!!.uploadedImageCode
                                adapter.notifyDataSetChanged()
                                return
                            }
                            val image = `object` as Value
                            BaseActivity.showLog("imageCode", image.code)
                            // The finished Value replaces its placeholder at the same index, so
                            // order follows the picking order. For example, picking a.jpg then
                            // b.jpg gives [loading_…a.jpg, loading_…b.jpg]; if b finishes first,
                            // only index 1 changes.
                            val index = model!!.uploadedImageCode.indexOf(mValue)
                            model!!.uploadedImageCode.removeAt(index)
                            model!!.uploadedImageCode.add(index, image)
                            listData[0].value = model!!.uploadedImageCode
                            adapter.notifyDataSetChanged()
                            // photos is set to the updated list so that PostPhotosPage's checks
                            // see the new codes.
                            model!!.photos = model!!.uploadedImageCode
                        }
                    },
                    fileUri = value
                )
            }
        }
    }

    /**
     * Sends the file as a multipart part named "file", runs the request on the IO scheduler and
     * delivers the result on the main thread. A 200 status passes the first param's value to the
     * callback. Any other status, or an error, passes null.
     */
    fun uploadImage(fileUri: Uri, contentRes: ContentResolver, myCallback: MyCallback?) {
        Log.i("uploadImage", fileUri.path.toString())

        val file = File(fileUri.path)

        // The MIME type comes from the lowercased extension, so "PHOTO.JPG" is looked up as "jpg".
        val mimeType: String? = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension.lowercase(
            Locale.getDefault()))

        val requestFile = RequestBody.create(MediaType.parse(mimeType), file)
        val photo_send = MultipartBody.Part.createFormData("file", file.name, requestFile)

        AvtoVseApplication.getFSApi()
            .uploadImage(photo_send)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result: PlainUploadModel ->
                if (result.status == 200) {
                    BaseActivity.showLog("STATUS", result.status.toString())
                    // Assumes a 200 response carries at least one param, whose value is cast to
                    // Value by the caller.
                    myCallback?.process(result.params[0].value)
                } else {
                    BaseActivity.showToast(requireActivity(), result.status.toString())
                    myCallback?.process(null)
                }
            }, { error: Throwable ->
                myCallback?.process(null)
                // requireActivity throws if the fragment has been detached by the time the error
                // arrives; the fallback message is then shown only when an activity is still
                // present.
                try {
                    if (error.message != null) {
                        BaseActivity.showToast(requireActivity(), error.message)
                    }
                } catch (e: Exception) {
                    if (activity != null) BaseActivity.showToast(
                        requireActivity(),
                        AvtoVseApplication.cx.resources.getString(R.string.a_oshibka_pri_zagruzke_foto_proverite_soedinenie_s_internetom)
                    )
                }
            })
    }


    companion object {
        private const val ARG_KEY = "PostPhotosFragment"

        /**
         * The key goes into the arguments, which survive recreation; the model is set directly on
         * the field, which does not, hence the fallback in onCreate.
         */
        fun create(key: String, model: SNCreatePostModel): PostPhotosFragment {
            val args = Bundle()
            args.putString(ARG_KEY, key)
            val fragment = PostPhotosFragment()
            fragment.arguments = args
            fragment.model = model
            return fragment
        }
    }

    override fun searchTextChanged(text: String) {
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {
        // Only the first grant result is checked, and the request code is not compared.
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            BaseActivity.showImagePicker(requireActivity(), false)
        }
    }
}
