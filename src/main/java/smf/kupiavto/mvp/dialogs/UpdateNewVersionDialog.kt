/*
 * Offers to open this app's store page. The update button tries a market: link first, falls back
 * to the Play web page, and then dismisses the dialog; the later button only dismisses it.
 */
package smf.kupiavto.mvp.dialogs

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.fragment.app.DialogFragment

import smf.kupiavto.R

// Предложение обновить приложение до новой версии в магазине
class UpdateNewVersionDialog : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_update_new_version, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<Button>(R.id.buttonUpdate).setOnClickListener {
            val appPackageName: String = requireContext().packageName
            try {
                // Throws ActivityNotFoundException when no installed app handles market: links.
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appPackageName")))
            } catch (anfe: ActivityNotFoundException) {
                // The same package id as a web address, used when the market link had no handler.
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")))
            }
            // Runs after either branch, so the dialog closes once a page has opened.
            dismiss()
        }
        view.findViewById<Button>(R.id.buttonUpdateLater).setOnClickListener { dismiss() }
    }
}
