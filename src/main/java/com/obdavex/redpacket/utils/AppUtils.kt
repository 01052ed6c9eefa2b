/*
 * Extension and top-level helpers used across the app: switching an EditText between editable and
 * read-only, opening titled fragment screens, reading the stored user token, resolving image file
 * paths, opening links, sharing through the ShareSDK one-key panel, and composing, formatting and
 * saving images. The token helpers read through PreferenceUtils, and mergeBitmap takes its margin
 * from dpToPx. The share panel lets the user pick a platform, then the customize callback rewrites
 * the share parameters for QQ, QZone, WeChat and Moments before sending. saveBitmap writes a JPEG
 * and then tells the media scanner about it.
 */
package com.obdavex.redpacket.utils

import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.support.v4.app.Fragment
import android.text.InputType
import android.text.TextUtils
import android.widget.EditText
import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener
import cn.sharesdk.onekeyshare.OnekeyShare
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback
import cn.sharesdk.tencent.qq.QQ
import cn.sharesdk.tencent.qzone.QZone
import cn.sharesdk.wechat.friends.Wechat
import cn.sharesdk.wechat.moments.WechatMoments
import com.obdavex.redpacket.base.BFragmentActivityWithTitle
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.text.DecimalFormat

/**
 * TYPE_NULL keeps the soft keyboard from opening while the field is disabled; re-enabling always
 * sets plain text input, so any number or password input type set earlier is replaced.
 */
fun EditText.setEditTextEnabled(enable: Boolean) {
    isFocusable = enable
    isFocusableInTouchMode = enable
    isLongClickable = enable
    inputType = if (enable) {
        InputType.TYPE_CLASS_TEXT
    } else {
        InputType.TYPE_NULL
    }
}

/**
 * The screen is one BFragmentActivityWithTitle that hosts an instance of clazz, with bundle passed
 * along as its arguments.
 */
fun Context.startFragmentActivity(title: String, bundle: Bundle?, clazz: Class<out Fragment?>) {
    startActivity(BFragmentActivityWithTitle.createIntent(this, title, bundle, clazz))
}

fun Context.startFragmentActivity(title: String, clazz: Class<out Fragment?>) {
    startFragmentActivity(title, null, clazz);
}

fun Context.startFragmentActivityWithFlags(title: String, clazz: Class<out Fragment?>, flags: Int) {
    startActivity(BFragmentActivityWithTitle.createIntentWithFlags(this, title, null, clazz, flags))
}

fun Context.getUserToken(): String {
    // The "" default makes get use getString, so the result is the stored token, or "" when the
    // user has none.
    return PreferenceUtils.get(this, "key_preference_token", "").toString()
}


fun Context.hasUserToken(): Boolean {
    return TextUtils.isEmpty(getUserToken()).not()
}


/**
 * Asks the content resolver for the DATA column of the image row and returns its value from the
 * first row; the cursor is closed in finally even when the query or read throws.
 */
fun Context.getRealPathFromUri(contentUri: Uri): String {
    var cursor: Cursor? = null
    try {
        val proj = arrayOf(MediaStore.Images.Media.DATA)
        cursor = contentResolver.query(contentUri, proj, null, null, null);
        val columnIndex = cursor!!.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(columnIndex);
    } finally {
        cursor?.close();
    }
}

/**
 * ACTION_VIEW with the parsed URI lets the system pick the handler, such as a browser for an http
 * link.
 */
fun Context.openUrl(url: String) {
    val intent =  Intent();
    intent.action = Intent.ACTION_VIEW;
    intent.data = Uri.parse(url);
    startActivity(intent);
}

/**
 * The fields set on oks are defaults for platforms the callback below does not handle; for the
 * four it does handle, onShare rewrites the parameters just before sending.
 */
fun Context.share(title: String, text: String, imagePath: String, bitmap: Bitmap?, titleUrl: String, platformActionListener: PlatformActionListener) {
    val oks = OnekeyShare();
    //关闭sso授权
    oks.disableSSOWhenAuthorize();

    // 标题
    oks.title = title
    // 分享文本
    oks.text = text
    oks.titleUrl = titleUrl;
    oks.site = title
    oks.siteUrl = titleUrl
    oks.callback = platformActionListener;
    oks.url = titleUrl;
    oks.imagePath = imagePath;
    oks.comment = text
    oks.setShareContentCustomizeCallback(object: ShareContentCustomizeCallback{
        override fun onShare(platform: Platform?, paramsToShare: Platform.ShareParams?) {
            if (platform == null || paramsToShare == null) {
                return
            }
            val name = platform.name
            // QQ好友分享
            if (name == QQ.NAME) {
                paramsToShare.setTitle(null)
                paramsToShare.setText(null)
                paramsToShare.setTitleUrl(null)
                paramsToShare.setSite(null)
                paramsToShare.setSiteUrl(null)
                paramsToShare.setUrl(null)
                paramsToShare.setComment(null)
                paramsToShare.setImagePath(imagePath)
                paramsToShare.setShareType(Platform.SHARE_IMAGE)
                platform.platformActionListener = platformActionListener
                platform.share(paramsToShare)
            } else if (name == QZone.NAME) {
                paramsToShare.setUrl(null)
                paramsToShare.setComment(null)
                paramsToShare.setTitle(null)
                paramsToShare.setText(null)
                paramsToShare.setImagePath(imagePath)
                paramsToShare.setShareTencentWeibo(false)
                paramsToShare.setShareType(Platform.SHARE_IMAGE)
                platform.platformActionListener = platformActionListener
                platform.share(paramsToShare)
            } else if (name == Wechat.NAME) {
                paramsToShare.setTitle(title)
                paramsToShare.setText(text)
                paramsToShare.setImageData(bitmap)
                paramsToShare.setShareType(Platform.SHARE_IMAGE)
                platform.platformActionListener = platformActionListener
                platform.share(paramsToShare)
            } else if (name == WechatMoments.NAME) {
                paramsToShare.setText(text)
                paramsToShare.setImageData(bitmap)
                paramsToShare.setShareType(Platform.SHARE_IMAGE)
                platform.platformActionListener = platformActionListener
                platform.share(paramsToShare)
            }
        }
    })
    // 启动分享GUI
    oks.show(this);
}

fun Context.mergeBitmap(background: Bitmap, overlay: Bitmap): Bitmap {
    val bm = Bitmap.createBitmap(background.width, background.height, Bitmap.Config.ARGB_8888);
    val canvas = Canvas(bm)
    canvas.drawBitmap(background, 0f, 0f, null)
    // overlay's bottom-right corner sits 5 dp inside background's. With background 1080x1920, overlay 200x200 and
    // density 3, dp5 is 15 and overlay is drawn at (865, 1705). The output keeps background's size, so
    // anything outside it is cut off.
    val dp5 = dpToPx(this, 5f)
    canvas.drawBitmap(overlay, (background.width - overlay.width - dp5).toFloat(), (background.height - overlay.height - dp5).toFloat(), null)
    return bm
}

/**
 * DecimalFormat rounds half-even and does not group digits: 1234.5f gives "1234.50" and 0.125f
 * gives "0.12". The decimal separator follows the default locale.
 */
fun formatMoney(value: Float):String  {
    val formatter =  DecimalFormat("########0.00")
    return formatter.format(value)
}

/**
 * By default the image goes to red_packet/share_bm.jpg on external storage, and any file already
 * there is overwritten. The JPEG is written at quality 80.
 */
fun Context.saveBitmap(
    bm: Bitmap,
    subFolder: String = Environment.getExternalStorageDirectory().toString() + "/red_packet/",
    fileName: String = "share_bm.jpg"
) {
    val dirs = File(subFolder)
    if (!dirs.exists()) {
        dirs.mkdirs();
    }
    val file = File(subFolder, fileName);
    if (!file.exists()) {
        file.createNewFile();
    }
    val out = BufferedOutputStream(FileOutputStream(file))
    bm.compress(Bitmap.CompressFormat.JPEG, 80, out);
    out.flush()
    out.close()
    // The scan broadcast makes the media store index the new file, so it shows up in the gallery.
    val localIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
    localIntent.data = Uri.fromFile(file)
    sendBroadcast(localIntent)
}
