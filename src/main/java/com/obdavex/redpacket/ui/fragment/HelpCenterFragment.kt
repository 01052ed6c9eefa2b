/*
 * Builds a help screen of five tabs, each showing its own TabOneFragment, with titles from string
 * resources. The fragments and titles go to a BaseFragmentPagerAdapter on the view pager, and the
 * TabLayout is then linked to that pager so it can build one tab view per page. Once the tabs
 * exist, a posted runnable narrows each tab view to the width of its text and adds 20dip margins
 * on both sides. It reaches the private "mTextView" field of each tab view by reflection to get
 * that text width.
 */
package com.obdavex.redpacket.ui.fragment

import android.content.res.Resources
import android.support.design.widget.TabLayout
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.obdavex.redpacket.R
import com.obdavex.redpacket.base.BaseFragment
import com.obdavex.redpacket.base.BaseFragmentPagerAdapter
import kotlinx.android.synthetic.main.fragment_help_center.*

class HelpCenterFragment : BaseFragment() {

    override fun getLayoutId(): Int {
        return R.layout.fragment_help_center
    }

    override fun loadData() {
    }

    override fun initView(view: View) {
        // Five titles in the same order as the five fragments below, so title and page line up by
        // index.
        var titleList = arrayListOf(resources.getString(R.string.tab_one),
            resources.getString(R.string.tab_two),
            resources.getString(R.string.tab_three),
            resources.getString(R.string.tab_four),
            resources.getString(R.string.tab_five))


        // The same fragment class backs every tab, but each tab gets its own instance.
        val fragments:ArrayList<TabOneFragment> = ArrayList()
        fragments.add(TabOneFragment());
        fragments.add(TabOneFragment());
        fragments.add(TabOneFragment());
        fragments.add(TabOneFragment());
        fragments.add(TabOneFragment());
        view_pager.adapter = BaseFragmentPagerAdapter(childFragmentManager, fragments, titleList);
        // With five pages and a limit of five, every page stays alive while swiping, so no tab's
        // fragment is torn down and rebuilt.
        view_pager.offscreenPageLimit = fragments.size
        // Builds the tabs from the adapter's page titles, so it has to come after the adapter is
        // set.
        tab_layout.setupWithViewPager(view_pager)
        setTabPadding(tab_layout, 20, 20)
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun setTabPadding(mTabLayout: TabLayout, leftDip: Int, rightDip: Int) {
        // Posting defers the work to a later pass of the UI thread, after the tab views made by
        // setupWithViewPager are in the layout.
        mTabLayout.post(TabIndicatorRunnable(mTabLayout, leftDip, rightDip))
    }


    // Sizes every tab to its text width and puts the given dip values around it as margins
    private class TabIndicatorRunnable(private val tabLayout: TabLayout, private val left: Int, private val right: Int) : Runnable  {
        override fun run() {
            try {
                // The TabLayout's first child is the strip that holds one view per tab, in tab
                // order.
                val ll_tab_parent = tabLayout.getChildAt(0) as LinearLayout
                val child_tab_count = ll_tab_parent.childCount
                for (i in 0 until child_tab_count) {
                    val ll_tab_child = ll_tab_parent.getChildAt(i)
                    //1.get TextView
                    var text_view_field = ll_tab_child.javaClass.getDeclaredField("mTextView")
                    // getDeclaredField only looks at the tab view's own class, so if it has no
                    // field with that name a NoSuchFieldException stops the loop and skips the
                    // remaining tabs.
                    text_view_field.isAccessible = true
                    val textView = text_view_field[ll_tab_child] as TextView
                    //2.execute setPadding to update UI
                    ll_tab_child.setPadding(0, 0, 0, 0)
                    //3.get width of TextView
                    var width = textView.width
                    // A width of 0 means the text view has not been laid out yet; measure(0, 0)
                    // asks for an unspecified size in both directions, so measuredWidth becomes
                    // the natural width of the text.
                    if (width == 0) {
                        textView.measure(0, 0)
                        width = textView.measuredWidth

                    }
                    //4.update width and margin of the tab view
                    val left_dimension = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        left.toFloat(),
                        Resources.getSystem().displayMetrics
                    ).toInt()
                    // Converts dip to pixels with the system display metrics; on a density of 3.0,
                    // 20dip becomes 60px, and toInt drops any fraction.
                    val right_dimension = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        right.toFloat(),
                        Resources.getSystem().displayMetrics
                    ).toInt()
                    // The tab view had its padding cleared above, so setting its width to the text
                    // width makes the tab exactly as wide as its label.
                    val tab_child_layout_params = ll_tab_child.layoutParams as LinearLayout.LayoutParams
                    tab_child_layout_params.width = width
                    tab_child_layout_params.leftMargin = left_dimension
                    tab_child_layout_params.rightMargin = right_dimension
                    // Assigning the params back asks for a new layout, so the new width and
                    // margins take effect.
                    ll_tab_child.layoutParams = tab_child_layout_params
                    ll_tab_child.invalidate()
                }
            } catch (e: NoSuchFieldException) {
                // Tabs adjusted before the exception keep their new size; later tabs stay
                // unchanged.
                e.printStackTrace()
            } catch (e: IllegalAccessException) {
                e.printStackTrace()
            }

        }
    }


}
