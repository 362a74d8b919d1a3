/*
 * Captures the front and back of an identity document through CameraActivity. Each returned file
 * is stored in the shared KaskoWizardModel and shown as a downsampled thumbnail. Tapping a
 * thumbnail shoots that one side again. The main button starts a batch that opens the camera for
 * side 1 and then for side 2. The host activity must implement PageFragmentCallbacks, because
 * onAttach stores it and onCreate uses it to find the page. The model comes from create(), or from
 * the activity's ReviewFragment.Callbacks when create() did not set it.
 */
package smf.kupiavto.mvp.kasko_insurance.pages.udoPhotos

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.tech.freak.wizardpager.ui.PageFragmentCallbacks
import com.tech.freak.wizardpager.ui.ReviewFragment

import java.io.File
import java.util.ArrayList

import smf.kupiavto.R
import smf.kupiavto.activity.kasko.CameraActivity
import smf.kupiavto.model.DataInfoModel
import smf.kupiavto.mvp.kasko_insurance.KaskoPageInterface
import smf.kupiavto.mvp.kasko_insurance.KaskoWizardModel
import smf.kupiavto.mvp.post.add.DataInfoListAdapter

class UdoPhotosFragment : Fragment(), KaskoPageInterface {

    private var mKey: String? = null
    private var mCallbacks: PageFragmentCallbacks? = null
    private var mPage: UdoPhotosPage? = null

    /**
     * Set by the take-picture button. While it is true, each camera result reopens the camera for
     * the next picture until currentPic reaches 2.
     */
    var batchPhotos : Boolean = false
    /**
     * Picture id of the shot in progress during a batch: 1 is the front side and 2 is the back
     * side.
     */
    var currentPic : Int = 0

    private var selectedPos = 0
    lateinit var adapter: DataInfoListAdapter
    private var listData: ArrayList<DataInfoModel> = ArrayList()
    private var source: String = "auto"

    private var model: KaskoWizardModel? = null

    /**
     * A result with no Intent is ignored entirely, so an in-progress batch also stops advancing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if(data == null) return

        val filePath  = data.getStringExtra("filePath")
        // A missing picture_id extra falls back to 0. That file is still stored in photos but
        // matches no thumbnail branch below.
        val pictureId = data.getIntExtra("picture_id", 0)

        Log.d("bah", "activity result: " + filePath + " for picture: " + pictureId)
        val file = File(filePath!!)

        // The file is recorded before the existence check, so photos gets an entry even when the
        // file is not on disk.
        model!!.photos[pictureId] = file

        val options = BitmapFactory.Options()
        // The bitmap is decoded at 1/8 of the width and height, for example 4000x3000 becomes
        // 500x375. This keeps thumbnails small in memory.
        options.inSampleSize = 8

        if (file.exists()) {
            val bitmap = BitmapFactory.decodeFile(file.absolutePath, options)
            // Id 1 fills the front thumbnail and udo_1, and id 2 fills the back thumbnail and
            // udo_2. These are the two fields UdoPhotosPage.isCompleted checks.
            when (pictureId) {
                1 -> {
                    val userImage = activity!!.findViewById<View>(R.id.kasko_prepare_first_pic_imageView) as ImageView
                    userImage.setImageBitmap(bitmap)

                    model!!.udo_1 = file
                }
                2 -> {
                    val userImage = activity!!.findViewById<View>(R.id.kasko_prepare_second_pic_imageView) as ImageView
                    userImage.setImageBitmap(bitmap)

                    model!!.udo_2 = file
                }
            }
        }

        // In batch mode the camera is reopened for the next side of the document
        if(batchPhotos) {
            // Trace: the button sets currentPic to 1. The result for 1 raises it to 2 and opens
            // the camera for picture 2. The result for 2 fails the check, which ends the batch.
            if(currentPic < 2) {
                currentPic++
                val intent = Intent(activity, CameraActivity::class.java)
                intent.putExtra("picture_id", currentPic)
                intent.putExtra("source", "udo")
                startActivityForResult(intent, 1)
            } else { // no more pictures needed
                batchPhotos = false
            }
        }

        // Once photos holds two entries, the button is relabeled to retake and restyled,
        // signalling that both sides are captured.
        if (model!!.photos.size == 2) {
            requireView()
                .findViewById<Button>(R.id.kasko_pre_camera_take_picture_btn)
                .setText(resources.getText(R.string.kasko_retake_pictures))

            requireView()
                .findViewById<Button>(R.id.kasko_pre_camera_take_picture_btn)
                .setBackground(resources.getDrawable(R.drawable.bg_circle_corner_secondary_dark, resources.newTheme()))
        }
    }

    /**
     * Throws for any host that does not implement PageFragmentCallbacks, because onCreate
     * dereferences mCallbacks to look up the page.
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

        val args = arguments!!
        mKey = args.getString(ARG_KEY)
        mPage = mCallbacks!!.onGetPage(mKey) as UdoPhotosPage
        // The activity supplies the model only when create() did not, for example when Android
        // re-instantiates the fragment with its no-argument constructor. If either cast fails,
        // model stays null.
        if (model == null) model = (activity as? ReviewFragment.Callbacks)?.onGetModel() as? KaskoWizardModel
    }

    /**
     * The inflated layout must contain an android.R.id.title TextView, which receives the page
     * title.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(
            R.layout.activity_kasko_prepare_camera_udo,
            container, false)

        (rootView.findViewById<View>(android.R.id.title) as TextView).text = mPage!!.title
        return rootView
    }

    /**
     * Drops the reference to the activity so the detached fragment does not keep it.
     */
    override fun onDetach() {
        super.onDetach()
        Log.i("kasko", "fragment detached")
        mCallbacks = null
    }

    /**
     * The thumbnail listeners do not set batchPhotos, so each one triggers a single capture for
     * its side.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<ImageView>(R.id.kasko_prepare_first_pic_imageView).setOnClickListener {
            val intent = Intent(activity, CameraActivity::class.java)
            intent.putExtra("picture_id", 1)
            intent.putExtra("source", "udo")
            // Every camera launch uses request code 1. onActivityResult tells shots apart by the
            // picture_id extra, not by the code.
            startActivityForResult(intent, 1)
        }

        requireView().findViewById<ImageView>(R.id.kasko_prepare_second_pic_imageView).setOnClickListener {
            val intent = Intent(activity, CameraActivity::class.java);
            intent.putExtra("picture_id", 2);
            intent.putExtra("source", "udo")
            startActivityForResult(intent, 1)
        }

        requireView().findViewById<Button>(R.id.kasko_pre_camera_take_picture_btn).setOnClickListener {
            batchPhotos = true
            currentPic = 1

            val intent = Intent(activity, CameraActivity::class.java)
            intent.putExtra("picture_id", currentPic)
            intent.putExtra("source", "udo")
            startActivityForResult(intent, 1)
        }
    }

    /**
     * No checks are needed here, since completion is judged by UdoPhotosPage.isCompleted.
     */
    override fun validate() {
    }

    override fun onShow() {
    }

    companion object {

        /**
         * Bundle key for the page key, written by create() and read back in onCreate.
         */
        private const val ARG_KEY = "preview_kasko_price"

        /**
         * The model is assigned to the field directly instead of going into the arguments Bundle.
         * It therefore lasts only as long as this instance.
         */
        fun create(key: String, model: KaskoWizardModel, source: String): UdoPhotosFragment {
            val args = Bundle()
            args.putString(ARG_KEY, key)

            val fragment = UdoPhotosFragment()
            fragment.model = model
            fragment.arguments = args
            return fragment
        }
    }
}
