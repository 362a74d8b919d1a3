package smf.kupiavto.mvp.base

import android.content.DialogInterface
import android.content.Intent

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.model.Post

internal class CommonFilterActivityOptionsPostClickedClosure(private val post: Post, private val activity: CommonFilterActivity) : (DialogInterface, Int) -> Unit {

    override fun invoke(dialogInterface: DialogInterface, which: Int) {
        if (which == 1) {
            val shareText: String
            when (post.type) {
                AvtoVseApplication.AUCTION -> {
                    val sb = StringBuilder()
                    sb.append(post.car.model.brand.title)
                    sb.append(" ")
                    sb.append(post.car.model.title)
                    sb.append(AvtoVseApplication.cx.resources.getString(R.string.a__vystavlen_na_auktsion_so_startovoy_tsenoy__))
                    sb.append(post.priceStr)
                    sb.append(". ")
                    sb.append(post.shareUrl)
                    shareText = sb.toString()
                }
                AvtoVseApplication.BUY -> {
                    val sb = StringBuilder()
                    sb.append(post.creator.name)
                    sb.append(AvtoVseApplication.cx.resources.getString(R.string.a__hochet_priobresti_))
                    sb.append(post.cars[0].model.brand.title)
                    sb.append(" ")
                    sb.append(post.cars[0].model.title)
                    sb.append(AvtoVseApplication.cx.resources.getString(R.string.a__predlagaya__))
                    sb.append(post.priceStr)
                    sb.append(".")
                    sb.append(post.shareUrl)
                    shareText = sb.toString()
                }
                AvtoVseApplication.OBMEN -> {
                    val sb = StringBuilder()
                    sb.append(post.creator.name)
                    sb.append(AvtoVseApplication.cx.resources.getString(R.string.a__hochet_obmenyati_))
                    sb.append(post.car.model.brand.title)
                    sb.append(" ")
                    sb.append(post.car.model.title)
                    sb.append(AvtoVseApplication.cx.resources.getString(R.string.a__na_))
                    sb.append(post.cars[0].model.brand.title)
                    sb.append(" ")
                    sb.append(post.cars[0].model.title)
                    sb.append(".")
                    sb.append(post.shareUrl)
                    shareText = sb.toString()
                }
                AvtoVseApplication.PRODAM -> {
                    val sb = StringBuilder()
                    sb.append(post.car.model.brand.title)
                    sb.append(" ")
                    sb.append(post.car.model.title)
                    sb.append(AvtoVseApplication.cx.resources.getString(R.string.a__vystavlen_na_prodazhu_s_tsenoy_))
                    sb.append(post.priceStr)
                    sb.append(". ")
                    sb.append(post.shareUrl)
                    shareText = sb.toString()
                }
                AvtoVseApplication.NEW_CAR -> {
                    val sb = StringBuilder()
                    sb.append(AvtoVseApplication.cx.resources.getString(R.string.a_dobavlen_novyy_avtomobili_))
                    sb.append(post.car.model.brand.title)
                    sb.append(" ")
                    sb.append(post.car.model.title)
                    sb.append(AvtoVseApplication.cx.resources.getString(R.string.a__na_prodazhu_s_tsenoy__))
                    sb.append(post.priceStr)
                    sb.append(". ")
                    sb.append(post.shareUrl)
                    shareText = sb.toString()
                }
                else -> {
                    shareText = ""
                }
            }
            val intent = Intent()
            intent.action = Intent.ACTION_SEND
            intent.putExtra(Intent.EXTRA_TEXT, shareText)
            intent.type = "text/plain"
            activity.startActivity(intent)
        }
    }
}
