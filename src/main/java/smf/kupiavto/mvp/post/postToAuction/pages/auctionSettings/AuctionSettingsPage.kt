/*
 * Wizard page for the auction settings step; it keeps the PostToAuctionModel it gets as callbacks
 * so that the fragment it creates edits the same model.
 */
package smf.kupiavto.mvp.post.postToAuction.pages.auctionSettings

import androidx.fragment.app.Fragment

import com.tech.freak.wizardpager.model.Page
import com.tech.freak.wizardpager.model.ReviewItem

import smf.kupiavto.mvp.post.postToAuction.PostToAuctionModel

class AuctionSettingsPage(callbacks: PostToAuctionModel, title: String) : Page(callbacks, title) {

    private val model:PostToAuctionModel = callbacks

    override fun createFragment(): Fragment {
        return AuctionSettingsFragment.create(key,model)
    }

    override fun getReviewItems(dest: ArrayList<ReviewItem?>) {

    }

    /**
     * Always reports completed and adds no review items.
     */
    override fun isCompleted(): Boolean {
        return true
    }

    /**
     * These overloads treat 0, 0.0 and an empty string as invalid.
     */
    fun validate(data:Int):Boolean{
        return data != 0
    }

    fun validate(data:Double):Boolean{
        return data != 0.0
    }

    fun validate(data:String):Boolean{
        return data.isNotEmpty()
    }

}
