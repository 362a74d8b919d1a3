/*
 * Pages through a company's photos. Each page is a centre-cropped ImageView that Glide loads from
 * the Pic's big URL. The view itself serves as the page key, so isViewFromObject compares by
 * identity and destroyItem removes that same view.
 */
package smf.kupiavto.activity.auto_club

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import com.bumptech.glide.Glide
import smf.kupiavto.model.Pic

// Фотографии компании, по одной на страницу
class CompanyPagerAdapter(private val pics: List<Pic>) : PagerAdapter() {

    override fun getCount(): Int = pics.size

    override fun isViewFromObject(view: View, `object`: Any): Boolean = view === `object`

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val image = ImageView(container.context)
        image.scaleType = ImageView.ScaleType.CENTER_CROP
        Glide.with(container.context).load(pics[position].big).into(image)
        container.addView(image)
        return image
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }
}
