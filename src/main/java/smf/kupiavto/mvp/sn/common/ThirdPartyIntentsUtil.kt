/*
 * Builds Intents that open an external app for picking a file. Each method returns null when no
 * installed app can handle the request, and the chooser version builds on the plain pick intent.
 */
package smf.kupiavto.mvp.sn.common

import android.content.Context
import android.content.Intent

// Интенты выбора файла в сторонних приложениях (галерея, файловый менеджер)
object ThirdPartyIntentsUtil {

    fun getPickFileIntent(context: Context, mimeType: String, extraMimeTypes: Array<String>?): Intent? {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = mimeType.trimEnd(',')
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        // A null or empty array adds no extra MIME types, so only the main type applies.
        if (!extraMimeTypes.isNullOrEmpty()) intent.putExtra(Intent.EXTRA_MIME_TYPES, extraMimeTypes)
        // This returns null rather than an intent that startActivity could not resolve.
        return if (intent.resolveActivity(context.packageManager) != null) intent else null
    }

    fun getPickFileChooserIntent(
        context: Context,
        title: CharSequence?,
        allowMultiple: Boolean,
        localOnly: Boolean,
        mimeType: String,
        extraMimeTypes: Array<String>?,
        initialIntents: Array<Intent>?
    ): Intent? {
        // If nothing can handle the pick intent, no chooser is built.
        val intent = getPickFileIntent(context, mimeType, extraMimeTypes) ?: return null
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, allowMultiple)
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, localOnly)
        val chooser = Intent.createChooser(intent, title)
        // These intents are offered in the chooser next to the apps that handle the pick intent.
        if (initialIntents != null) chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, initialIntents)
        return chooser
    }
}
