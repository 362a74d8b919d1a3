/*
 * Starts video selection from an Activity. pickVideo checks READ_EXTERNAL_STORAGE, and when it is
 * missing, requestPermission asks for it with REQUEST_STORAGE_READ_ACCESS_PERMISSION. When the
 * permission is held, pickVideo builds a chooser intent, falls back to a plain pick intent, and
 * launches it with REQUEST_VIDEO_TRIMMER. Both answers reach the host activity's
 * onRequestPermissionsResult and onActivityResult. After a grant, nothing here opens the picker,
 * so the activity has to call pickVideo again.
 */
package smf.kupiavto.mvp.sn.common

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri

import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import java.text.SimpleDateFormat
import java.util.Locale

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R

class VideoPickerHelper(private val activity: Activity) {
    val REQUEST_CODE: Int = 1;
    var imageUri: Uri? = null
    @SuppressLint("SimpleDateFormat")
    val simpleDateFormat = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US)
    val REQUEST_IMAGE_PICKER: Int = 111;
    var path: ArrayList<Uri> = ArrayList<Uri>()

    private fun requestPermission(permission: String, rationale: String, requestCode: Int) {
        // This is true when Android says a rationale should be shown first. In that case a dialog
        // explains the request before the system prompt.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            // Display a dialog with rationale.
            val builder = AlertDialog.Builder(activity)
            builder.setTitle(AvtoVseApplication.cx.resources.getString(R.string.a_razreshite_pozhaluysta_dostup_k_vashim_video))
                .setMessage(rationale)
                .setPositiveButton(android.R.string.ok) { dialog, id ->
                    ActivityCompat.requestPermissions(
                        activity, arrayOf(permission),
                        requestCode
                    )
                }
                .setNegativeButton(android.R.string.cancel, null)
                .show()
        } else {
            ActivityCompat.requestPermissions(activity, arrayOf<String>(permission), requestCode)
        }
    }

    fun pickVideo() {
        if (ContextCompat.checkSelfPermission(
                this.activity,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // The same string serves as the dialog title and as its message.
            val permissionRationale =
                AvtoVseApplication.cx.resources.getString(R.string.a_razreshite_pozhaluysta_dostup_k_vashim_video)
            requestPermission(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                permissionRationale,
                REQUEST_STORAGE_READ_ACCESS_PERMISSION
            )
        } else {
            // Launch the video picker to let the user select a video.
            var pickIntent: Intent? = ThirdPartyIntentsUtil.getPickFileChooserIntent(
                this.activity,
                null,
                false,
                true,
                "video/*",
                videosMimeTypes.toTypedArray(),
                null
            )
            // The plain pick intent is tried only when the chooser builder returns null.
            if (pickIntent == null) {
                pickIntent = ThirdPartyIntentsUtil.getPickFileIntent(
                    activity, "video/*,",
                    videosMimeTypes.toTypedArray()
                )
            }
            // If both builders return null, nothing is launched and the user sees no response.
            if (pickIntent != null) {
                // Launching through the Activity means the result goes to the activity's
                // onActivityResult, not to any fragment.
                this.activity.startActivityForResult(pickIntent, REQUEST_VIDEO_TRIMMER)
            }
        }
    }

    companion object {
        /**
         * The array holds both bare extensions and video MIME strings.
         */
        val allowedVideoFileExtensions = arrayOf(
            "mkv",
            "mp4",
            "3gp",
            "mov",
            "mts",
            "video/mp4",
            "video/mkv",
            "video/3gp",
            "video/mov"
        )
        /**
         * The size argument sets only the initial capacity. The list starts empty and holds only
         * what is later added.
         */
        val videosMimeTypes = ArrayList<String>(allowedVideoFileExtensions.size)
        /**
         * The two request codes, 1 and 2, let the host tell the picker result apart from the
         * permission result.
         */
        const val REQUEST_VIDEO_TRIMMER = 0x01
        const val REQUEST_STORAGE_READ_ACCESS_PERMISSION = 0x02
        const val EXTRA_INPUT_URI = "EXTRA_INPUT_URI"
    }
}
