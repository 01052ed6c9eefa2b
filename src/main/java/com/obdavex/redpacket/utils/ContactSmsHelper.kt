/*
 * Sends texts through the system SMS app and lists the device contacts that have mainland mobile
 * numbers. getContacts reads phone rows from the contacts provider, normalizes each number and
 * keeps only those that DateUtils.isMobileNumber accepts.
 */
package com.obdavex.redpacket.utils

import android.app.Activity
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.provider.ContactsContract
import android.telephony.PhoneNumberUtils
import android.text.TextUtils
import com.obdavex.redpacket.bean.ContactBean
import java.io.IOException
import java.util.ArrayList

object ContactSmsHelper {

    /**
     * 弹出系统短信
     * @param activity
     * @param phoneNumber
     * @param message
     */
    fun sendSms(activity: Activity, phoneNumber: String, message: String) {
        // Numbers that fail the check are silently ignored, so no SMS screen opens.
        if (PhoneNumberUtils.isGlobalPhoneNumber(phoneNumber)) {
            val smsToUri = Uri.parse("smsto:" + phoneNumber);
            val intent = Intent(Intent.ACTION_SENDTO, smsToUri);
            //设置短信内容
            intent.putExtra("sms_body", message);
            //跳转到发送界面
            activity.startActivity(intent);
        }
    }

    /**
     * 得到联系人
     *
     * @param context 上下文
     */
    fun getContacts(context: Context): ArrayList<ContactBean> {
        val resolver: ContentResolver = context.contentResolver
        val phoneCursor: Cursor? = resolver.query(
            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
            arrayOf(
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID
            ),
            null,
            null,
            null
        )
        val contacts: ArrayList<ContactBean> = ArrayList()
        if (phoneCursor != null) {
            while (phoneCursor.moveToNext()) {
                //联系人名称
                val contactName = phoneCursor.getString(0)
                //联系人手机号
                val contactPhone = phoneCursor.getString(1)
                //联系人ID
                val contactID = phoneCursor.getInt(2)
                val contactUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "" + contactID)
                if (TextUtils.isEmpty(contactPhone)) continue
                // Spaces are removed, then every "+86" is dropped: "+86 138 0013 8000" becomes
                // "13800138000" and is kept, while "010-12345678" fails the mobile check and is
                // skipped.
                var phone = contactPhone.replace(" ".toRegex(), "")
                if (phone.contains("+86")) phone = phone.replace("+86", "")
                if (!DateUtils.isMobileNumber(phone)) continue //判断是否是手机号码
                contacts.add(ContactBean(contactName, phone, contactUri))
            }


            try {
                phoneCursor.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return contacts
    }
}
