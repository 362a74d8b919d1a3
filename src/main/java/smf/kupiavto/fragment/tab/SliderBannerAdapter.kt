/*
 * Pager adapter over a list of Notification banners. Each page inflates row_post_list_banner and
 * loads the banner's big image into it with Glide. The inflated view is the page itself:
 * instantiateItem adds it to the container and destroyItem removes it.
 */
package smf.kupiavto.fragment.tab

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.viewpager.widget.PagerAdapter

import com.bumptech.glide.Glide

import smf.kupiavto.R
import smf.kupiavto.model.Notification

// Слайдер баннеров (banner_list) на главной и в ленте: страница — картинка баннера
class SliderBannerAdapter(private val context: Context?, private val banners: ArrayList<Notification>) : PagerAdapter() {

    override fun getCount(): Int = banners.size

    /**
     * instantiateItem returns the view itself as the page key, so a plain identity check is the
     * match.
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean = view === `object`

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = LayoutInflater.from(container.context).inflate(R.layout.row_post_list_banner, container, false)
        val image = banners[position].image
        // A banner whose image is null shows the layout with no picture loaded.
        if (image != null) Glide.with(container.context).load(image.big).into(view.findViewById<ImageView>(R.id.imageViewFeedBanner2))
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }
}
