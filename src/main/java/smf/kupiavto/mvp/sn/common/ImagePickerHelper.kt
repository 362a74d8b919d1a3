/*
 * Opens an image picker, or an image-or-video picker, once the activity holds the camera
 * permission.
 */
package smf.kupiavto.mvp.sn.common

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.net.Uri

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import java.text.SimpleDateFormat
import java.util.Locale

import smf.kupiavto.activity.BaseActivity

class ImagePickerHelper(private val activity: Activity) {

    private val simpleDateFormat =  SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US)
    var imageUri: Uri? = null
    private val REQUEST_IMAGE_PICKER = 111
    val REQUEST_CODE = 1
    var path: ArrayList<Uri> = arrayListOf()

    fun pickImage(isSingle: Boolean) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // If the permission is missing, it is requested with code 111 and no picker opens. The
            // caller has to call again after the permission is granted.
            ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.CAMERA), REQUEST_IMAGE_PICKER)
        } else {
            BaseActivity.showImagePicker(activity, isSingle)
        }
    }

    fun pickImageOrVideo(isSingle: Boolean){
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.CAMERA), REQUEST_IMAGE_PICKER)
        } else {
            // With the permission already granted, this call opens the picker for images or
            // videos, single or multiple according to isSingle.
            BaseActivity.showImageOrVideoPicker(activity, isSingle)
        }
    }

}
