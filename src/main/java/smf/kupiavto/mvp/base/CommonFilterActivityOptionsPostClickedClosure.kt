/*
 * Handles a click in a dialog's option list for a Post by sharing a text description of the post
 * through another app. The text is put together from the post's car data, localized string
 * resources, price and share URL, according to the post type. It is then sent as a plain-text send
 * intent started from the given activity.
 */
package smf.kupiavto.mvp.base

import android.content.DialogInterface
import android.content.Intent

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.model.Post

/**
 * Implemented as a function type, so an instance can be passed where a (DialogInterface, Int)
 * click callback is expected; it holds the post and activity for that one dialog.
 */
internal class CommonFilterActivityOptionsPostClickedClosure(private val post: Post, private val activity: CommonFilterActivity) : (DialogInterface, Int) -> Unit {

    override fun invoke(dialogInterface: DialogInterface, which: Int) {
        // Only the option at index 1 shares; every other index does nothing, and the dialog is not
        // dismissed here.
        if (which == 1) {
            val shareText: String
            when (post.type) {
                AvtoVseApplication.AUCTION -> {
                    shareText = post.car.model.brand.title + " " + post.car.model.title +
                            AvtoVseApplication.cx.resources.getString(R.string.a__vystavlen_na_auktsion_so_startovoy_tsenoy__) +
                            post.priceStr + ". " + post.shareUrl
                }
                AvtoVseApplication.BUY -> {
                    // BUY and OBMEN read post.cars[0], so these types expect at least one car in
                    // that list; BUY describes only the wanted car, while OBMEN names post.car
                    // first and the car from cars second.
                    shareText = post.creator.name +
                            AvtoVseApplication.cx.resources.getString(R.string.a__hochet_priobresti_) +
                            post.cars[0].model.brand.title + " " + post.cars[0].model.title +
                            AvtoVseApplication.cx.resources.getString(R.string.a__predlagaya__) +
                            post.priceStr + "." + post.shareUrl
                }
                AvtoVseApplication.OBMEN -> {
                    shareText = post.creator.name +
                            AvtoVseApplication.cx.resources.getString(R.string.a__hochet_obmenyati_) +
                            post.car.model.brand.title + " " + post.car.model.title +
                            AvtoVseApplication.cx.resources.getString(R.string.a__na_) +
                            post.cars[0].model.brand.title + " " + post.cars[0].model.title + "." + post.shareUrl
                }
                AvtoVseApplication.PRODAM -> {
                    shareText = post.car.model.brand.title + " " + post.car.model.title +
                            AvtoVseApplication.cx.resources.getString(R.string.a__vystavlen_na_prodazhu_s_tsenoy_) +
                            post.priceStr + ". " + post.shareUrl
                }
                AvtoVseApplication.NEW_CAR -> {
                    shareText = AvtoVseApplication.cx.resources.getString(R.string.a_dobavlen_novyy_avtomobili_) +
                            post.car.model.brand.title + " " + post.car.model.title +
                            AvtoVseApplication.cx.resources.getString(R.string.a__na_prodazhu_s_tsenoy__) +
                            post.priceStr + ". " + post.shareUrl
                }
                else -> {
                    // Any other type still opens the share flow, with empty text.
                    shareText = ""
                }
            }
            // Implicit intent with no target package, so the system chooses among apps that accept
            // plain-text sends.
            val intent = Intent()
            intent.action = Intent.ACTION_SEND
            intent.putExtra(Intent.EXTRA_TEXT, shareText)
            intent.type = "text/plain"
            activity.startActivity(intent)
        }
    }
}
