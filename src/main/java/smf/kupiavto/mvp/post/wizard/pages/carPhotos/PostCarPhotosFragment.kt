/*
 * Runs the photo step of the post-creation wizard. It shows a single list row of images taken from
 * the shared CreatePostModel, and a tap on that row opens an image picker, asking for camera
 * permission first if it has not been granted. onAttach must run before onCreate, which takes the
 * page and the model from the host activity; onCreateView needs that page for its title, and
 * onViewCreated builds the row. Paths picked by the user come back in onActivityResult, where each
 * becomes a loading placeholder in uploadedImageCode. uploadImage then replaces the placeholder
 * with the server's value or removes it, and model.photos is updated for the page's completeness
 * check.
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
import android.webkit.MimeTypeMap
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.fxn.pix.Pix
import com.tech.freak.wizardpager.ui.PageFragmentCallbacks
import com.tech.freak.wizardpager.ui.ReviewFragment

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.util.Locale

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.helpers.LinearLayoutManagerWithSmoothScroller
import smf.kupiavto.interfaces.MyCallback
import smf.kupiavto.model.DataInfoModel
import smf.kupiavto.model.Param
import smf.kupiavto.model.Value
import smf.kupiavto.mvp.kasko_insurance.KaskoPageInterface
import smf.kupiavto.mvp.post.add.DataInfoListAdapter
import smf.kupiavto.mvp.post.wizard.CreatePostModel

class PostCarPhotosFragment : Fragment(), KaskoPageInterface {

    companion object {
        private const val ARG_KEY = "post_car_model"

        /**
         * The model is set directly on the instance rather than put in the arguments, so only the
         * key goes into the Bundle; onCreate falls back to the activity when the model is missing.
         */
        fun create(key: String, model: CreatePostModel): PostCarPhotosFragment {
            val args = Bundle()
            args.putString(ARG_KEY, key)

            val fragment = PostCarPhotosFragment()
            fragment.arguments = args
            fragment.model = model
            return fragment
        }
    }
    private var mPage: PostCarPhotosPage? = null
    private var mKey: String? = null
    private var mCallbacks: PageFragmentCallbacks? = null
    private var model: CreatePostModel? = null
    private var selectedPos: Int = 0
    /**
     * Passed as the request code of the camera permission request made from the row click handler.
     */
    private val REQUEST_IMAGE_PICKER = 111
    lateinit var adapter: DataInfoListAdapter
    var path:ArrayList<Uri> = ArrayList()
    /**
     * Holds exactly one row, built by getDataInfoAddCar; onActivityResult writes to index 0 on the
     * assumption that this row is there.
     */
    private val listData: ArrayList<DataInfoModel> = arrayListOf()



    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val llmPhotosDetails = LinearLayoutManagerWithSmoothScroller(requireActivity())
        requireView().findViewById<RecyclerView>(R.id.recyclerViewPhotoCarDetails).layoutManager =
            llmPhotosDetails
        requireView().findViewById<RecyclerView>(R.id.recyclerViewPhotoCarDetails).isNestedScrollingEnabled =
            false

        // The adapter keeps a reference to listData, so rows added after this line show up once
        // notifyDataSetChanged runs.
        adapter = DataInfoListAdapter(requireActivity(), listData)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewPhotoCarDetails).adapter = adapter
        listData.addAll(getDataInfoAddCar())
        adapter.notifyDataSetChanged()

        adapter.setOnClickListener { pos, view ->
            val model = listData[pos]
            selectedPos = pos
            // Type 15 is the type that getDataInfoAddCar gives the images row, so only that row
            // reacts to taps.
            when (model.type) {
                15 -> {
                    // Without the camera permission, the picker opens later from
                    // onRequestPermissionsResult; with it, the picker opens at once.
                    if (ContextCompat.checkSelfPermission(
                            requireActivity(),
                            Manifest.permission.CAMERA
                        )
                        != PackageManager.PERMISSION_GRANTED
                    ) requestPermissions(
                        arrayOf(Manifest.permission.CAMERA), REQUEST_IMAGE_PICKER)
                    else BaseActivity.showImagePicker(requireActivity(),  false)
                }
            }
        }

        // Reveals the hint block, hides the button that revealed it, and scrolls to the top so
        // that the hints can be seen.
        requireView().findViewById<TextView>(R.id.textViewPhotoHintBtn).setOnClickListener {
            requireView().findViewById<LinearLayout>(R.id.addPhotoHints).visibility = View.VISIBLE

            requireView().findViewById<TextView>(R.id.textViewPhotoHintBtn).visibility = View.GONE
            requireView().findViewById<ScrollView>(R.id.scrollViewAddPhoto).smoothScrollTo(0, 0)
        }
    }

    /**
     * Builds the images row from model.photos, or from an empty list when there is no model. The
     * same step assigns photos to uploadedImageCode, so uploads append to the list the row
     * displays.
     */
    fun getDataInfoAddCar(): ArrayList<DataInfoModel>{
        val listData: ArrayList<DataInfoModel> = ArrayList()
        var images:ArrayList<Value> = arrayListOf()
        model?.let{
            images = model!!.photos; model!!.uploadedImageCode = model!!.photos
        }

        listData.add(
            DataInfoModel(null, "", getString(R.string.not_required), "images",
                images, false, 15,
                false, "", false))

        return listData
    }

    fun getImageContentUri(context: Context, imageFile: File): Uri? {
        return FileProvider.getUriForFile(context, "smf.kupiavto.fileprovider", imageFile);
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Pix returns the chosen files as plain path strings, and each path is wrapped as a file
        // Uri before it is uploaded.
        if (requestCode == AvtoVseApplication.REQUEST_CODE_IMAGE) {
            if (resultCode == Activity.RESULT_OK) {
                if (requestCode == AvtoVseApplication.REQUEST_CODE_IMAGE && data != null) {
                    //The array list has the image paths of the selected images
                    val returnValue = data.getStringArrayListExtra(Pix.IMAGE_RESULTS)
                    val multipleImagePath: List<Uri>? = returnValue?.map {
                        Uri.fromFile(File(it))  }

                    var listUri = multipleImagePath ?: arrayListOf()
                    for (i in listUri.indices){
                        val uri = listUri[i]
                        // A photo at /sdcard/a.jpg becomes a Value whose first two fields are
                        // "loading_/sdcard/a.jpg", and that Value is shown until its upload
                        // finishes.
                        val uriString = "loading_" + uri.path
                        val value = Value(uriString, uriString, "", "", "", "")
                        model!!.uploadedImageCode.add(value)
                        listData[0].value = model!!.uploadedImageCode
                        // Each selected image starts its own upload inside this loop. With three
                        // images picked, three placeholders are appended and each one is resolved
                        // on its own as its callback arrives.
                        adapter.notifyDataSetChanged()

                        val contentResolver = requireActivity().contentResolver

                        uploadImage(uri, contentResolver, MyCallback { any ->
                            if (any == null) {
                                // On a failed upload the placeholder is removed, so the row drops
                                // that image.
                                model!!.uploadedImageCode.remove(value)
                                listData[0].value = model!!.uploadedImageCode
                                adapter.notifyDataSetChanged()
                                return@MyCallback
                            }
                            val uploadedValue = any as Value
                            BaseActivity.showLog("imageCode", uploadedValue.code)

                            // Replace the "loading_" placeholder with the uploaded image
                            val uriStringIndex = model!!.uploadedImageCode.indexOf(value)
                            model!!.uploadedImageCode.removeAt(uriStringIndex)
                            model!!.uploadedImageCode.add(uriStringIndex, uploadedValue)

                            listData[0].value = model!!.uploadedImageCode
                            adapter.notifyDataSetChanged()

                            // Writing back to photos is what the page's isCompleted counts.
                            model!!.photos = model!!.uploadedImageCode
                        })
                    }
                }
            }
        }
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)

        if (activity is PageFragmentCallbacks) {
            mCallbacks = activity
        } else {
            throw ClassCastException("Activity must implement PageFragmentCallbacks")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // onAttach has already set mCallbacks by this point. The arguments come from create, and
        // without them these lines throw.
        mKey = arguments!!.getString(ARG_KEY)
        mPage = mCallbacks!!.onGetPage(mKey) as PostCarPhotosPage
        // This branch runs only when create did not set the model; the model is then taken from
        // the activity if it implements ReviewFragment.Callbacks.
        if (model == null) model = (activity as? ReviewFragment.Callbacks)?.onGetModel() as? CreatePostModel
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        val rootView =  inflater.inflate(
            R.layout.fragment_post_add_photos, container, false)

        // Set the title view to show the mPage title.
        val titleView = rootView.findViewById<View>(android.R.id.title) as TextView
        titleView.text = mPage!!.title

        return rootView
    }


    override fun onDetach() {
        super.onDetach()
        mCallbacks = null
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Only the first grant result counts. A grant opens the picker, while a denial or an empty
        // result does nothing.
        when (grantResults.firstOrNull()) {
            PackageManager.PERMISSION_GRANTED ->
                BaseActivity.showImagePicker(requireActivity(), false)
            PackageManager.PERMISSION_DENIED -> {
            }
        }
    }

    override fun validate() {

    }

    fun uploadImage(fileUri: Uri, contentRes: ContentResolver, myCallback: MyCallback?) {


            Log.i("uploadImage", fileUri.path.toString())
            // The Uri comes from Uri.fromFile, so its path is a local file path.
            val file = File(fileUri.path)
            // The MIME type is looked up from the lowercased extension, so "IMG.JPG" is looked up
            // as "jpg", giving "image/jpeg".
            val mimeByteArray =
                MimeTypeMap.getSingleton()
                    .getMimeTypeFromExtension(file.extension.toLowerCase(Locale.getDefault()))
            val reqBody: RequestBody = RequestBody.create(MediaType.parse(mimeByteArray), file)
            // The file is sent as a multipart form field named "file".
            val body = MultipartBody.Part.createFormData("file", file.name, reqBody)

            // The upload runs on the IO scheduler, and its result is handled on the main thread,
            // where the callback changes the list and the adapter.
            AvtoVseApplication.getFSApi().uploadImage(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        if (it.status == 200) {
                            BaseActivity.showLog("STATUS", it.status.toString())
                            // On status 200, the value of the first response param is passed to
                            // the callback as the image code.
                            val imageCode = it.params[0].value

                            myCallback?.process(imageCode)
                        } else {
                            BaseActivity.showToast(requireActivity(), it.status.toString())
                            myCallback?.process(null)
                        }
                    },
                    {
                        // The callback gets null before any toast is shown, so the placeholder is
                        // removed even if showing the toast fails.
                        myCallback?.process(null)
                        try {
                            if (it.message != null)
                                BaseActivity.showToast(
                                    requireActivity(),
                                    it.message!!
                                )
                        } catch (e: Exception) {
                            // If showing the error message throws, a generic message is shown
                            // instead, but only while the fragment is still attached to an
                            // activity.
                            if (getActivity() != null)
                                BaseActivity.showToast(
                                    requireActivity(),
                                    AvtoVseApplication.cx.resources.getString(R.string.a_oshibka_pri_zagruzke_foto_proverite_soedinenie_s_internetom)
                                )
                        }
                    })

    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Hosts that do not implement PageFragmentCallbacks fail here at attach time.
        if (activity is PageFragmentCallbacks) {
            mCallbacks = context as PageFragmentCallbacks?
        } else {
            throw ClassCastException("Activity must implement PageFragmentCallbacks")
        }
        onShow()
    }

    override fun onShow() {
    }
}
