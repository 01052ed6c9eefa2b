/*
 * Hosts one fragment, whose class comes from the launching intent's "extra_class" extra, in the
 * android.R.id.custom container under the tag "DefaultFragment". onCreate picks the layout from
 * layoutId, then reuses a fragment the fragment manager already holds under that tag or creates a
 * new one, and gives it the intent extras as arguments. Taps that end outside the focused EditText
 * hide the keyboard, and permission results go through EasyPermissions back to this class.
 */
package com.obdavex.redpacket.base

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.IBinder
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

import com.obdavex.redpacket.R
import com.obdavex.redpacket.utils.LogUtils
import com.jaeger.library.StatusBarUtil

import pub.devrel.easypermissions.EasyPermissions

open class BFragmentActivity : FragmentActivity(), EasyPermissions.PermissionCallbacks {

    companion object {
        private val TAG = "BFragmentActivity"
    }

    private var activity: Activity? = null

    private var currentFragmentTag: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window features must be requested before setContentView, so this runs before the layout
        // is chosen.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        StatusBarUtil.setTranslucentForImageView(this, null)

        activity = this
        val layoutid = layoutId
        // layoutId is -1 unless a subclass overrides it, so only subclasses with a real resource
        // id get their own layout. Either layout needs a view with id android.R.id.custom, because
        // the fragment transaction places the fragment there.
        if (layoutid > 0) {
            setContentView(layoutid)
        } else {
            setContentView(R.layout.default_activity_view)
        }

        currentFragmentTag = if (savedInstanceState != null)
                                    savedInstanceState.getString("CurrentFragmentTag")
                                else
                                    defaultFragmentTag

            // Create the fragment that this activity will show
            val clazz = intent.getSerializableExtra("extra_class") as Class<out Fragment>
            val fragment = showFragment(clazz)
            val bundle = intent.extras
            if (bundle != null) {
                // A fragment restored by the fragment manager keeps its existing arguments. Only a
                // newly created fragment gets the intent extras, and those include extra_class
                // itself.
                if (fragment != null && fragment.arguments == null) {
                    fragment.arguments = bundle
                }
            }
    }

    private val defaultFragmentTag: String
        get() = "DefaultFragment"

    private fun showFragment(clazz: Class<out Fragment>): Fragment? {
        return showFragmentInContainer(android.R.id.custom, clazz)
    }

    private fun showFragmentInContainer(containerId: Int, clazz: Class<out Fragment>): Fragment? {
        return showFragmentWithTag(containerId, defaultFragmentTag, clazz)
    }

    private fun showFragmentWithTag(containerId: Int, tag: String, clazz: Class<out Fragment>): Fragment? {
        currentFragmentTag = tag

        // After a configuration change the fragment manager already holds a fragment under this
        // tag, so it is reused and no second instance is created.
        var fragment = supportFragmentManager.findFragmentByTag(currentFragmentTag)
        if (fragment == null) {
            try {
                // newInstance needs a public no-argument constructor. If it fails, fragment stays
                // null, an empty transaction is committed and null is returned.
                fragment = clazz.newInstance()
            } catch (e: InstantiationException) {
                e.printStackTrace()
            } catch (e: IllegalAccessException) {
                e.printStackTrace()
            }

        }

        val transaction = supportFragmentManager.beginTransaction()
        if (fragment != null)
            transaction.replace(containerId, fragment, tag)
        // commitAllowingStateLoss lets the transaction run after state has been saved, but the
        // change can be lost if the activity is later restored.
        transaction.commitAllowingStateLoss()

        return fragment
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString("CurrentFragmentTag", currentFragmentTag)
        super.onSaveInstanceState(outState)
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP) {
            val v = currentFocus
            if (isTouchOutsideEditText(v, event)) {
                // v cannot be null here, because isTouchOutsideEditText returns false for a null
                // view.
                hideKeyboard(v!!.windowToken)
            }
        }
        return super.dispatchTouchEvent(event)
    }

    private fun isTouchOutsideEditText(v: View?, event: MotionEvent): Boolean {
        if (v != null && v is EditText) {
            val location = intArrayOf(0, 0)
            v.getLocationInWindow(location)
            val left = location[0]
            val top = location[1]
            val bottom = top + v.height
            val right = left + v.width
            // The bounds are strict. For a field at window position (40, 200) with size 300x60, a
            // release at raw (100, 300) fails 300 < 260 and counts as outside. A release exactly
            // at x = 40 also counts as outside.
            return !(event.rawX > left && event.rawX < right
                    && event.rawY > top && event.rawY < bottom)
        }
        return false
    }

    private fun hideKeyboard(windowToken: IBinder?) {
        if (windowToken != null) {
            val manager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // HIDE_NOT_ALWAYS leaves the keyboard showing if it was opened with SHOW_FORCED.
            manager?.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // EasyPermissions reads the results and calls onPermissionsGranted or onPermissionsDenied
        // on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        LogUtils.logDebug("EasyPermissions", "获取成功的权限$perms")
    }

    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {

    }

    protected open val layoutId: Int
        get() = -1
}
