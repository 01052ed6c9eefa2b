/*
 * Feeds a ViewPager a fixed list of fragments and their page titles. The constructor calls
 * setFragments, which removes any fragments held before in one transaction that runs at once, then
 * swaps in the new list and notifies the pager. Positions index directly into both lists, so
 * titles needs at least as many entries as fragments.
 */
package com.obdavex.redpacket.base

import android.annotation.SuppressLint
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.app.FragmentTransaction
import java.util.ArrayList

class BaseFragmentPagerAdapter(fm: FragmentManager, fragmentList: List<Fragment>, mTitles: List<String>) : FragmentPagerAdapter(fm) {
    /**
     * Starts as an empty list, so the removal pass during construction commits an empty
     * transaction.
     */
    private var fragments: List<Fragment>? = ArrayList()
    private var titles: List<String>? =null
    @SuppressLint("CommitTransaction")
    private fun setFragments(fm: FragmentManager, fragments: List<Fragment>, titles: List<String>){
        this.titles = titles
        if(this.fragments != null){
            val ft:FragmentTransaction
            ft = fm.beginTransaction()
            this.fragments?.forEach { f ->
                ft.remove(f)
            }
            ft?.commitAllowingStateLoss()
            fm.executePendingTransactions()
        }
        this.fragments = fragments
        notifyDataSetChanged()
    }
    override fun getPageTitle(position: Int): CharSequence? {
        return if (titles != null){
            titles!![position]
        } else {
            ""
        }
    }
    override fun getItem(position: Int): Fragment {
        return fragments!![position]
    }

    override fun getCount(): Int {
        return fragments!!.size
    }
    init {
        this.titles = mTitles
        setFragments(fm, fragmentList, mTitles)
    }
}
