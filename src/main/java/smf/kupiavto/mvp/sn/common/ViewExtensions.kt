/*
 * Glide-based image loading, the caption text style and toasts. Each helper is an extension
 * function with a same-named top-level twin under its own JVM name, so Java code can call both
 * through the ViewExtensions class.
 */
@file:JvmName("ViewExtensions")

package smf.kupiavto.mvp.sn.common

import android.content.Context
import android.graphics.Typeface
import android.net.Uri
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.bumptech.glide.Glide

/**
 * Glide ties the request to the view, so loading a new address into a reused view replaces the
 * earlier one.
 */
fun ImageView.loadImage(url: String?) {
    Glide.with(this).load(url).into(this)
}

/**
 * Gives the non-extension twin a distinct JVM name so that it does not clash with the extension's
 * compiled signature.
 */
@JvmName("loadImageInto")
fun loadImage(view: ImageView, url: String?) = view.loadImage(url)

// Картинка скрывается, если адреса нет
fun ImageView.loadImageOrHide(url: String?) {
    // A null or empty address hides the view. Otherwise the view is made visible again, because a
    // recycled view may have been hidden by an earlier call.
    if (url.isNullOrEmpty()) {
        visibility = View.GONE
    } else {
        visibility = View.VISIBLE
        loadImage(url)
    }
}

@JvmName("loadImageOrHideInto")
fun loadImageOrHide(view: ImageView, url: String?) = view.loadImageOrHide(url)

// Локальный файл (content://, file://) или адрес в сети
fun ImageView.loadImageURI(uri: String?) {
    Glide.with(this).load(if (uri.isNullOrEmpty()) null else Uri.parse(uri)).into(this)
}

@JvmName("loadImageURIInto")
fun loadImageURI(view: ImageView, uri: String?) = view.loadImageURI(uri)

fun loadImageWithPlaceholder(view: ImageView, url: String?, placeholder: Int) {
    // The same resource is shown while loading and when loading fails.
    Glide.with(view).load(url).placeholder(placeholder).error(placeholder).into(view)
}

fun ImageView.loadUserPhoto(url: String?) {
    // The photo is cropped to a circle.
    Glide.with(this).load(url).circleCrop().into(this)
}

@JvmName("loadUserPhotoInto")
fun loadUserPhoto(view: ImageView, url: String?) = view.loadUserPhoto(url)

// Текст комментария: жирный никнейм и сам текст
fun setCaptionText(textView: TextView, username: String, caption: String, time: String, verified: Boolean) {
    // Example: with a username of 3 characters, the bold span covers indices 0 to 3 of "abc", and
    // the caption after the space stays regular.
    val userSpannable = SpannableString(username)
    // With an exclusive-exclusive span, text appended after the username does not take on the bold
    // style.
    userSpannable.setSpan(StyleSpan(Typeface.BOLD), 0, userSpannable.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    textView.text = SpannableStringBuilder().append(userSpannable).append(" ").append(caption)
}

fun Context.showToast(message: String?, duration: Int = Toast.LENGTH_SHORT) {
    // A null message shows nothing.
    if (message != null) Toast.makeText(this, message, duration).show()
}

/**
 * The default duration is applied on the Java side through this twin as well.
 */
@JvmName("showToastIn")
fun showToast(context: Context, message: String?, duration: Int = Toast.LENGTH_SHORT) = context.showToast(message, duration)
