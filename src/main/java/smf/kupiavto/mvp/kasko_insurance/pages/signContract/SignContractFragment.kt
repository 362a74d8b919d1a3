/*
 * Handles the signature page of the KASKO wizard. A non-empty SignatureView drawing is written as
 * a PNG into the cache directory and uploaded as a multipart file through getFSApi(). The returned
 * value is then stored in the model's uploadedPhotos under CONTRACT_SIGN. The host activity must
 * implement PageFragmentCallbacks, which supplies the page for this fragment's key. After a
 * successful upload, onPageDataChanged tells the wizard that the page changed; a failed upload
 * shows a connection error toast.
 */
package smf.kupiavto.mvp.kasko_insurance.pages.signContract

import android.app.Activity
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.tech.freak.wizardpager.ui.PageFragmentCallbacks
import com.tech.freak.wizardpager.ui.ReviewFragment

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.FileOutputStream

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.model.Param
import smf.kupiavto.model.Value
import smf.kupiavto.mvp.kasko_insurance.KaskoPageInterface
import smf.kupiavto.mvp.kasko_insurance.KaskoWizardModel

/** Подписание договора КАСКО: подпись пальцем загружается картинкой и становится документом CONTRACT_SIGN */
class SignContractFragment : Fragment(), KaskoPageInterface {

    private var mKey: String? = null
    /**
     * Only create sets this, so a fragment recreated by the system starts with null here and
     * onCreate fetches the model from the activity instead.
     */
    private var model: KaskoWizardModel? = null
    private var mPage: SignContractPage? = null
    private var mCallbacks: PageFragmentCallbacks? = null

    companion object {
        private const val ARG_KEY = "sign_contract_fragment"

        fun create(key: String, model: KaskoWizardModel): SignContractFragment {
            val args = Bundle()
            args.putString(ARG_KEY, key)
            val fragment = SignContractFragment()
            fragment.arguments = args
            fragment.model = model
            return fragment
        }
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        if (activity !is PageFragmentCallbacks) {
            throw ClassCastException("Activity must implement PageFragmentCallbacks")
        }
        mCallbacks = activity
    }

    override fun onDetach() {
        super.onDetach()
        mCallbacks = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mKey = requireArguments().getString(ARG_KEY)
        // mCallbacks was set in onAttach, which runs before this; the cast throws if the page for
        // this key is not a SignContractPage.
        mPage = mCallbacks!!.onGetPage(mKey) as SignContractPage
        if (model == null) model = (activity as? ReviewFragment.Callbacks)?.onGetModel() as? KaskoWizardModel
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.fragment_sign_contract, container, false)
        (rootView.findViewById(android.R.id.title) as TextView).text = mPage!!.title
        rootView.findViewById<Button>(R.id.buttonSignContract).setOnClickListener { sign(rootView.findViewById(R.id.signatureView)) }
        return rootView
    }

    private fun sign(signatureView: SignatureView) {
        if (signatureView.isEmpty) {
            validate()
            return
        }
        // The file name is fixed, so each signing overwrites the previous image.
        val file = File(requireContext().cacheDir, "kasko_sign.png")
        // use closes the stream even when compress throws; PNG is lossless, so the quality of 100
        // has no effect.
        FileOutputStream(file).use { signatureView.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, it) }
        val requestBody = RequestBody.create(MediaType.parse("image/png"), file)
        val fileToUpload = MultipartBody.Part.createFormData("file", file.name, requestBody)
        // The upload runs on the io scheduler, and its result arrives on the main thread, where
        // the model and the UI are touched.
        AvtoVseApplication.getFSApi().uploadImage(fileToUpload)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ imageItem ->
                    if (imageItem.status == 200) {
                        // Only status 200 stores anything, and it takes the value of the first
                        // response param; any other status changes nothing and shows nothing.
                        model!!.uploadedPhotos[KaskoWizardModel.DocumentType.CONTRACT_SIGN] = imageItem.params[0].value
                        model!!.onPageDataChanged(mPage)
                    }
                }, {
                    // A fragment that is already detached has no activity, and then the toast is
                    // skipped.
                    activity?.let { BaseActivity.showToast(it, AvtoVseApplication.cx.resources.getString(R.string.a_oshibka_pri_zagruzke_foto_proverite_soedinenie_s_internetom)) }
                })
    }

    override fun onShow() {
    }

    override fun validate() {
        mPage?.isCompleted
    }
}
