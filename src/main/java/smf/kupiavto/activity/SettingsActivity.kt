/*
 * Runs the settings screen: it shows the current user's settings and sends each change to the
 * server as a JSON "saveUser" command through request(type). The user is held in user, which the
 * userData observer fills. Click handlers that read it need that first emission to have arrived.
 * The avatar flow runs pickImage, then the camera permission, then the FishBun album, then
 * onActivityResult with code 27, then uploadImage. The upload callback stores the returned code in
 * uploadCode, which request(3) later sends with the name. Logout sends removeDevice for the stored
 * token, clears the saved session keys and opens the registration screen.
 */
package smf.kupiavto.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.ContentResolver
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager

import com.bumptech.glide.Glide
import com.makeramen.roundedimageview.RoundedImageView
import com.sangcomz.fishbun.FishBun
import com.sangcomz.fishbun.adapter.image.impl.GlideAdapter

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.File

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.data_store.PreferenceHelper
import smf.kupiavto.data_store.PreferenceHelper.set
import smf.kupiavto.fragment.CrudListFragment
import smf.kupiavto.interfaces.MyCallback
import smf.kupiavto.model.Lists
import smf.kupiavto.model.Param
import smf.kupiavto.model.UserData
import smf.kupiavto.model.Value
import smf.kupiavto.mvp.sn.views.notification.SNNotificationSettingsActivity
import smf.kupiavto.mvp.sn.views.signin.GenericRegisterActivity

class SettingsActivity : AppCompatActivity() {

    /**
     * Request code for the camera permission request; onRequestPermissionsResult matches it to
     * know the picker should open.
     */
    private val REQUEST_IMAGE_PICKER = 1111
    /**
     * Uris from the latest picker result; each result replaces the whole list.
     */
    var path = arrayListOf<Uri>()
    /**
     * Avatar code sent as "avatar" by request(3). Each userData emission resets it to the server's
     * avatar code, and each finished upload overwrites it, so the last upload to finish wins.
     */
    lateinit var uploadCode: String
    /**
     * Collects every Value returned by upload callbacks; nothing here ever removes entries.
     */
    var uploadedImageCode = arrayListOf<Value>()
    /**
     * Filled by the userData observer and replaced by a successful saveUser response.
     */
    lateinit var user: UserData
    /**
     * Holds the latest upload subscription; each uploadImage call overwrites it.
     */
    private var disposable: Disposable? = null
    /**
     * Profile edit dialog view, inflated anew on every profile tap; the upload callback checks
     * isInitialized before loading a thumbnail into it.
     */
    lateinit var deleteDialogView: View

    /**
     * Queries the resolver for the Uri and reads the DATA column of the first row; the !! makes a
     * null cursor throw NullPointerException.
     */
    private fun getRealPathFromURI(path: Uri, contentRes: ContentResolver): String {
        val cursor = contentRes.query(path, null, null, null, null)!!
        cursor.moveToFirst()
        return cursor.getString(cursor.getColumnIndex(android.provider.MediaStore.Images.ImageColumns.DATA))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {

            27 -> {
                when (resultCode) {
                    Activity.RESULT_OK -> {

                        if (data != null) {

                            // A missing extra falls back to an empty list, so nothing is uploaded.
                            path = data.getParcelableArrayListExtra("intent_path") ?: arrayListOf()

                            var array = JSONArray()

                            // Each Uri is uploaded separately; callbacks run on the main thread in
                            // completion order, not selection order.
                            for (filePath in path) {

                                uploadImage(filePath, contentResolver, object : MyCallback {
                                    override fun process(result: Any) {
                                        val value = result as Value
                                        BaseActivity.showLog("imageCode", value.code)
                                        uploadedImageCode.add(value)
                                        uploadCode = value.code

                                        var smallImage = value.small

                                        // An upload can finish before the profile dialog was ever
                                        // opened, when deleteDialogView is still unset.
                                        if (this@SettingsActivity::deleteDialogView.isInitialized)
                                            AvtoVseApplication.loadUrl(this@SettingsActivity, smallImage, deleteDialogView.findViewById<RoundedImageView>(R.id.imageViewCreatorAva))

                                        array.put(value.code)
                                    }
                                })
                            }
                        }
                    }
                    else -> {
                        Log.e("ImageOnActivityResult", "error")
                    }
                }
            }
        }
    }

    @SuppressLint("InflateParams")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)

        supportActionBar?.hide()

        findViewById<TextView>(R.id.toolbar_title).text = AvtoVseApplication.cx.resources.getString(R.string.settings)

        findViewById<ImageView>(R.id.toolbar_back_image).setOnClickListener { finish() }

        val app = (application as AvtoVseApplication)

        findViewById<LinearLayout>(R.id.linearLayoutSettings).visibility = View.GONE

        // Every emission hides the progress bar, reveals the settings, hides the region row,
        // resets uploadCode to the server avatar, and syncs both switches.
        app.commonDataRepository.userData.observe(this, {
            findViewById<ProgressBar>(R.id.toolbar_progress_bar).visibility = View.GONE
            user = it
            findViewById<LinearLayout>(R.id.linearLayoutSettings).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.relativeLayoutSettingsRegion).visibility = View.GONE
            uploadCode = user.avatar.code
            findViewById<Switch>(R.id.newsSwitch).isChecked = user.sendNews
            findViewById<Switch>(R.id.unmuteSwitch).isChecked = user.sendPush
        })

        findViewById<RelativeLayout>(R.id.unmuteRelative).setOnClickListener {
            startActivity(Intent(this, SNNotificationSettingsActivity::class.java))
        }

        // Flips the flag locally and updates the switch before sending, then request(2) sends only
        // sendNews.
        findViewById<RelativeLayout>(R.id.newsRelative).setOnClickListener {
            user.sendNews = !user.sendNews
            findViewById<Switch>(R.id.newsSwitch).isChecked = user.sendNews
            request(2)
        }

        // Confirmation dialog for logout; it can be left only through its buttons because
        // setCancelable is false.
        findViewById<LinearLayout>(R.id.relativeLayoutLogOut).setOnClickListener {
            val alert = android.app.AlertDialog.Builder(this)
            alert.setTitle(AvtoVseApplication.cx.resources.getString(R.string.exit))
                    .setMessage(AvtoVseApplication.cx.resources.getString(R.string.a_vy_uvereny))
                    .setCancelable(false)
                    .setPositiveButton(AvtoVseApplication.cx.resources.getString(R.string.yes)) { dialog, which ->
                        val prefs = PreferenceHelper.defaultPrefs(this)
                        // The token is read before the prefs are cleared below, and removeDevice
                        // runs asynchronously, so clearing does not affect the request.
                        removeToken(prefs.getString("token", ""))

                        prefs.set("userid", 0)
                        prefs.set("token", "")
                        prefs.set("current_profile3", "")
                        prefs.set("current_profile_json", "")

                        startActivity(Intent(this, GenericRegisterActivity::class.java))
                        finish()
                    }
                    .setNegativeButton(AvtoVseApplication.cx.resources.getString(R.string.no)) { dialog, which ->
                        alert.create().dismiss()
                    }
            alert.create().show()
        }
        // Opens CrudListFragment with getCities arguments limited to regions. The chosen item only
        // changes the label as "title identifier"; nothing is saved to the server.
        findViewById<RelativeLayout>(R.id.relativeLayoutSettingsRegion).setOnClickListener {

            val arguments = Bundle()
            arguments.putString("command", "getCities")
            arguments.putString("from", "garage")
            arguments.putBoolean("onlyRegion", true)

            val fragmentManager: FragmentManager = supportFragmentManager
            val fragmentTransaction = fragmentManager.beginTransaction()
            val fragment = CrudListFragment()
            fragment.arguments = arguments
            fragment.show(fragmentTransaction, "filter_brand")

            fragment.setOnItemPostCardListener { value, position ->
                val list = value as Lists
                findViewById<TextView>(R.id.textViewSettingsActivityRegionTitle).text = list.title + " " + list.identifier
            }
        }
        // Builds a fresh edit dialog on each tap: the big avatar is loaded via Glide, and the
        // current name is filled in with the cursor placed at its end.
        findViewById<RelativeLayout>(R.id.profileRelative).setOnClickListener {
            deleteDialogView = LayoutInflater.from(this).inflate(R.layout.change_profile, null)
            val alertDialog = AlertDialog.Builder(this).create()
            alertDialog.setView(deleteDialogView)
            Glide.with(this@SettingsActivity).load(user.avatar.big).into(deleteDialogView.findViewById<RoundedImageView>(R.id.imageViewCreatorAva))
            deleteDialogView.findViewById<EditText>(R.id.name).setText(user.name)
            deleteDialogView.findViewById<EditText>(R.id.name).setSelection(deleteDialogView.findViewById<EditText>(R.id.name).text.length)
            deleteDialogView.findViewById<RelativeLayout>(R.id.save).setOnClickListener {
                // Copies the edited name into user, then request(3) sends the name together with
                // the current uploadCode.
                user.name = deleteDialogView.findViewById<EditText>(R.id.name).text.toString()
                request(3)
                alertDialog.dismiss()
            }
            deleteDialogView.findViewById<RelativeLayout>(R.id.cancel).setOnClickListener {
                alertDialog.dismiss()
            }
            deleteDialogView.findViewById<TextView>(R.id.changePhoto).setOnClickListener {
                pickImage()
            }
            alertDialog.show()
        }
    }

    /**
     * Sends {"params":{"token":..., "source":"android"},"command":"removeDevice"}. It only logs on
     * status 200, and the empty error handler ignores failures.
     */
    private fun removeToken(token: String?) {
        val jsonCommand = JSONObject()
        val params = JSONObject()
        params.put("token", token)
        params.put("source", "android")
        jsonCommand.put("params", params)
        jsonCommand.put("command", "removeDevice")
        AvtoVseApplication.api.removeDevice(jsonCommand.toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    if (response != null && response.status == 200) {
                        Log.i("SuccessDeleted", "DeviceId")
                    }
                }, { })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar home button just closes the screen.
            android.R.id.home -> {
                finish()
                return true
            }

            else -> {
                return super.onOptionsItemSelected(item)
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == REQUEST_IMAGE_PICKER) {
            // Only the first grant result is checked; a denial does nothing.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showImagePicker(this)
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    /**
     * The album opens only with the CAMERA permission. Without it, the method requests the
     * permission and returns, and onRequestPermissionsResult opens the picker after a grant.
     */
    fun pickImage() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), REQUEST_IMAGE_PICKER)
            return
        } else
            showImagePicker(this)
    }

    /**
     * type 1 sends sendPush, type 2 sends sendNews, and any other value sends name and avatar. For
     * example, request(2) with sendNews true posts
     * {"params":{"sendNews":true},"command":"saveUser"}.
     */
    fun request(type: Int) {
        val root = JSONObject()
        val params = JSONObject()
        try {
            when {
                type == 1 -> params.put("sendPush", user.sendPush)
                type == 2 -> params.put("sendNews", user.sendNews)
                else -> {
                    params.put("name", user.name)
                    params.put("avatar", uploadCode)
                }
            }
        } catch (e1: JSONException) {
            e1.printStackTrace()
        }
        try {
            root.put("params", params)
            root.put("command", "saveUser")
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val jsonCommand = root.toString()
        AvtoVseApplication.api.getUser(jsonCommand)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ data ->
                    data?.let {
                        if (it.status == 200) {
                            // On status 200 the first returned user replaces the local copy, so
                            // later toggles start from the server's state.
                            user = it.list[0]
                        }
                    }
                }, { t ->
                    Toast.makeText(this, "Error", Toast.LENGTH_SHORT).show()
                })
    }

    fun showImagePicker(activity: Activity) {

        // Opens FishBun's album with a white action bar and black title, limited to one image; its
        // result returns to onActivityResult.
        FishBun.with(activity)
                .setImageAdapter(GlideAdapter())
                .setActionBarColor(Color.parseColor("#ffffff"), Color.parseColor("#ffffff"), true)
                .setActionBarTitleColor(Color.parseColor("#000000"))
                .setActionBarTitle(AvtoVseApplication.cx.resources.getString(R.string.image_)).setMaxCount(1)
                .textOnImagesSelectionLimitReached(activity.getString(R.string.pick_image_limit))
                .textOnNothingSelected(activity.getString(R.string.no_photo_selected))
                .setHomeAsUpIndicatorDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_arrow_back_black_24dp))
                .setOkButtonDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_check_black_24dp))
                .startAlbum()
    }

    /**
     * Resolves the file's real path and MIME type, sends it as multipart part "file" on the io
     * scheduler, and handles the reply on the main thread.
     */
    fun uploadImage(fileUri: Uri, contentRes: ContentResolver, myCallback: MyCallback?) {

        val file = File(getRealPathFromURI(fileUri, contentRes))

        val type = contentRes.getType(fileUri)

        // getType returning null makes the !! throw before any request is made.
        val requestFile = RequestBody.create(MediaType.parse(type!!), file)
        val body = MultipartBody.Part.createFormData("file", file.name, requestFile)

        disposable = AvtoVseApplication.getFSApi().uploadImage(body).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                { data ->
                    if (data.status == 200) {
                        BaseActivity.showLog("STATUS", data.status.toString())
                        // Status 200 passes the first param's value to the callback, which casts
                        // it to Value.
                        myCallback?.process(data.params[0].value)
                    } else {
                        // Any other status is shown as a toast with just the status code.
                        BaseActivity.showToast(this, data.status.toString())
                    }
                }
        ) { error ->
            try {
                // Network errors show their message; any exception thrown while showing the toast
                // is swallowed.
                BaseActivity.showToast(this, error.message)
            } catch (e: Exception) {
            }
        }
    }
}
