/*
 * Runs one wizard page where the user photographs a car or the two sides of a document, uploads
 * each shot, and records the server's result in the shared wizard model. A tap on a thumbnail or
 * on the take-picture button checks permissions and starts CameraActivity. Its result comes back
 * through onActivityResult to prepareUpload and uploadImage, and the upload callback then calls
 * processUploaded and loads the thumbnail. The source enum fixes how many slots are used (five or
 * two) and the request code, and currentPic with batchPhotos chains shots one after another.
 * Instances should come from create, so that the arguments carry the key and the source.
 */
package smf.kupiavto.mvp.kasko_insurance.pages.carPhotos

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
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment

import com.tech.freak.wizardpager.ui.PageFragmentCallbacks
import com.tech.freak.wizardpager.ui.ReviewFragment

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.io.File

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.activity.kasko.CameraActivity
import smf.kupiavto.interfaces.MyCallback
import smf.kupiavto.model.Param
import smf.kupiavto.model.Value
import smf.kupiavto.mvp.kasko_insurance.KaskoPageInterface
import smf.kupiavto.mvp.kasko_insurance.KaskoWizardModel
import smf.kupiavto.mvp.kasko_insurance.KaskoWizardModel.DocumentType
import smf.kupiavto.mvp.kasko_insurance.pages.carPhotos.CarPhotosFragment.PHOTO_SOURCE.*
import smf.kupiavto.mvp.post.add.DataInfoListAdapter

class CarPhotosFragment : Fragment(), KaskoPageInterface {

    /**
     * Page key read from the arguments in onCreate and used to look up mPage through the host
     * callbacks.
     */
    private var mKey: String? = null
    /**
     * Host activity, set in onAttach and cleared in onDetach, so it is null outside that window.
     */
    private var mCallbacks: PageFragmentCallbacks? = null
    /**
     * Wizard model shared with the other pages; uploads are written into its uploadedPhotos map.
     */
    private var model: KaskoWizardModel? = null
    private var mPage: CarPhotosPage? = null
    lateinit var adapter: DataInfoListAdapter
    /**
     * True while the take-picture button's sequence is running, so each camera result starts the
     * next slot.
     */
    var batchPhotos: Boolean = false
    /**
     * One-based slot number of the photo being taken in batch mode, and the slot the camera opens
     * after a permission grant.
     */
    var currentPic: Int = 0
    private var selectedPos: Int = 0

    enum class PHOTO_SOURCE { AUTO, UDO, DRIVER, PASSPORT }

    /**
     * Upload results in capture order; a placeholder holds each slot until its upload finishes.
     */
    private var uploadedImageCode: ArrayList<Value> = ArrayList()

    private var source: PHOTO_SOURCE = PHOTO_SOURCE.AUTO

    /**
     * Number of slots this page fills: 5 for AUTO and 2 for the document sources.
     */
    val photosSize: Int
        get() {
            when (source) {
                PHOTO_SOURCE.AUTO -> return 5
                else -> return 2
            }
        }

    /**
     * resultCode is not read; any result carrying data is handled.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (data == null) return
        val source = data.getSerializableExtra("source") as PHOTO_SOURCE
        // Results whose "source" extra differs from this page's source are ignored, so another
        // photo page does not take them.
        if (this.source != source) return
        val picture_id = data.getIntExtra("picture_id", 0)
        var imageView: ImageView? = null
        // picture_id is the slot number sent in the camera intent; it chooses which of the five
        // image views gets the thumbnail.
        when (picture_id) {
            1 -> imageView = requireView().findViewById(R.id.kasko_prepare_first_pic_imageView)
            2 -> imageView = requireView().findViewById(R.id.kasko_prepare_second_pic_imageView)
            3 -> imageView = requireView().findViewById(R.id.kasko_prepare_third_pic_imageView)
            4 -> imageView = requireView().findViewById(R.id.kasko_prepare_fourth_pic_imageView)
            5 -> imageView = requireView().findViewById(R.id.kasko_prepare_fifth_pic_imageView)
        }
        prepareUpload(imageView!!, data)
        // In batch mode, go on with the next picture until all are taken
        if (batchPhotos) {
            // Example with AUTO: after slot 3 returns, 3 < 5, so the camera opens for slot 4;
            // after slot 5 returns, 5 < 5 fails and batch mode ends. With UDO it ends after slot
            // 2.
            if (currentPic < photosSize)
                prepareCamera(++currentPic)
            else
                batchPhotos = false
        }
        // Once the model's photos count reaches the slot count, the main button is restyled as a
        // retake action.
        if (model!!.photos.size == photosSize) {
            requireView().findViewById<Button>(R.id.kasko_pre_camera_take_picture_btn).text = resources.getText(R.string.kasko_retake_pictures)
            requireView().findViewById<Button>(R.id.kasko_pre_camera_take_picture_btn).background = resources.getDrawable(R.drawable.bg_circle_corner_secondary_dark, resources.newTheme())
        }
    }

    /**
     * The parameter shadows the currentPic field; if permissions must be requested first,
     * onRequestPermissionsResult later opens the camera with the field's value.
     */
    fun prepareCamera(currentPic: Int) {
        val activity = this.activity!!
        val hasCamera = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
        val hasRead = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
        val hasWrite = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED

        if (!hasCamera || !hasRead || !hasWrite) {
            // All three permissions are needed; missing any one of them re-requests all three.
            requestPermissions(arrayOf(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE), 111)
        } else {
            startCamera(currentPic)
        }
    }

    /**
     * The file path comes from the "filePath" extra of the camera result.
     */
    fun prepareUpload(imageView: ImageView, data: Intent?) {
        if (data == null) return
        val fileUri = Uri.fromFile(File(data.getStringExtra("filePath")))
        // A placeholder Value is added at once, so the list position follows capture order even
        // when uploads finish out of order.
        val s = "loading_" + fileUri.path
        val imageFitBitmapValue = Value(s, s, "", "", "", "")
        uploadedImageCode.add(imageFitBitmapValue)

        uploadImage(fileUri, activity!!.contentResolver) { item ->
            val imageCodeValue = item as Value
            BaseActivity.showLog("imageCode", imageCodeValue.code)
            // The callback swaps the placeholder for the real result at the same index.
            val index = uploadedImageCode.indexOf(imageFitBitmapValue)
            uploadedImageCode.removeAt(index)
            uploadedImageCode.add(index, imageCodeValue)
            // source and picture_id are read again from the captured intent, so the callback uses
            // the values from the result it belongs to.
            val source = data.getSerializableExtra("source") as PHOTO_SOURCE
            val picture_id = data.getIntExtra("picture_id", 0)
            processUploaded(source, picture_id, imageCodeValue)
            AvtoVseApplication.loadUrl(imageView.context, imageCodeValue.small, imageView)
        }
    }

    /**
     * Maps the source and slot number to the model's document type, for example DRIVER with slot 2
     * gives DRIVER_LICENSE_BACK_SIDE.
     */
    fun processUploaded(source: PHOTO_SOURCE, picture_id: Int, value: Value) {
        var docType: DocumentType? = null
        when (source) {
            AUTO -> when (picture_id) {
                1 -> docType = DocumentType.CAR_VIEW_FRONT
                2 -> docType = DocumentType.CAR_VIEW_BACK
                3 -> docType = DocumentType.CAR_VIEW_LEFT
                4 -> docType = DocumentType.CAR_VIEW_RIGHT
                5 -> docType = DocumentType.CAR_VIEW_SALON
            }
            UDO -> when (picture_id) {
                1 -> docType = DocumentType.IDENTIFY_CARD_FRONT_SIDE
                2 -> docType = DocumentType.IDENTIFY_CARD_BACK_SIDE
            }
            DRIVER -> when (picture_id) {
                1 -> docType = DocumentType.DRIVER_LICENSE_FRONT_SIDE
                2 -> docType = DocumentType.DRIVER_LICENSE_BACK_SIDE
            }
            PASSPORT -> when (picture_id) {
                1 -> docType = DocumentType.TC_FRONT_SIDE
                2 -> docType = DocumentType.TC_BACK_SIDE
            }
        }
        // Slot numbers outside the source's range leave docType null, and nothing is stored. A
        // retake of the same slot overwrites the earlier entry under the same key.
        if (docType != null) {
            model!!.uploadedPhotos[docType] = value
        }
    }

    /**
     * The host activity must implement PageFragmentCallbacks, otherwise attaching fails with
     * ClassCastException.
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
        mKey = arguments!!.getString(ARG_KEY)
        mPage = mCallbacks!!.onGetPage(mKey) as CarPhotosPage
        // A model set by create is kept; only when it is null, such as after the fragment is
        // recreated, is it taken from a host that implements ReviewFragment.Callbacks.
        if (model == null) model = (activity as? ReviewFragment.Callbacks)?.onGetModel() as? KaskoWizardModel
        // source is read back from the arguments because a recreated fragment loses the field that
        // create set.
        source = arguments!!.getSerializable("source") as PHOTO_SOURCE
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(
                R.layout.activity_kasko_prepare_camera, container, false)
        (rootView.findViewById<View>(android.R.id.title) as TextView).text = mPage!!.getTitle()
        return rootView
    }

    override fun onShow() {

    }

    override fun validate() {

    }

    override fun onDetach() {
        super.onDetach()
        Log.i("kasko", "fragment detached")
        // Drops the reference to the activity once detached; uploads that finish later reach the
        // activity only through null-checked lookups.
        mCallbacks = null
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Only the first grant result is checked, and the camera then opens for the slot held in
        // the currentPic field.
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startCamera(currentPic)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each thumbnail starts a single shot for its own slot, without batch mode.
        requireView().findViewById<ImageView>(R.id.kasko_prepare_first_pic_imageView).setOnClickListener { prepareCamera(1) }
        requireView().findViewById<ImageView>(R.id.kasko_prepare_second_pic_imageView).setOnClickListener { prepareCamera(2) }
        requireView().findViewById<ImageView>(R.id.kasko_prepare_third_pic_imageView).setOnClickListener { prepareCamera(3) }
        requireView().findViewById<ImageView>(R.id.kasko_prepare_fourth_pic_imageView).setOnClickListener { prepareCamera(4) }
        requireView().findViewById<ImageView>(R.id.kasko_prepare_fifth_pic_imageView).setOnClickListener { prepareCamera(5) }
        // The button starts batch mode from slot 1; onActivityResult then moves through the
        // remaining slots.
        requireView().findViewById<Button>(R.id.kasko_pre_camera_take_picture_btn).setOnClickListener {
            batchPhotos = true
            currentPic = 1
            val activity = this.activity!!
            val hasCamera = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
            val hasRead = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
            val hasWrite = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
            if (!hasCamera || !hasRead || !hasWrite) {
                requestPermissions(arrayOf(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE), 111)
            } else {
                val i = Intent(getActivity(), CameraActivity::class.java)
                i.putExtra("picture_id", currentPic)
                i.putExtra("source", source)
                // The request code is the source ordinal: AUTO 0, UDO 1, DRIVER 2, PASSPORT 3.
                startActivityForResult(i, source.ordinal)
            }
        }
        // Document sources hide slots 3 to 5 and show sample front and back images; AUTO keeps the
        // layout's defaults.
        when (source) {
            UDO -> {
                requireView().findViewById<ConstraintLayout>(R.id.constraintLayoutThirdPic).visibility = View.GONE
                requireView().findViewById<ConstraintLayout>(R.id.constraintLayoutFourthPic).visibility = View.GONE
                requireView().findViewById<ConstraintLayout>(R.id.constraintLayoutFifthPic).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.kasko_photo_description_text).text = AvtoVseApplication.cx.resources.getString(R.string.kasko_udo_description)
                requireView().findViewById<ImageView>(R.id.kasko_prepare_first_pic_imageView).setImageResource(R.drawable.udo_front)
                requireView().findViewById<ImageView>(R.id.kasko_prepare_second_pic_imageView).setImageResource(R.drawable.udo_back)
            }
            DRIVER -> {
                requireView().findViewById<ConstraintLayout>(R.id.constraintLayoutThirdPic).visibility = View.GONE
                requireView().findViewById<ConstraintLayout>(R.id.constraintLayoutFourthPic).visibility = View.GONE
                requireView().findViewById<ConstraintLayout>(R.id.constraintLayoutFifthPic).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.kasko_photo_description_text).text = AvtoVseApplication.cx.resources.getString(R.string.a_pozhaluysta_sdelayte_fotografii_vashih_voditeliskih_prav_s_dvuh_storon_kak_ukazano_na_primere)
                requireView().findViewById<ImageView>(R.id.kasko_prepare_first_pic_imageView).setImageResource(R.drawable.driver_licence_front)
                requireView().findViewById<ImageView>(R.id.kasko_prepare_second_pic_imageView).setImageResource(R.drawable.driver_licence_back)

            }
            PASSPORT -> {
                requireView().findViewById<ConstraintLayout>(R.id.constraintLayoutThirdPic).visibility = View.GONE
                requireView().findViewById<ConstraintLayout>(R.id.constraintLayoutFourthPic).visibility = View.GONE
                requireView().findViewById<ConstraintLayout>(R.id.constraintLayoutFifthPic).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.kasko_photo_description_text).text = AvtoVseApplication.cx.resources.getString(R.string.a_pozhaluysta_sdelayte_fotografii_tehnicheskogo_passporta_avto_teh_pasport_s_dvuh_storon_kak_ukazano_na_primere)
                requireView().findViewById<ImageView>(R.id.kasko_prepare_first_pic_imageView).setImageResource(R.drawable.techpassport_front)
                requireView().findViewById<ImageView>(R.id.kasko_prepare_second_pic_imageView).setImageResource(R.drawable.techpassport_back)
            }
            else -> {
            }
        }
    }

    /**
     * The authority string must match a FileProvider declared in the manifest; FileProvider throws
     * IllegalArgumentException for files outside its configured paths.
     */
    fun getImageContentUri(context: Context, imageFile: File): Uri? {
        return FileProvider.getUriForFile(context, "smf.kupiavto.fileprovider", imageFile)
    }

    /**
     * Same intent as the batch button builds: the slot number and source go along so the result
     * can be routed back.
     */
    fun startCamera(currentPic: Int) {
        val i = Intent(getActivity(), CameraActivity::class.java)
        i.putExtra("picture_id", currentPic)
        i.putExtra("source", source)
        startActivityForResult(i, source.ordinal)
    }

    /**
     * A missing file makes it return without a callback or a message.
     */
    fun uploadImage(fileUri: Uri, contentRes: ContentResolver, myCallback: MyCallback?) {
        val file = File(fileUri.path)
                if (!file.exists()) return
        try {
            val contentUri = getImageContentUri(activity!!, file)!!
            // Parsing any Media type file
            val requestBody = RequestBody.create(MediaType.parse(contentRes.getType(contentUri)), file)
            // The multipart field name "file" is the form part the upload endpoint receives.
            val fileToUpload = MultipartBody.Part.createFormData("file", file.name, requestBody)

            val fsApi = AvtoVseApplication.getFSApi()
            // The request runs on the io scheduler and its result is delivered on the main thread,
            // so the callback may touch views.
            fsApi.uploadImage(fileToUpload)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Consumer { imageItem ->
                        if (imageItem.status == 200) {
                            BaseActivity.showLog("STATUS", imageItem.status.toString())
                            // On status 200 the first returned param's value is passed to the
                            // callback, which prepareUpload casts to Value.
                            myCallback?.process(imageItem.params[0].value)
                        } else {
                            // Any other status is only shown as a toast with the code; the
                            // placeholder stays in uploadedImageCode.
                            activity?.let { BaseActivity.showToast(it, imageItem.status.toString()) }
                        }
                    }, Consumer<Throwable> { e ->
                        try {
                            if (e.message != null) {
                                activity?.let { BaseActivity.showToast(it, e.message) }
                            }
                        } catch (e1: Exception) {
                            // Falls back to the generic connection-error message if showing the
                            // error's own message throws.
                            activity?.let { BaseActivity.showToast(it, AvtoVseApplication.cx.resources.getString(R.string.a_oshibka_pri_zagruzke_foto_proverite_soedinenie_s_internetom)) }
                        }

                    })
        } catch (e: Exception) {
        }

    }

    companion object {

        /**
         * Bundle key for the page key; the value is only a key name, not data.
         */
        private val ARG_KEY = "preview_kasko_price"

        /**
         * Sets the model and source directly for immediate use, and also puts key and source in
         * the arguments so onCreate can restore them after recreation.
         */
        fun create(key: String, model: KaskoWizardModel, source: PHOTO_SOURCE): CarPhotosFragment {
            val args = Bundle()
            args.putString(ARG_KEY, key)
            args.putSerializable("source", source)
            val fragment = CarPhotosFragment()
            fragment.model = model
            fragment.arguments = args
            fragment.source = source
            return fragment
        }
    }
}
