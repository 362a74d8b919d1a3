/*
 * A dialog that orders the PhaetonPart passed as the "part" argument. It shows the part's title
 * and OEM number. On send it builds a "buy_parts" command with the part's code, VIN and price plus
 * the typed address and message, and sends it as a JSON string through
 * api.createPenaltySubscriptions. Status 200 opens WebViewActivity on the returned paymentUrl and
 * closes the dialog. Other statuses show the server's message, and transport errors show a
 * connection toast.
 */
package smf.kupiavto.mvp.sn.views.parts

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.activity.views.WebViewActivity
import smf.kupiavto.mvp.sn.models.PhaetonPart

// Заказ запчасти из подбора по VIN ("part" в аргументах): buy_parts, затем оплата по ссылке, как в PartsViewFragment
class BuyPartsDialogFragment : DialogFragment() {

    /**
     * Set in onViewCreated; buyParts is only reached from the send button, so it runs after that.
     */
    lateinit var part: PhaetonPart

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.buy_parts, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // requireArguments throws when there are no arguments, and the cast fails when "part" is
        // absent.
        part = requireArguments().getSerializable("part") as PhaetonPart
        // Title and OEM number are joined through the string resource, which supplies whatever
        // separates them.
        view.findViewById<TextView>(R.id.partsDescription).text =
            part.title + AvtoVseApplication.cx.resources.getString(R.string.a__artikul_) + part.oem_number
        view.findViewById<View>(R.id.cancel).setOnClickListener { dismiss() }
        view.findViewById<Button>(R.id.send).setOnClickListener {
            // Both fields are read when the button is tapped, not when the view is built.
            buyParts(view.findViewById<EditText>(R.id.buyPartsAddress).text.toString(),
                view.findViewById<EditText>(R.id.buyPartsMessage).text.toString())
        }
    }

    private fun buyParts(address: String, message: String) {
        val params = JSONObject()
        params.put("code", part.code)
        params.put("vin", part.vin)
        params.put("price", part.price)
        params.put("address", address)
        params.put("description", message)
        // Gives {"command":"buy_parts","params":{code, vin, price, address, description}}.
        val jsonCommand = JSONObject().put("command", "buy_parts").put("params", params)
        // Taken before the request, so the callbacks use this activity instead of calling
        // requireActivity later, which throws once the fragment is detached.
        val activity = requireActivity()
        AvtoVseApplication.api.createPenaltySubscriptions(jsonCommand.toString())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                if (result.status == 200) {
                    val intent = Intent(activity, WebViewActivity::class.java)
                    intent.putExtra("type", "notification")
                    // The payment URL goes in the "notification" extra alongside type
                    // "notification".
                    intent.putExtra("notification", result.paymentUrl)
                    activity.startActivity(intent)
                    // Closes the dialog only after the payment screen has been started.
                    dismiss()
                } else BaseActivity.showToast(activity, result.message)
            }) {
                // Any transport or parsing error ends here with a connection message; the dialog
                // stays open.
                BaseActivity.showToast(activity, AvtoVseApplication.cx.resources.getString(R.string.a_my_ne_poluchili_dannye_proverite_pozhaluysta_soedinenie_s_internet))
            }
    }
}
