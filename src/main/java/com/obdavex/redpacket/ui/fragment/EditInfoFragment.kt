/*
 * Lets the user edit an avatar, nickname and sex, then submits them to the server. initView fills
 * the fields from the fragment arguments. Tapping the avatar row checks the storage permission and
 * opens a single-image Matisse picker. The chosen file goes as a multipart upload to api/uploadImg
 * through OssUploadPresenter, and on success the returned URL is kept in avatarUrl. Save checks
 * the nickname, then sends avatar, nickname, sex and token to api/upMemberInfo through
 * ModifyInfoPresenter. Both presenters are attached at construction and detached in onDestroy.
 */
package com.obdavex.redpacket.ui.fragment

import android.Manifest
import android.app.Activity.RESULT_OK
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.obdavex.redpacket.R
import com.obdavex.redpacket.RedPacketApplication
import com.obdavex.redpacket.ServerConfig
import com.obdavex.redpacket.event.ModifyInfoEvent
import com.obdavex.redpacket.image.ImageLoader
import com.obdavex.redpacket.image.MatisseImageEngine
import com.obdavex.redpacket.base.BaseFragment
import com.obdavex.redpacket.helper.RxBus
import com.obdavex.redpacket.mvp.contract.ModifyInfoContract
import com.obdavex.redpacket.mvp.contract.OssUploadContract
import com.obdavex.redpacket.mvp.model.bean.response.BaseResponse
import com.obdavex.redpacket.mvp.model.bean.response.ModifyInfoResponse
import com.obdavex.redpacket.mvp.model.bean.response.OssUploadResponse
import com.obdavex.redpacket.mvp.presenter.ModifyInfoPresenter
import com.obdavex.redpacket.mvp.presenter.OssUploadPresenter
import com.obdavex.redpacket.utils.PreferenceUtils
import com.obdavex.redpacket.utils.getRealPathFromUri
import com.obdavex.redpacket.utils.getUserToken
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.filter.Filter
import com.zhihu.matisse.internal.entity.IncapableCause
import com.zhihu.matisse.internal.entity.Item
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import pub.devrel.easypermissions.EasyPermissions
import java.io.File

class EditInfoFragment : BaseFragment(), View.OnClickListener, OssUploadContract.View, ModifyInfoContract.View {

    private val storagePermission = Manifest.permission.READ_EXTERNAL_STORAGE
    /**
     * Holds the selection that save sends. It starts at 2, but initView overwrites it whenever
     * arguments exist, reading 0 if extra_sex is absent.
     */
    var sex: Int? = 2
    /**
     * Stays empty until an upload succeeds, so saving without picking a new image sends an empty
     * avatar value.
     */
    private var avatarUrl:String = ""

    private val ossUploadPresenter:OssUploadPresenter by lazy { OssUploadPresenter() }
    private val modifyInfoPresenter:ModifyInfoPresenter by lazy { ModifyInfoPresenter() }

    /**
     * Runs during construction, so both lazy presenters are created and attached here, before any
     * view exists.
     */
    init {
        ossUploadPresenter.attachView(this)
        modifyInfoPresenter.attachView(this)
    }

    companion object {}

    override fun getLayoutId(): Int {
        return R.layout.fragment_edit_info
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun loadData() {
    }

    override fun initView(view: View) {
        var avatar: String? = ""
        var nickname: String? = ""
        if(arguments != null) {
            avatar = arguments?.getString("extra_avatar","")
            nickname = arguments?.getString("extra_nickname","")
            // Only 1 shows the boy label below; 0, 2 or any other value shows girl.
            sex = arguments?.getInt("extra_sex",0)
        }
        requireView().findViewById<LinearLayout>(R.id.avatar_ll).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.sex_ll).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.save_tv).setOnClickListener(this)
        requireView().findViewById<EditText>(R.id.nickname_et).setText(nickname)
        ImageLoader.with(RedPacketApplication.instance).load(avatar,requireView().findViewById<ImageView>(R.id.avatar_iv))
        requireView().findViewById<TextView>(R.id.sex_tv).text = if (sex==1) {
            mActivity.getString(R.string.boy)
        } else {
            mActivity.getString(R.string.girl)
        }
    }

    override fun onClick(v: View?) {
        // The !! means a null view throws instead of being ignored.
        when(v!!.id){
            R.id.avatar_ll -> {
                checkPermissionAndPick()
            }
            R.id.sex_ll -> {
                showSexDialog()
            }
            R.id.save_tv -> {
                val nickname = requireView().findViewById<EditText>(R.id.nickname_et).text.toString()
                // Counts raw characters with no trimming, so "A" is rejected while "Al", or two
                // spaces, passes.
                if(nickname.length < 2 ){
                    val errorMsg = mActivity.getString(R.string.nickname_error)
                    showToast(errorMsg)
                    return
                }
                // Uses the stored line address, or the config base URL if none is stored. The
                // endpoint path is appended directly with no separator.
                val lineAddress = PreferenceUtils.get(
                        RedPacketApplication.instance,
                        "key_preference_line_on_address",
                        ServerConfig.getBaseUrl()).toString()
                val map = HashMap<String,String>()
                map["avatar"] = avatarUrl
                map["nickname"] = nickname
                // This is 1 or 2 after a dialog choice, otherwise whatever initView read.
                map["sex"] = sex.toString()
                map["token"] = RedPacketApplication.instance.getUserToken()
                modifyInfoPresenter.modifyInfo("${lineAddress}api/upMemberInfo",map)
            }
        }
    }

    private fun showSexDialog() {
        val dialog = Dialog(mActivity,R.style.DialogTheme)
        val view = View.inflate(mActivity,R.layout.dialog_sex,null)
        dialog.setContentView(view)
        // The !! throws if the dialog has no window; gravity and layout make it a full-width sheet
        // anchored to the bottom.
        val window = dialog.window!!
        window.setGravity(Gravity.BOTTOM)
        window.setWindowAnimations(R.style.main_menu_animStyle)
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog.show()
        // Listeners are attached after show(). Each sex option updates the field and the label
        // together, while cancel leaves both unchanged.
        dialog.findViewById<View>(R.id.boy_tv).setOnClickListener {
            sex = 1
            dialog.dismiss()
            requireView().findViewById<TextView>(R.id.sex_tv).text = if (sex==1) {
                mActivity.getString(R.string.boy)
            } else {
                mActivity.getString(R.string.girl)
            }
        }
        dialog.findViewById<View>(R.id.girl_tv).setOnClickListener {
            sex = 2
            dialog.dismiss()
            requireView().findViewById<TextView>(R.id.sex_tv).text = if (sex==1) {
                mActivity.getString(R.string.boy)
            } else {
                mActivity.getString(R.string.girl)
            }
        }
        dialog.findViewById<View>(R.id.cancel_tv).setOnClickListener {
            dialog.dismiss()
        }
    }

    private fun openImagePicker() {
        Matisse.from(this)
                .choose(MimeType.ofImage(), false)
                .countable(true)
                .maxSelectable(1)
                .addFilter(object :Filter(){
                    override fun constraintTypes(): MutableSet<MimeType>? {
                        return null
                    }

                    override fun filter(context: Context?, item: Item?): IncapableCause? {
                        return null
                    }

                })
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .thumbnailScale(0.87f)
                .theme(R.style.Matisse_Dracula)
                .imageEngine(MatisseImageEngine())
                .forResult(1000)
    }

    private fun checkPermissionAndPick(){
        // Request code 1 is the case onPermissionsGranted handles; when the permission is already
        // held, the picker opens directly.
        if(!EasyPermissions.hasPermissions(mActivity,storagePermission)){
            EasyPermissions.requestPermissions(this,"应用需要以下权限，请允许", 1,storagePermission)
            return
        }
        openImagePicker()
    }

    /**
     * The picker reopens only if the granted list includes the storage permission, because other
     * grants under code 1 need no action here.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        when(requestCode) {
            1 -> {
                if (perms.isNotEmpty()) {
                    //权限被授予之后要相对应的做的事情写在这里
                    if (perms.contains(storagePermission)) {
                        openImagePicker()
                    }
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(requestCode == 1000 && resultCode == RESULT_OK){
            // Shown before the upload starts. detachView hides it.
            dialogHelper.show()
            // Only the first result is read, which matches maxSelectable(1) in the picker.
            val uri  = Matisse.obtainResult(data)[0]
            val path = mActivity.getRealPathFromUri(uri)
            // The file is sent from the resolved filesystem path as raw octet-stream, in a form
            // part named "file" that keeps the original file name.
            val requestFile = RequestBody.create(MediaType.parse("application/octet-stream"), File(path))
            val body =MultipartBody.Part.createFormData("file", File(path).name, requestFile)
            val lineAddress = PreferenceUtils.get(
                    RedPacketApplication.instance,
                    "key_preference_line_on_address",
                    ServerConfig.getBaseUrl()).toString()
            val uploadUrl = "${lineAddress}api/uploadImg"
            val token = RedPacketApplication.instance.getUserToken()
            ossUploadPresenter.uploadOss(uploadUrl,token,body)
        }
    }

    override fun showLoading() {
        dialogHelper.show()
    }

    override fun detachView() {
        dialogHelper.dismissDialog()
    }

    override fun onOssUploadSuccess(baseResponse: BaseResponse<OssUploadResponse>) {
        // Storing the URL is what links the upload to the later save, and the new avatar is shown
        // at once.
        avatarUrl = baseResponse.data.url
        ImageLoader.with(RedPacketApplication.instance).load(avatarUrl,requireView().findViewById<ImageView>(R.id.avatar_iv))
        showToast(baseResponse.message)
    }

    override fun onOssUploadError(errorCode: Int, errorMsg: String) {
        showToast(errorMsg)
    }

    /**
     * The activity is finished first, then ModifyInfoEvent is posted on RxBus so subscribers can
     * react to the change.
     */
    override fun onSuccess(modifyInfoResponse: BaseResponse<ModifyInfoResponse>) {
        mActivity.finish()
        RxBus.INSTANCE.post(ModifyInfoEvent())
        showToast(modifyInfoResponse.message)
    }

    override fun onError(errorCode: Int, errorMsg: String) {
        showToast(errorMsg)
    }

    override fun onFailure(errorMsg: String, errorCode: Int) {
        showToast(errorMsg)
    }

    /**
     * Detaches the presenters attached in init, so no results are delivered to this fragment after
     * destruction.
     */
    override fun onDestroy() {
        super.onDestroy()
        ossUploadPresenter.detachView()
        modifyInfoPresenter.detachView()
    }
}
