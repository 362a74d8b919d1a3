/*
 * Runs the car-review wizard page where the user picks car photos, shows them as one list item,
 * and uploads each picked image. onAttach stores the host as PageFragmentCallbacks, and onCreate
 * uses it to find the page and the shared CreateCarReviewWizardModel. onViewCreated builds the
 * list from the model's photos and opens the camera permission request or the image picker on tap.
 * onActivityResult adds a "loading_" placeholder Value per image and calls uploadImage, whose
 * callback replaces the placeholder with the server's Value or removes it on failure.
 * model.uploadedImageCode, listData[0].value and the adapter are kept in step after each change.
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
import kotlinx.android.synthetic.main.fragment_post_add_photos.view.*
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
import smf.kupiavto.mvp.sn.views.carReview.createCarReview.wizard.CreateCarReviewWizardModel

class ReviewCarPhotosFragment : Fragment(), KaskoPageInterface  {

    private var mKey: String? = null
    private var mPage: ReviewCarPhotosPage? = null
    private var mCallbacks: PageFragmentCallbacks? = null

    /**
     * Request code passed when asking for the camera permission; onRequestPermissionsResult does
     * not compare it.
     */
    private val REQUEST_IMAGE_PICKER = 111
    private var model : CreateCarReviewWizardModel? = null

    companion object {

        fun create(key: String, model : CreateCarReviewWizardModel): ReviewCarPhotosFragment {
            val args = Bundle()
            args.putString(ARG_KEY, key)
            val fragment = ReviewCarPhotosFragment()
            fragment.arguments = args
            // The model is set on the instance, not in the arguments Bundle, so a recreated
            // fragment starts with it null until onCreate falls back to the activity.
            fragment.model = model
            return fragment
        }

        private const val ARG_KEY = "post_car_model"
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        if (activity !is PageFragmentCallbacks) {
            throw ClassCastException("Activity must implement PageFragmentCallbacks")
        }

        mCallbacks = activity
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (activity !is PageFragmentCallbacks) {
            throw ClassCastException("Activity must implement PageFragmentCallbacks")
        }

        mCallbacks = context as PageFragmentCallbacks
        // onShow is empty here, so this call has no effect.
        onShow()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mKey = arguments!!.getString(ARG_KEY)
        // Needs mCallbacks from onAttach, so onAttach must have run first; the cast throws if the
        // page under mKey is another type.
        mPage = mCallbacks!!.onGetPage(mKey) as ReviewCarPhotosPage
        // Only used when create() was not the path that built this instance.
        if (model == null) model = (activity as? ReviewFragment.Callbacks)?.onGetModel() as? CreateCarReviewWizardModel
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {

        val rootView = inflater.inflate(R.layout.fragment_post_add_photos, container, false)
        (rootView.findViewById(android.R.id.title) as TextView).text = mPage!!.title
        return rootView
    }

    var path = ArrayList<Uri>()
    override fun onDetach() {
        super.onDetach()
        mCallbacks = null
    }


    lateinit var adapter: DataInfoListAdapter


    /**
     * Opens the picker whenever the first result is granted, whatever the requestCode.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when {
            grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED -> {
                BaseActivity.showImagePicker(activity!!, false)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val mLayoutManager = LinearLayoutManagerWithSmoothScroller(activity!!)
        requireView().recyclerViewPhotoCarDetails.layoutManager = mLayoutManager
        requireView().recyclerViewPhotoCarDetails.isNestedScrollingEnabled = false
        // The adapter receives listData itself, so items added on the next line need
        // notifyDataSetChanged to appear.
        adapter = DataInfoListAdapter(activity!!, listData)
        requireView().recyclerViewPhotoCarDetails.adapter = adapter
        listData.addAll(getDataInfoAddCar())
        adapter.notifyDataSetChanged()

        adapter.setOnClickListener { position: Int, _: Any ->
            val dataInfo = listData[position]
            // For item type 15, opens the picker directly when the camera permission is already
            // held, and otherwise asks for it first.
            selectedPos = position
            when (dataInfo.type) {
                // photos item
                15 -> {
                    when {
                        ContextCompat.checkSelfPermission(activity!!, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED -> {
                            ActivityCompat.requestPermissions(activity!!, arrayOf(Manifest.permission.CAMERA), REQUEST_IMAGE_PICKER)
                        }
                        else -> {
                            BaseActivity.showImagePicker(activity!!, false)
                        }
                    }
                }
            }
        }

        requireView().textViewPhotoHintBtn.setOnClickListener {
            requireView().addPhotoHints.visibility = View.VISIBLE
            requireView().textViewPhotoHintBtn.visibility = View.GONE
            requireView().scrollViewAddPhoto.smoothScrollTo(0, 0)
        }
    }


    private var listData= arrayListOf<DataInfoModel>()

    fun uploadImage(fileUri: Uri, contentRes: ContentResolver, myCallback: MyCallback?) {

        val file = File(fileUri.path)


        val imageUri = getImageContentUri(activity!!, file)

        val fileInfo = contentRes.getType(imageUri!!)
        val requestFile = RequestBody.create(MediaType.parse(fileInfo), file)
        val body = MultipartBody.Part.createFormData("file", file.name, requestFile)

        // Subscribes on the io scheduler and observes on the main thread, so callbacks may touch
        // the adapter and the views.
        AvtoVseApplication.getFSApi()!!.uploadImage(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (it.status == 200) {
                        BaseActivity.showLog("STATUS", it.status.toString())

                        myCallback?.process(it.params[0].value)
                    } else {
                        // For a non-200 status, the status code itself is shown as a toast, only
                        // if the fragment still has an activity.
                        activity?.let { act -> BaseActivity.showToast(act, it.status.toString()) }
                        myCallback?.process(null)
                    }
                }, {
                    // The callback runs before any toast, so the placeholder is removed even if
                    // showing the message throws. If the message is null, no toast appears. If
                    // showing it throws, the generic connection error is shown only when an
                    // activity exists.
                    myCallback?.process(null)
                    try {
                        if (it.message != null) {
                            BaseActivity.showToast(activity!!, it.message!!)
                        }
                    } catch (e: Exception) {
                        if (activity != null) {
                            BaseActivity.showToast(activity!!, AvtoVseApplication.cx.resources.getString(R.string.a_oshibka_pri_zagruzke_foto_proverite_soedinenie_s_internetom))
                        }
                    }
                })

    }


    private var selectedPos = 0


    /**
     * Returns one item of type 15 whose value is the model's photos, or an empty list when model
     * is null.
     */
    fun getDataInfoAddCar(): ArrayList<DataInfoModel> {
        val res = ArrayList<DataInfoModel>()
        var photos = arrayListOf<Value>()
        model?.let {
            photos = it.photos!!
            // Starts uploadedImageCode from the current photos, so photos chosen earlier stay
            // ahead of new uploads.
            it.uploadedImageCode = it.photos!!
        }
        res.add(DataInfoModel(null, "", getString(R.string.not_required), "images", photos, false, 15, false, "", false))
        return res
    }

    //get uri of image from File
    fun getImageContentUri(context: Context, imageFile: File): Uri? {
        // The authority must match a FileProvider declared for the app, or getUriForFile throws.
        return FileProvider.getUriForFile(context, "smf.kupiavto.fileprovider", imageFile)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == AvtoVseApplication.REQUEST_CODE_IMAGE && resultCode == Activity.RESULT_OK && requestCode == AvtoVseApplication.REQUEST_CODE_IMAGE && data != null) {
            val uriList: List<Uri> =
                    data.getStringArrayListExtra(Pix.IMAGE_RESULTS)?.map { it -> Uri.fromFile(File(it)) } ?: ArrayList()
            uriList.forEach {
                // For example, the path /x/a.jpg gives the code and name "loading_/x/a.jpg". The
                // placeholder stays until that upload's callback runs.
                val photo = "loading_${it.path}"
                val imageCode = Value(photo, photo, "", "", "", "")
                model!!.uploadedImageCode.add(imageCode)
                // listData holds only the single photos item built by getDataInfoAddCar.
                listData[0].value = model!!.uploadedImageCode
                adapter.notifyDataSetChanged()

                // replaces the loading placeholder with the uploaded image code
                uploadImage(it, activity!!.contentResolver, MyCallback {
                    if (it == null) {
                        model!!.uploadedImageCode.remove(imageCode)
                        listData[0].value = model!!.uploadedImageCode
                        adapter.notifyDataSetChanged()
                        return@MyCallback
                    }
                    val uploadedCode = it as Value
                    BaseActivity.showLog("imageCode", uploadedCode.code)
                    // The index is looked up when the callback runs, because earlier failed
                    // uploads may have removed entries and shifted positions.
                    val index = model!!.uploadedImageCode.indexOf(imageCode)
                    model!!.uploadedImageCode.removeAt(index)
                    model!!.uploadedImageCode.add(index, uploadedCode)
                    listData[0].value = model!!.uploadedImageCode
                    adapter.notifyDataSetChanged()
                    // photos is updated only after a successful upload, so the page's photo count
                    // includes only finished images.
                    model!!.photos = model!!.uploadedImageCode
                })
            }
        }
    }

    override fun onShow() {

    }

    override fun validate() {

    }
}
