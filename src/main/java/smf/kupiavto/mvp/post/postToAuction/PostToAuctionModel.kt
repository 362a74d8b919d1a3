/*
 * Builds the post-to-auction wizard as three pages: an intro page with an empty title, then a
 * price page and a settings page. The price and settings pages take their titles from string
 * resources. Every page gets this model as its callbacks, and the model holds the Post the pages
 * edit along with a recommended price.
 */
package smf.kupiavto.mvp.post.postToAuction

import android.content.Context

import com.tech.freak.wizardpager.model.Page
import com.tech.freak.wizardpager.model.PageList

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.model.Post
import smf.kupiavto.mvp.post.postToAuction.pages.auctionSettings.AuctionSettingsPage
import smf.kupiavto.mvp.post.wizard.pages.postAuction.AuctionIntroPage
import smf.kupiavto.mvp.post.wizard.pages.postAuction.AuctionPricePage
import smf.kupiavto.utils.wizard.ValidatedModel

class PostToAuctionModel(context: Context) : ValidatedModel(context) {
    var recommendedPrice = 0
    var post: Post = Post()

    /**
     * Titles are read through the application-wide context, not the context passed to the
     * constructor.
     */
    override fun onNewRootPageList(): PageList {
        val text_price = AvtoVseApplication.cx.resources.getString(R.string.a_startovaya_stoimosti_avto)
        val text_auc_settings = AvtoVseApplication.cx.resources.getString(R.string.a_nastroyki_obiyavleniya)
        return PageList(
            AuctionIntroPage(this, ""),
            AuctionPricePage(this,text_price),
            AuctionSettingsPage(this,text_auc_settings),
        )
    }
}
