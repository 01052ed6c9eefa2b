/*
 * Base for fragments: the subclass supplies a layout id, initView and loadData, and loadData runs
 * only once both the view exists and the page is visible to the user. It also keeps the host
 * activity, a loading dialog built on first use, and a cache of views looked up by id that is
 * emptied in onDestroyView. Permission results are passed to EasyPermissions, and a permanently
 * denied permission opens a dialog leading to the app settings.
 */
package com.obdavex.redpacket.base

import android.app.Activity
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.support.annotation.LayoutRes
import android.support.annotation.RequiresApi
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.obdavex.redpacket.R
import com.obdavex.redpacket.RedPacketApplication
import com.obdavex.redpacket.helper.LoadingDialog
import com.obdavex.redpacket.utils.LogUtils
import com.obdavex.redpacket.view.AppTitleBar
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

/**
 * Implements EasyPermissions.PermissionCallbacks so the granted and denied callbacks below receive
 * the results forwarded from onRequestPermissionsResult.
 */
abstract class BaseFragment : Fragment(), EasyPermissions.PermissionCallbacks {

    /**
     * 宿主Activity
     */
    lateinit var mActivity: Activity

    /**
     * View创建好了吗
     */
    private var viewCreated = false

    /**
     * 数据加载完成标志位
     */
    private var dataLoaded = false

    protected val titleBar: AppTitleBar?
        get() {
            // Checked on every read and gives null for other hosts; it reads mActivity, so it
            // needs onAttach to have assigned it.
            return if (mActivity is BFragmentActivityWithTitle)//如果Activity有TitleBar就获取
                (mActivity as BFragmentActivityWithTitle).titleBar
            else
                null
        }

    /**
     * Created on the first findView call; maps view ids to views found under the current root.
     */
    private var viewCache: HashMap<Int, View?>? = null

    @LayoutRes
    abstract fun getLayoutId(): Int
    abstract fun initView(view: View)
    abstract fun loadData()

    /**
     * The fragment's view. Throws while it has none: before onCreateView returns or after
     * onDestroyView.
     */
    fun requireView(): View = view!!

    /**
     * Built on first access from mActivity, so it must not be read before onAttach has run.
     */
    val dialogHelper: LoadingDialog by lazy {
        LoadingDialog(mActivity)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        //获取宿主Activity
        if (activity != null)
            // If activity is null here, mActivity stays unassigned and any later read of it throws
            // UninitializedPropertyAccessException.
            mActivity = activity!!
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(getLayoutId(), null)
    }

    /**
     * 判断Fragment是否可见,然后根据情况加载数据
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        // The hint may change before or after the view exists, so both this method and
        // onViewCreated try lazyLoad, and the later of the two does the loading.
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser)
            lazyLoad()
    }

    @RequiresApi(Build.VERSION_CODES.M)
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Neither this flag nor dataLoaded is ever reset, so loadData runs at most once per
        // fragment instance, even if the view is rebuilt.
        viewCreated = true
        initView(view)
        lazyLoad()
    }

    /**
     * 懒加载Fragment
     */
    private fun lazyLoad() {
        // Outside a pager the hint defaults to true, so loading happens right after initView. In a
        // pager with the hint false at onViewCreated, it waits for the first
        // setUserVisibleHint(true); later calls find dataLoaded true and do nothing.
        if (userVisibleHint && viewCreated && !dataLoaded) {
            loadData()
            dataLoaded = true
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        activity?.let {
            // Passes the destroyed fragment to the watcher from RedPacketApplication, skipped when
            // getRefWatcher returns null.
            RedPacketApplication.getRefWatcher(it)?.watch(this)
        }
    }

    fun showToast(msg:String){

        Toast.makeText(mActivity,msg,Toast.LENGTH_SHORT).show()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        //把结果传给EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        LogUtils.logDebug("EasyPermissions", "获取成功的权限" + perms)
    }

    /**
     * Joins the denied permission names into the rationale text; the settings dialog is shown only
     * when at least one of them is permanently denied, otherwise nothing is shown.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        // 显示拒绝权限的信息，并判断是否勾选了不再询问
        val sb = StringBuffer()
        for (str in perms) {
            sb.append(str)
            sb.append("\n")
        }
        // 去掉末尾的换行符
        sb.replace(sb.length - 1, sb.length, "")
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            AppSettingsDialog.Builder(this)
                    .setTitle(if (activity == null) null else activity?.getString(R.string.permissions_required))
                    .setRationale("此功能需要" + sb + "权限，否则无法正常使用，是否打开设置")
                    .setPositiveButton("好")
                    .setNegativeButton("不行")
                    .build().show()
        }
    }

    /**
     * 按id查找View并缓存
     */
    open fun findView(viewId:Int): View? {
        if(viewCache == null) {
            viewCache = HashMap()
        }
        //在缓存中查找<View>
        var view:View? = viewCache!![viewId]
        if(view == null) {
            val rootView
                    = getView()
            if (rootView == null) {
                return null
            } else {
                view = rootView.findViewById<View>(viewId)
                viewCache!![viewId] = view
            }
        }
        return view
    }

    /**
     * Leaves the map allocated; findView refills it from the next view hierarchy.
     */
    open fun clearViewCache() {
        if(viewCache != null) {
            viewCache!!.clear()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The cached views belong to the hierarchy being destroyed, so clearing them keeps
        // findView from returning them after a new view is created.
        clearViewCache()
    }

}
