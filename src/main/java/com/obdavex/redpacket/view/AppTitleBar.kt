/*
 * A reusable title bar: each constructor inflates R.layout.app_title_bar into this RelativeLayout
 * and caches its child views in the read-only properties, and the two XML constructors then apply
 * the atb_* styleable attributes on top. The left area starts with a listener that walks the
 * context chain to the hosting Activity and finishes it, so tapping back closes the screen unless
 * setLeftBtnListener replaces it. The public setters forward straight to the cached views and rely
 * on initView having run, which every constructor does first.
 */
package com.obdavex.redpacket.view

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.obdavex.redpacket.R

/**
 * App title bar view extend RelativeLayout
 *
 */
class AppTitleBar : RelativeLayout {

    /**
     * The cached views are assigned once in initView and are nullable only because that happens
     * after the superclass constructor; the setters use !!, so they throw if the layout has no
     * view with the matching id.
     */
    var allRl: RelativeLayout? = null
        private set

    var titleText: TextView? = null
        private set

    var leftLay: RelativeLayout? = null
        private set

    var leftBtn: ImageView? = null
        private set

    var rightBtn: TextView? = null
        private set

    var rightIv: ImageView? = null
        private set

    var rightRl: RelativeLayout? = null
        private set

    /**
     * One shared instance is attached to both leftBtn and leftLay, so tapping either one finishes
     * the activity.
     */
    private val backListener = BackClickListener()

    /**
     * Code-only construction skips initAttrs, so the right text button is not hidden by the
     * atb_right_visible default and keeps whatever visibility the layout XML gives it.
     */
    constructor(context: Context) : super(context) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        // initView must run before initAttrs, which dereferences the cached views.
        initView(context)
        initAttrs(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        initView(context)
        initAttrs(context, attrs)
    }

    /**
     * init view
     */
    private fun initView(context: Context) {
        // Passing this as the root attaches the inflated layout to this view and returns this
        // view, so the lookups below search the bar's own children.
        val root = LayoutInflater.from(context).inflate(
                R.layout.app_title_bar, this)
        allRl = root.findViewById(R.id.apptitlebar_rl)
        rightIv = root.findViewById(R.id.apptitlebar_iv_right)
        rightRl = root.findViewById(R.id.right_rl)
        titleText = root.findViewById(R.id.apptitlebar_tv_title)
        leftLay = root.findViewById(R.id.apptitlebar_rl_left)
        leftBtn = root.findViewById(R.id.apptitlebar_btn_left)
        rightBtn = root.findViewById(R.id.apptitlebar_btn_right)
        // Both the icon and its container get the back listener, so the whole left area is a tap
        // target.
        leftBtn!!.setOnClickListener(backListener)
        leftLay!!.setOnClickListener(backListener)
    }

    /**
     * Unwraps the context until the hosting activity is found.
     *
     * @param context
     * @return the activity, or null if there is none
     */
    private fun findActivity(context: Context?): Activity? {
        // Recurses through ContextWrapper.baseContext; for example, a ContextThemeWrapper around
        // an Activity yields that Activity on the second call, while an application context ends
        // in null.
        if (context == null) {
            return null
        } else if (context is Activity) {
            return context
        } else if (context is ContextWrapper) {
            return findActivity(context.baseContext)
        }
        return null
    }

    /**
     * Init attrs from xml
     *
     * @param context
     * @param attrs
     */
    private fun initAttrs(context: Context, attrs: AttributeSet) {
        // Layout previews skip the styled attributes and show the inflated defaults.
        if (isInEditMode) {
            return
        }
        val typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.AppTitleBar)

        // index 0: left button visibility
        val leftBtnVisible = typedArray.getBoolean(
                R.styleable.AppTitleBar_atb_left_visible, true)
        if (!leftBtnVisible) {
            leftLay!!.visibility = android.view.View.GONE
            leftBtn!!.visibility = android.view.View.GONE
        }

        // index 1: right button visibility
        val rightBtnVisible = typedArray.getBoolean(
                R.styleable.AppTitleBar_atb_right_visible, false)
        // The right text button defaults to hidden, so a layout must set atb_right_visible to true
        // to show it.
        if (!rightBtnVisible) {
            rightBtn!!.visibility = android.view.View.GONE
        }

        // index 2: title text
        val title = typedArray
                .getString(R.styleable.AppTitleBar_atb_title)
        // A missing atb_title leaves the layout's own title text unchanged.
        if (title != null) {
            titleText!!.setText(title)
        }

        // Recycling hands the TypedArray back to the framework, so it must come after the last
        // read.
        typedArray.recycle()
    }

    /**
     * The container and icon change together, so a GONE left area also loses its tap target.
     */
    fun setLeftBtnVisibility(visibility: Int) {
        leftLay!!.visibility = visibility
        leftBtn!!.visibility = visibility
    }

    fun setLeftBtnBackground(resid: Int) {
        leftBtn!!.setBackgroundResource(resid)
    }

    /**
     * Replaces the default back-and-finish behaviour on both views.
     */
    fun setLeftBtnListener(listener: View.OnClickListener) {
        leftLay!!.setOnClickListener(listener)
        leftBtn!!.setOnClickListener(listener)
    }

    fun setRightBtnVisibility(visibility: Int) {
        rightBtn!!.visibility = visibility
    }

    fun setRightImgBtnVisibility(visibility: Int) {
        rightIv!!.visibility = visibility
    }

    fun setRightBtnBackground(resid: Int) {
        rightBtn!!.setBackgroundResource(resid)
    }

    fun setRightBtnTextColor(color: Int) {
        rightBtn!!.setTextColor(color)
    }

    /**
     * unit is a TypedValue unit such as COMPLEX_UNIT_SP; size is converted to a float, so 14
     * becomes 14.0f.
     */
    fun setRightBtnTextSize(unit: Int, size: Int) {
        rightBtn!!.setTextSize(unit, java.lang.Float.valueOf(
                size.toFloat()))
    }

    fun setRightBtnText(text: String) {
        rightBtn!!.text = text
    }

    /**
     * The listener goes on rightRl rather than rightBtn, the same target as setRightClickListener,
     * so whichever of the two is called last wins.
     */
    fun setRightBtnListener(listener: View.OnClickListener) {
        rightRl!!.setOnClickListener(listener)
    }

    fun setTitleColor(color: Int) {
        titleText!!.setTextColor(color)
    }

    fun setTitleText(text: String) {
        titleText!!.text = text
    }

    fun setTitleClickListener(listener: View.OnClickListener) {
        titleText!!.setOnClickListener(listener)
    }

    /**
     * Backgrounds apply to the inner allRl container from the layout, not to this outer
     * RelativeLayout.
     */
    fun setBgResource(resId: Int) {
        this@AppTitleBar.allRl!!.setBackgroundResource(resId)
    }

    fun setBgColor(color: Int) {
        this@AppTitleBar.allRl!!.setBackgroundColor(color)
    }

    fun setRightBackground(resid: Int) {
        rightIv!!.setBackgroundResource(resid)
    }

    fun setRightClickListener(listener: View.OnClickListener) {
        rightRl!!.setOnClickListener(listener)
    }

    private inner class BackClickListener : View.OnClickListener {

        override fun onClick(v: View) {
            // This reads the outer view's context; when no Activity is found, the click does
            // nothing.
            val activity = findActivity(context)
            activity?.finish()
        }
    }
}
