/*
 * Pages through an array of image URLs, loading each one into its page and opening a full-screen
 * viewer at that image when the page is tapped. The page view itself is the key that
 * instantiateItem returns, which isViewFromObject compares by equality and destroyItem removes.
 */
package smf.kupiavto.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.stfalcon.frescoimageviewer.ImageViewer
import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R

class GaragePhotoViewPagerAdapter(mContext: Context, images_: Array<String>) : PagerAdapter() {
    val images: Array<String> = images_
    val context: Context = mContext

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // Inflated without a parent, then attached to the container below.
        @SuppressLint("InflateParams") val view: View =
            (container.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
                .inflate(R.layout.pager_item__garage_vp_image, null)

        AvtoVseApplication.loadUrl(
            context, images[position],
            view.findViewById<View>(R.id.imageViewSlidePhoto) as ImageView
        )

        (container as ViewPager).addView(view, 0)
        view.findViewById<ImageView>(R.id.imageViewSlidePhoto).setOnClickListener {
            // The viewer receives the whole array, so swiping inside it moves past the tapped
            // image.
            ImageViewer.Builder(context, images)
                .setStartPosition(position)
                .show()
        }
        return view
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        // The cast assumes the layout's root is a RelativeLayout; any other root throws
        // ClassCastException here.
        val view = obj as RelativeLayout
        container.removeView(view)
    }

    override fun getCount(): Int {
        return images.size
    }

}
