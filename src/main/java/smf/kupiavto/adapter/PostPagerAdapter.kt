/*
 * Supplies a two-page pager. Page 0 is a MyPostFragment and any other position is a
 * MyPartsFragment. Each fragment gets a Bundle with "postType" set to its position and
 * "isFavourite" taken from the constructor. The tab titles are read from string resources through
 * AvtoVseApplication.cx once, when the adapter is built. FragmentStatePagerAdapter drives
 * getCount, getItem and getPageTitle.
 */
package smf.kupiavto.adapter

import android.content.Context
import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.fragment.adsTabs.MyPartsFragment
import smf.kupiavto.fragment.adsTabs.MyPostFragment

/**
 *  Page Adapter callback to handle different fragments based
 *  Post Type
 **/

class PostPagerAdapter(
    fm: FragmentManager,
    private val context: Context,
    private val isFavourite: Boolean
) : FragmentStatePagerAdapter(fm) {

    /**
     * Must stay equal to the size of tabTitles, because getPageTitle indexes that array directly;
     * a position of 2 or more would throw ArrayIndexOutOfBoundsException.
     */
    internal val PAGE_COUNT = 2
    private val tabTitles = arrayOf(
            AvtoVseApplication.cx.resources.getString(R.string.avto),
            AvtoVseApplication.cx.resources.getString(R.string.title_parts),
    )

    override fun getCount(): Int {
        return PAGE_COUNT
    }

    override fun getItem(position: Int): Fragment {
        return when (position) {
            0 -> {
                val _cx = Bundle()
                // The fragment's type comes from its pager position, so with two pages
                // MyPostFragment always receives 0 and MyPartsFragment receives 1.
                _cx.putInt("postType", position)
                _cx.putBoolean("isFavourite", isFavourite)

                val fragmentMyPosts = MyPostFragment()
                fragmentMyPosts.arguments = _cx
                fragmentMyPosts
            }
            else -> {
                val _cx = Bundle()
                _cx.putInt("postType", position)
                _cx.putBoolean("isFavourite", isFavourite)

                val fragmentMyPosts = MyPartsFragment()
                fragmentMyPosts.arguments = _cx
                fragmentMyPosts
            }
        }
    }

    override fun getPageTitle(position: Int): CharSequence {
        return tabTitles[position]
    }
}
