/*
 * Bottom sheet for bidding on the auction post passed in the "postItem" argument. It shows and
 * pre-fills the lowest accepted bid and checks the entered number against it. It then sends a
 * createResponse command with the post code and the price through the app API. Results arrive on
 * the main thread: status 200 shows a success toast and closes the sheet, any other status shows
 * the server message, and a failed request asks the user to try again. Replies that arrive after
 * the sheet is detached are ignored.
 */
package smf.kupiavto.mvp.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.text.NumberFormat

import org.json.JSONObject

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.model.Post

// Предложение цены за авто на аукционе (postItem): не ниже текущей ставки или стартовой цены
class BottomAuctionPriceOfferDialogFragment : BottomSheetDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_bottom_auction_price_offer, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val post = requireArguments().getSerializable("postItem") as Post
        // Example: maxResponse 500000 and price 450000 give 500000, so a bid must reach the higher
        // of the two.
        val minPrice = maxOf(post.maxResponse, post.price)
        val input = view.findViewById<EditText>(R.id.editTextAuctionOfferPrice)
        view.findViewById<TextView>(R.id.textViewAuctionOfferMaxPrice).text = NumberFormat.getInstance().format(minPrice)
        input.setText(minPrice.toString())
        view.findViewById<Button>(R.id.buttonAuctionOffer).setOnClickListener {
            // Spaces are stripped, so "1 200 000" parses as 1200000. Anything unparseable becomes
            // 0 and fails the check while minPrice is positive.
            val price = input.text.toString().replace(" ", "").toIntOrNull() ?: 0
            if (price < minPrice) {
                input.error = getString(R.string.error_price)
                return@setOnClickListener
            }
            val params = JSONObject().put("code", post.code).put("price", price.toString())
            AvtoVseApplication.api.getServerResult(JSONObject().put("command", "createResponse").put("params", params).toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    if (!isAdded) return@subscribe
                    if (response.status == 200) {
                        BaseActivity.showToast(context, getString(R.string.success_added))
                        dismiss()
                    } else BaseActivity.showToast(context, response.message)
                }, { if (isAdded) BaseActivity.showToast(context, getString(R.string.try_again)) })
        }
    }
}
