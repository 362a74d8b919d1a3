/*
 * Builds the app's about screen. onCreate shows the installed version name and wires each row to
 * an outside action: a dial and messaging dialog, an email chooser, a license page in
 * WebViewActivity, the store listing, a feedback dialog and a social profile. The feedback dialog
 * collects a message and an optional contact mail. userFeedBackRequest wraps them in a JSON
 * command string and sends it through AvtoVseApplication.api on an IO thread, with the result
 * toast shown back on the main thread. The dial dialog checks the package manager first, so the
 * messenger row only appears when that app is installed.
 */
package smf.kupiavto.activity

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.json.JSONException
import org.json.JSONObject
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.activity.views.WebViewActivity

class AboutProgActivity : AppCompatActivity() {

    /**
     * Asks the package manager for the package's info to learn whether it is installed; a
     * NameNotFoundException means it is absent, so the result is false rather than an error.
     */
    private fun appInstalledOrNot(uri: String): Boolean {
        val pm = packageManager
        var app_installed: Boolean
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES)
            app_installed = true
        } catch (e: PackageManager.NameNotFoundException) {
            app_installed = false
        }

        return app_installed
    }

    /**
     * Each call inflates a fresh dialog view, so the listeners below bind to that view only and
     * nothing typed survives between openings.
     */
    private fun customDialogFeedback() {
        val layoutInflaterAndroid = LayoutInflater.from(this)
        val view = layoutInflaterAndroid.inflate(R.layout.feedback, null)
        val alert = AlertDialog.Builder(this).create()
        alert.setView(view)
        view.findViewById<RelativeLayout>(R.id.cancel).setOnClickListener {
            alert.dismiss()
        }
        view.findViewById<Button>(R.id.send).setOnClickListener {
            // When the anonymous switch is on, an empty value replaces the mail text; the message
            // is sent as typed, even if it is blank.
            userFeedBackRequest(view.findViewById<EditText>(R.id.message).text.toString(), if (view.findViewById<Switch>(R.id.switchAnonymous).isChecked) "" else view.findViewById<EditText>(R.id.mail).text.toString())
            alert.dismiss()
        }
        // Turning the switch on only hides the name and mail fields; their text stays and is read
        // again if the switch is turned off before sending.
        view.findViewById<Switch>(R.id.switchAnonymous).setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                view.findViewById<EditText>(R.id.name).setVisibility(View.GONE)
                view.findViewById<EditText>(R.id.mail).setVisibility(View.GONE)
            }else {
                view.findViewById<EditText>(R.id.name).setVisibility(View.VISIBLE)
                view.findViewById<EditText>(R.id.mail).setVisibility(View.VISIBLE)
                view.findViewById<EditText>(R.id.name).requestFocus()
            }
        }
        alert.show()
    }

    private fun customDialogNumber() {
        val layoutInflaterAndroid = LayoutInflater.from(this)
        val view = layoutInflaterAndroid.inflate(R.layout.phone_dialog, null)
        val alert = AlertDialog.Builder(this).create()
        alert.setView(view)
        // ACTION_DIAL only fills in the number in the dialer without placing the call, so no call
        // permission is needed.
        view.findViewById<RelativeLayout>(R.id.call).setOnClickListener {
            startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:+70000000000")))
        }   
        
        // Hides the whole messenger row rather than just its button when the package is missing,
        // so the click listener below cannot be reached.
        if(!appInstalledOrNot("com.whatsapp"))
            view.findViewById<LinearLayout>(R.id.wLayout).setVisibility(View.GONE)
        
        view.findViewById<RelativeLayout>(R.id.whatsapp).setOnClickListener {
            val uri = Uri.parse("smsto:" + "+70000000000")
            val i = Intent(Intent.ACTION_SENDTO, uri)
            // Setting the package limits which app can resolve the intent, so the chooser offers
            // only that messenger.
            i.`package` = "com.whatsapp"
            startActivity(Intent.createChooser(i, ""))
        }           
        alert.show()
    }

    /**
     * Builds a payload shaped like
     * {"params":{"message":...,"email":...},"command":"userFeedback"}. A JSONException is only
     * logged, so the request still goes out with whatever keys were already set.
     */
    private fun userFeedBackRequest(message: String, mail: String) {
        val jsonObject = JSONObject()
        val params = JSONObject()
        try {
            params.put("message", message)
            params.put("email", mail)
            jsonObject.put("params", params)
            jsonObject.put("command", "userFeedback")
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        val c = jsonObject.toString()

        // Work runs on an IO thread and results come back on the main thread, where the toasts
        // must be shown. A success toast appears only for a status of exactly 200; a non-null
        // response with any other status shows nothing, and an error shows the failure toast.
        AvtoVseApplication.api.getPromoPayment(c).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ esp ->
                    if (esp != null) {

                        if(esp.status == 200)
                            BaseActivity.showToast(this@AboutProgActivity, getString(R.string.success_sended))

                    }
                }, {
                    BaseActivity.showToast(this@AboutProgActivity, getString(R.string.bad_message))
                })
    }


    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about_prog)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle(AvtoVseApplication.cx.getResources().getString(R.string.shortcutTitleAboutApp))

        // If the lookup of the app's own package fails, the version text is left as it is in the
        // layout.
        var pi: PackageInfo? = null
        try {
            pi = packageManager.getPackageInfo(packageName, 0)
            (findViewById<View>(R.id.version) as TextView).text =  AvtoVseApplication.cx.getResources().getString(R.string.a_versiya_) + pi!!.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        findViewById<TextView>(R.id.phone).setOnClickListener {
            customDialogNumber()
        }

        findViewById<TextView>(R.id.mail).setOnClickListener {
            val intent = Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "info@carapp.example", null))
            intent.putExtra(Intent.EXTRA_SUBJECT, "Subject")
            intent.putExtra(Intent.EXTRA_TEXT, "Body")
            startActivity(Intent.createChooser(intent, "Send email..."))
        }

        findViewById<RelativeLayout>(R.id.license).setOnClickListener {
            val intent = Intent(this ,WebViewActivity::class.java)
            intent.putExtra("type", "license")
            startActivity(intent)
        }

        findViewById<RelativeLayout>(R.id.estimate).setOnClickListener {
            val appPackageName: String = getPackageName()
            try {
                // The market scheme opens the store app; if no activity handles it, the
                // ActivityNotFoundException falls back to the store web page for the same package
                // id.
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appPackageName")))
            } catch (anfe: ActivityNotFoundException) {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")))
            }
        }

        findViewById<Button>(R.id.feedback).setOnClickListener {

            customDialogFeedback()
        }

        findViewById<LinearLayout>(R.id.autoVseInstagram).setOnClickListener {

            val uri = Uri.parse("https://www.instagram.com/example_account/")
            val likeIng = Intent(Intent.ACTION_VIEW, uri)
            likeIng.`package` = "com.instagram.android"
            // Uses the same fallback as the store link: try the intent pinned to the app, then
            // open the same profile in any browser.
            try {
                startActivity(likeIng)
            } catch (e: ActivityNotFoundException) {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.instagram.com/example_account/")))
            }

        }

    }

    /**
     * Treats the action bar home arrow, enabled in onCreate, as back by finishing the activity;
     * any other item goes to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
