/*
 * Photo page of the parts creation wizard: the user picks images, and each one is uploaded to the
 * file server, with the returned values kept in photos. create gives the fragment the wizard
 * model's own photos list, so uploads added here show up through the model without copying. The
 * page shows a single DataInfoListAdapter row whose value is that list. Tapping the row opens the
 * image picker, and onActivityResult starts one upload per picked file. Each successful upload
 * appends to photos and refreshes the row.
 */
package smf.kupiavto.mvp.parts.create.pages.partsPhotos

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.fxn.pix.Pix
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.helpers.LinearLayoutManagerWithSmoothScroller
import smf.kupiavto.model.DataInfoModel
import smf.kupiavto.model.Param
import smf.kupiavto.model.Value
import smf.kupiavto.mvp.kasko_insurance.KaskoPageInterface
import smf.kupiavto.mvp.parts.create.CreatePartsModel
import smf.kupiavto.mvp.post.add.DataInfoListAdapter
import java.io.File
import java.util.Locale

// Фотографии запчасти: выбранные снимки загружаются на файловый сервер, их коды уходят в объявление (photos мастера)
open class PartsPhotosFragment : Fragment(), KaskoPageInterface {

    companion object {
        const val ARG_KEY = "parts_photos"

        fun create(key: String, model: CreatePartsModel): PartsPhotosFragment =
            PartsPhotosFragment().also { it.arguments = Bundle().apply { putString(ARG_KEY, key) }; it.photos = model.photos }
    }

    var photos: MutableList<Value> = ArrayList()
    private lateinit var adapter: DataInfoListAdapter
    private val listData: ArrayList<DataInfoModel> = arrayListOf()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_post_add_photos, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val list = view.findViewById<RecyclerView>(R.id.recyclerViewPhotoCarDetails)
        list.layoutManager = LinearLayoutManagerWithSmoothScroller(requireActivity())
        adapter = DataInfoListAdapter(requireActivity(), listData)
        list.adapter = adapter
        // listData holds only this row, which upload later reaches as index 0.
        listData.add(DataInfoModel(null, "", getString(R.string.not_required), "images", photos, false, 15, false, "", false))
        adapter.notifyDataSetChanged()
        // Any click on the row opens the picker on the host activity.
        adapter.setOnClickListener { _, _ -> BaseActivity.showImagePicker(requireActivity(), false) }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other request codes, a cancelled picker and missing data are ignored.
        if (requestCode != AvtoVseApplication.REQUEST_CODE_IMAGE || resultCode != Activity.RESULT_OK || data == null) return
        // Each path is uploaded on its own, so photos are appended in the order uploads finish,
        // not the order they were picked.
        data.getStringArrayListExtra(Pix.IMAGE_RESULTS)?.forEach { upload(Uri.fromFile(File(it))) }
    }

    private fun upload(uri: Uri) {
        val file = File(uri.path!!)
        // The MIME type comes from the lower-cased file extension and falls back to image/jpeg
        // when unknown; the file is sent as form field "file".
        val mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension.lowercase(Locale.getDefault()))
        val body = MultipartBody.Part.createFormData("file", file.name, RequestBody.create(MediaType.parse(mime ?: "image/jpeg"), file))
        AvtoVseApplication.getFSApi().uploadImage(body)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Only status 200 adds a photo, using the value of the first returned param; other
                // statuses add nothing and show no message.
                if (it.status == 200) {
                    photos.add(it.params[0].value)
                    listData[0].value = photos
                    adapter.notifyDataSetChanged()
                }
            }, {
                // The error toast is shown only while the fragment is still attached to an
                // activity.
                if (activity != null) BaseActivity.showToast(requireActivity(),
                    AvtoVseApplication.cx.resources.getString(R.string.a_oshibka_pri_zagruzke_foto_proverite_soedinenie_s_internetom))
            })
    }

    override fun validate() {
    }

    override fun onShow() {
    }
}
