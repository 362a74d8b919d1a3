/*
 * Supplies ViewPager pages that each show one entry of the images array, loaded with Glide and
 * scaled with centerInside. Tapping a page opens a full-screen viewer on the same array, starting
 * at that page's image. instantiateItem inflates a page, adds it to the pager and returns the page
 * view itself as its key. isViewFromObject then matches views to keys by equality, and destroyItem
 * removes the key view from the container.
 */
package smf.kupiavto.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.stfalcon.frescoimageviewer.ImageViewer
import smf.kupiavto.R

/**
 * images may hold null entries; the same array goes to the full-screen viewer, so viewer positions
 * match pager positions.
 */
class ImagesViewPagerAdapter(val context: Context, val images: Array<out String?>) : PagerAdapter() {

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

    override fun getCount(): Int {
        return images.size
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        // The key object is the root view returned by instantiateItem, and the cast requires that
        // root to be a RelativeLayout.
        container.removeView(`object` as RelativeLayout)
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val layoutInflater =
            container.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflated without a parent, so the page is attached to the pager by the explicit addView
        // below.
        val itemView = layoutInflater.inflate(R.layout.pager_item_vp_image, null)

        Glide.with(context)
            .load(images[position])
            .apply(RequestOptions().centerInside())
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .into(itemView.findViewById<ImageView>(R.id.imageViewSlidePhoto));

        val vp = container as ViewPager
        // Added at child index 0; the pager finds pages through the returned object, not through
        // child order.
        vp.addView(itemView, 0)


        itemView.findViewById<ImageView>(R.id.imageViewSlidePhoto).setOnClickListener {
            ImageViewer.Builder(context, images)
                .setStartPosition(position)
                .show()
        }

        return itemView
    }

}
