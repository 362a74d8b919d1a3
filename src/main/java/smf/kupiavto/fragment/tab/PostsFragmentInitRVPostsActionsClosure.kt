/*
 * Builds a share message for a post when the second entry of its options dialog is picked, and
 * hands the message to the system share sheet. The text is put together from the post's creator,
 * cars, price and share link, with wording chosen by post type from the application context's
 * strings. It is then sent as plain text through an ACTION_SEND intent that the posts fragment
 * starts.
 */
package smf.kupiavto.fragment.tab

import android.content.DialogInterface
import android.content.Intent
import smf.kupiavto.AvtoVseApplication.Companion.AUCTION
import smf.kupiavto.AvtoVseApplication.Companion.BUY
import smf.kupiavto.AvtoVseApplication.Companion.NEW_CAR
import smf.kupiavto.AvtoVseApplication.Companion.OBMEN
import smf.kupiavto.AvtoVseApplication.Companion.PRODAM
import smf.kupiavto.AvtoVseApplication.Companion.cx
import smf.kupiavto.R
import smf.kupiavto.model.Post

internal class PostsFragmentInitRVPostsActionsClosure(private val post: Post, private val postsFragment: PostsFragment) : Function2<DialogInterface, Int, Unit> {
    override fun invoke(dialog: DialogInterface, which: Int) {
        // Index 1 is the share entry; any other choice does nothing.
        if (which == 1) {
            val type = post.type
            var str = ""
            when (type) {
                // Exchange and buy posts read post.cars[0], so for those types cars must hold at
                // least one entry.
                OBMEN -> str = post.creator.name +
                        cx.resources.getString(R.string.a__hochet_obmenyati_) +
                        post.car.model.brand.title + ' ' + post.car.model.title +
                        cx.resources.getString(R.string.a__na_) +
                        post.cars[0].model.brand.title + ' ' + post.cars[0].model.title + "." + post.shareUrl
                BUY -> str = post.creator.name +
                        cx.resources.getString(R.string.a__hochet_priobresti_) +
                        post.cars[0].model.brand.title + ' ' + post.cars[0].model.title +
                        cx.resources.getString(R.string.a__predlagaya__) +
                        post.priceStr+ '.'  + post.shareUrl
                AUCTION -> str = post.car.model.brand.title + ' ' + post.car.model.title +
                        cx.resources.getString(R.string.a__vystavlen_na_auktsion_so_startovoy_tsenoy__) +
                        post.priceStr+ ". "+ post.shareUrl
                PRODAM -> str = post.car.model.brand.title + ' ' + post.car.model.title + cx.resources.getString(R.string.a__vystavlen_na_prodazhu_s_tsenoy_)  + post.priceStr+ ". " + post.shareUrl
                // Post types not listed here leave the text empty, and that empty message is still
                // shared.
                NEW_CAR -> str =
                        cx.resources.getString(R.string.a_dobavlen_novyy_avtomobili_) + post.car.model.brand.title + ' ' + post.car.model.title + cx.resources.getString(R.string.a__na_prodazhu_s_tsenoy__) + post.priceStr + post.shareUrl
            }

            val sharingIntent = Intent()
            sharingIntent.action = Intent.ACTION_SEND
            sharingIntent.putExtra(Intent.EXTRA_TEXT, str)
            sharingIntent.type = "text/plain"
            postsFragment.startActivity(sharingIntent)
        }

    }
}
