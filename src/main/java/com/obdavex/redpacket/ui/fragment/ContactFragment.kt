package com.obdavex.redpacket.ui.fragment

import android.Manifest
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.google.gson.Gson
import com.obdavex.redpacket.R
import com.obdavex.redpacket.RedPacketApplication
import com.obdavex.redpacket.ServerConfig
import com.obdavex.redpacket.adapter.ContactAdapter
import com.obdavex.redpacket.adapter.common.OnItemClickListener
import com.obdavex.redpacket.base.BaseFragment
import com.obdavex.redpacket.bean.ContactBean
import com.obdavex.redpacket.mvp.contract.UploadContactListContract
import com.obdavex.redpacket.mvp.model.bean.response.BaseResponse
import com.obdavex.redpacket.mvp.model.bean.response.UploadContactList
import com.obdavex.redpacket.mvp.model.bean.response.UserInfoResponse
import com.obdavex.redpacket.mvp.presenter.UploadContactPresenter
import com.obdavex.redpacket.utils.ContactSmsHelper
import com.obdavex.redpacket.utils.PreferenceUtils
import com.obdavex.redpacket.utils.getUserToken
import com.obdavex.redpacket.view.TitleItemDecoration
import okhttp3.MediaType
import okhttp3.RequestBody
import org.litepal.LitePal
import pub.devrel.easypermissions.EasyPermissions

/**
 * The phone's contacts under index letters (tab "通讯录"). Their numbers are uploaded; a contact
 * whose number the server sends back needs no invitation, and tapping any other row opens the
 * SMS app with the member's invitation text (smsContent).
 */
class ContactFragment : BaseFragment(), UploadContactListContract.View {

    private val contactsPermission = Manifest.permission.READ_CONTACTS

    /**
     * Shared with TitleItemDecoration, which reads it by adapter position, so it stays sorted by
     * letters, with "#" last.
     */
    private val contacts = ArrayList<ContactBean>()

    private lateinit var contactAdapter: ContactAdapter

    private val uploadContactPresenter: UploadContactPresenter by lazy { UploadContactPresenter() }

    init {
        uploadContactPresenter.attachView(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_contact
    }

    override fun initView(view: View) {
        val recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(mActivity)
        recyclerView.addItemDecoration(TitleItemDecoration(mActivity, contacts))
        contactAdapter = ContactAdapter(mActivity, contacts, R.layout.item_contact)
        contactAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(data: Any?, position: Int) {
                val contact = data as ContactBean
                if (!contact.hasInvite) {
                    val smsContent = LitePal.findFirst(UserInfoResponse::class.java)?.smsContent ?: ""
                    ContactSmsHelper.sendSms(mActivity, contact.phone, smsContent)
                }
            }
        })
        recyclerView.adapter = contactAdapter
    }

    override fun loadData() {
        if (!EasyPermissions.hasPermissions(mActivity, contactsPermission)) {
            // Request code 1 must match onPermissionsGranted, which loads the contacts after the
            // grant.
            EasyPermissions.requestPermissions(this, "应用需要以下权限，请允许", 1, contactsPermission)
            return
        }
        loadContacts()
    }

    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        if (requestCode == 1 && perms.contains(contactsPermission)) {
            loadContacts()
        }
    }

    private fun loadContacts() {
        contacts.clear()
        contacts.addAll(ContactSmsHelper.getContacts(mActivity).sortedWith(compareBy({ it.letters == "#" }, { it.letters })))
        contactAdapter.notifyDataSetChanged()
        if (contacts.isEmpty()) {
            return
        }
        val lineAddress = PreferenceUtils.get(RedPacketApplication.instance,
                "key_preference_line_on_address", ServerConfig.getBaseUrl()).toString()
        // The numbers go up as a JSON array of {"telephone": ...}, the shape the server answers in.
        val json = Gson().toJson(contacts.map { UploadContactList(it.phone) })
        val body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), json)
        uploadContactPresenter.uploadContactList("${lineAddress}api/uploadContact",
                RedPacketApplication.instance.getUserToken(), body)
    }

    override fun onUploadContactListSuccess(response: BaseResponse<ArrayList<UploadContactList>>) {
        val telephones = response.data.map { it.telephone }
        for (contact in contacts) {
            contact.hasInvite = telephones.contains(contact.phone)
        }
        contactAdapter.notifyDataSetChanged()
    }

    /**
     * On failure or error every contact keeps its invite label.
     */
    override fun onFailure(message: String, state: Int) {
    }

    override fun onError(code: Int, message: String) {
    }

    override fun showLoading() {
    }

    override fun detachView() {
    }

    override fun onDestroy() {
        super.onDestroy()
        uploadContactPresenter.detachView()
    }
}
