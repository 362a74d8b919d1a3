/*
 * Lets the user attach photos to a car question in the wizard and uploads each chosen image to the
 * server. onViewCreated builds a one-entry list from the model's existing photos and gives it to
 * DataInfoListAdapter. Tapping that entry opens the image picker, first asking for camera
 * permission if needed. onActivityResult turns the picked paths into file URIs and adds a
 * "loading_" placeholder to model.uploadedImageCode for each one. uploadImage then posts the file
 * and reports back through MyCallback, which swaps the placeholder for the server's Value or
 * removes it. The model must be set, through create or the onCreate fallback, before any of this
 * runs.
 */
package smf.kupiavto.mvp.post.wizard.pages.carPhotos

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

import kotlinx.android.synthetic.main.fragment_post_add_photos.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.helpers.LinearLayoutManagerWithSmoothScroller
import smf.kupiavto.interfaces.MyCallback
import smf.kupiavto.model.DataInfoModel
import smf.kupiavto.model.Value
import smf.kupiavto.mvp.kasko_insurance.KaskoPageInterface
import smf.kupiavto.mvp.post.add.DataInfoListAdapter
import smf.kupiavto.mvp.sn.views.carQuestion.createCarQuestion.CreateCarQuestionWizardModel

class QuestionCarPhotosFragment : Fragment(), KaskoPageInterface {
    private var mKey: String? = null
    private var mCallbacks: PageFragmentCallbacks? = null
    private var mPage: QuestionCarPhotosPage? = null
    /**
     * Set by create, or recovered in onCreate when null; if it is still null, getDataInfoAddCar
     * returns an empty photo list.
     */
    private var model: CreateCarQuestionWizardModel? = null

    var path: ArrayList<Uri> = ArrayList()

    /**
     * Request code sent with the camera permission request.
     */
    private val REQUEST_IMAGE_PICKER = 111
    private var listData = ArrayList<DataInfoModel>()
    private var selectedPos = 0
    lateinit var adapter: DataInfoListAdapter

    companion object {
        private const val ARG_KEY = "post_car_model"

        /**
         * The key goes into the arguments Bundle so it survives fragment recreation; model is a
         * plain field, which is why onCreate has a fallback for it.
         */
        fun create(
            key: String,
            model: CreateCarQuestionWizardModel
        ): QuestionCarPhotosFragment {
            val args = Bundle()
            args.putString(ARG_KEY, key)
            val fragment = QuestionCarPhotosFragment()
            fragment.arguments = args
            fragment.model = model
            return fragment
        }
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        // The same check is repeated in the Context overload of onAttach.
        if (activity !is PageFragmentCallbacks) {
            throw ClassCastException("Activity must implement PageFragmentCallbacks")
        }
        mCallbacks = activity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mKey = arguments!!.getString(ARG_KEY)
        // Finds this fragment's page by key; the cast throws if that key maps to a different page
        // type.
        mPage = mCallbacks!!.onGetPage(mKey) as QuestionCarPhotosPage
        // Covers a recreated fragment whose model field was lost, by asking the hosting activity
        // for the wizard model.
        if (model == null) model = (activity as? ReviewFragment.Callbacks)?.onGetModel() as? CreateCarQuestionWizardModel
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView: View =
            inflater.inflate(R.layout.fragment_post_add_photos, container, false)
        (rootView.findViewById<View>(android.R.id.title) as TextView).text = mPage!!.title

        return rootView
    }

    override fun onDetach() {
        super.onDetach()
        // Drops the activity reference so a detached fragment does not hold it.
        mCallbacks = null
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Only one permission is ever requested, so only the first result is checked; a denial
        // does nothing.
        if (grantResults.isNotEmpty() && grantResults.get(0) == PackageManager.PERMISSION_GRANTED) {
            BaseActivity.showImagePicker(requireActivity(), false)
        }

    }


    override fun onShow() {

    }

    override fun validate() {

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerViewPhotoCarDetails.layoutManager = LinearLayoutManagerWithSmoothScroller(requireActivity())
        recyclerViewPhotoCarDetails.isNestedScrollingEnabled = false

        // The adapter wraps listData itself, so the entries added on the next line appear after
        // notifyDataSetChanged.
        adapter = DataInfoListAdapter(requireActivity(), listData)
        recyclerViewPhotoCarDetails.adapter = adapter

        listData.addAll(getDataInfoAddCar())
        adapter.notifyDataSetChanged()
        adapter.setOnClickListener { i, o ->
            val model = listData.get(i)
            selectedPos = i
            // Only type 15 reacts, and that is the type of the single entry built by
            // getDataInfoAddCar.
            when (model.type) {
                15 -> {
                    // Without camera permission, the picker is opened later from
                    // onRequestPermissionsResult once the permission is granted.
                    if (ContextCompat.checkSelfPermission(
                            requireActivity(),
                            Manifest.permission.CAMERA
                        )
                        != PackageManager.PERMISSION_GRANTED
                    ) {
                        // ВОТ ТУТ -- эта функция запускает диалог с выбором разрешения
                        ActivityCompat.requestPermissions(
                            requireActivity(),
                            arrayOf(Manifest.permission.CAMERA),
                            REQUEST_IMAGE_PICKER
                        )
                    } else {
                        BaseActivity.showImagePicker(requireActivity(), false)
                    }
                }
            }
        }

        // Shows the hint panel, hides its own button, and scrolls to the top so the hints are in
        // view.
        textViewPhotoHintBtn.setOnClickListener {
            addPhotoHints.visibility = View.VISIBLE
            textViewPhotoHintBtn.visibility = View.GONE
            scrollViewAddPhoto.smoothScrollTo(0, 0)
        }

    }

    /**
     * Builds the single "images" entry from the model's current photos. It also sets
     * uploadedImageCode from photos, so new uploads are added after photos that are already there.
     */
    fun getDataInfoAddCar(): ArrayList<DataInfoModel> {
        val listDataInfo = ArrayList<DataInfoModel>()
        var insuranceImage = ArrayList<Value>()

        if (model != null) {
            insuranceImage = model!!.photos
            model!!.uploadedImageCode = model!!.photos
        }
        listDataInfo.add(
            DataInfoModel(
                null,
                "",
                getString(R.string.not_required),
                "images",
                insuranceImage,
                false,
                15,
                false, "", false
            )
        )

        return listDataInfo
    }

    /**
     * The authority must match the FileProvider declared for the app; FileProvider throws
     * IllegalArgumentException for files outside its configured paths.
     */
    fun getImageContentUri(context: Context, imageFile: File): Uri? {
        return FileProvider.getUriForFile(
            context,
            "smf.kupiavto.fileprovider", imageFile
        )
    }

    fun uploadImage(fileUri: Uri, contentRes: ContentResolver, myCallback: MyCallback?) {
        Log.d("uploadImage", "fileURI is null?: " + (fileUri != null))
        Log.d("uploadImage", "fileURI to string: $fileUri")
        val sourceFile = File(fileUri.path!!)
        val contentURI = FileProvider.getUriForFile(
            requireActivity(),
            "smf.kupiavto.fileprovider",
            sourceFile
        )
        Log.d("uploadImage", "contentURI: $contentURI")
        // The content URI is used only so ContentResolver can report a MIME type; if getType
        // returns null, the !! throws before any request is made.
        val mediaType = MediaType.parse(contentRes.getType(contentURI)!!)
        Log.d("uploadImage", "mediaType: $mediaType")
        val file = RequestBody.create(mediaType, sourceFile)
        val body = MultipartBody.Part.createFormData("file", sourceFile.name, file)

        // The request runs on the io scheduler and results arrive on the main thread, so the
        // toasts and the callback can touch the UI.
        AvtoVseApplication.getFSApi().uploadImage(body)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ model ->
                if (model.status == 200) {
                    BaseActivity.showLog("STATUS", model.status.toString())
                    if (myCallback != null) myCallback.process(model.params[0].value)
                } else {
                    BaseActivity.showToast(requireActivity(), model.status.toString())
                    myCallback?.process(null)
                }
            }) { e ->
                myCallback?.process(null)
                // If showing the error message throws, for example because the fragment is no
                // longer attached, a generic upload-error toast is shown only when an activity is
                // still present.
                try {
                    if (e.message != null) e.message?.let { BaseActivity.showToast(requireActivity(), it) }
                } catch (ex: Exception) {

                    if (activity != null)
                        BaseActivity.showToast(requireActivity(), AvtoVseApplication.cx.resources.getString(R.string.a_oshibka_pri_zagruzke_foto_proverite_soedinenie_s_internetom))
                }
            }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (activity !is PageFragmentCallbacks) {
            throw ClassCastException("Activity must implement PageFragmentCallbacks")
        }
        mCallbacks = context as PageFragmentCallbacks

        onShow()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled picker, or any other request code, is ignored.
        if (requestCode == AvtoVseApplication.REQUEST_CODE_IMAGE && resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                AvtoVseApplication.REQUEST_CODE_IMAGE -> {
                    // Missing extras give an empty list, so nothing is uploaded.
                    val returnValue: ArrayList<String>? =
                        data?.getStringArrayListExtra(Pix.IMAGE_RESULTS)
                    val returnUriValue: List<Uri> =
                        returnValue?.map { item -> Uri.fromFile(File(item)) }
                            ?: ArrayList<Uri>()

                    // Each image gets its own placeholder and upload, so the uploads finish
                    // independently. For example, picking two images shows two loading entries,
                    // each replaced as its own upload returns.
                    returnUriValue.forEach { uri ->
                        val loadingCode = Value(
                            "loading_" + uri.path, "loading_" + uri.path,
                            "", "", "", ""
                        )
                        model!!.uploadedImageCode.add(loadingCode)
                        // Assumes the single entry built by getDataInfoAddCar sits at index 0.
                        listData[0].value = model!!.uploadedImageCode
                        adapter.notifyDataSetChanged()
                        val contentResolver = requireActivity().contentResolver
                        uploadImage(uri, contentResolver, object : MyCallback {
                            override fun process(value: Any?) {
                                // A null value means the upload failed, so only this image's
                                // placeholder is removed.
                                if (value == null) {
                                    model!!.uploadedImageCode.remove(loadingCode)
                                    listData[0].value = model!!.uploadedImageCode
                                    adapter.notifyDataSetChanged()
                                    return
                                }
                                value as Value

                                BaseActivity.showLog("imageCode", value.code)
                                // Replace the placeholder entry with the uploaded image at the same position
                                val index = model!!.uploadedImageCode.indexOf(loadingCode)
                                model!!.uploadedImageCode.removeAt(index)

                                model!!.uploadedImageCode.add(index, value)
                                listData[0].value = model!!.uploadedImageCode
                                adapter.notifyDataSetChanged()

                                // photos is updated only after a successful upload, so it never
                                // picks up a placeholder added since the last success.
                                model!!.photos = model!!.uploadedImageCode
                            }
                        })
                    }

                }
            }
        }


    }
}
