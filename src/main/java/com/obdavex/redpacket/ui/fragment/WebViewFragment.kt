/*
 * Shows a web page named by the "extra_path" argument in a WebView, with JavaScript and DOM
 * storage on, a progress bar that follows load progress, and the page title copied into the title
 * bar. Each link the page follows goes through loadUrlFromClient, which sends Alipay and WeChat
 * scheme URLs to an outside app and loads every other URL in place. When the page asks for a file,
 * onShowFileChooser stores the page's callback in a field and starts an image pick.
 * onActivityResult then turns the picked image into a FileProvider URI, hands it back and clears
 * the field so the callback is answered once.
 */
package com.obdavex.redpacket.ui.fragment

import android.annotation.TargetApi
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.support.v4.content.FileProvider
import android.text.TextUtils
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.obdavex.redpacket.R
import com.obdavex.redpacket.base.BaseFragment
import com.obdavex.redpacket.utils.*
import kotlinx.android.synthetic.main.fragment_web_view.*
import java.io.File

open class WebViewFragment : BaseFragment() {

    /**
     * Pending file-chooser callback from the page. It is set before the picker opens and is
     * answered and set to null in onActivityResult.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null
    private var fileUriCallback: ValueCallback<Uri>? = null

    companion object {
        private val TAG = WebViewFragment::class.java.toString()
    }

    override fun initView(view: View) {
        // A missing argument becomes the text "null". That text fails the "http" check below, so
        // the view stays blank.
        val path = arguments?.get("extra_path").toString()
        if (TextUtils.isEmpty(path)) {
            return
        }
        // The substring test passes for any path containing "http", in any position. Other paths
        // return before the WebView is configured.
        if (!path.contains("http")) {
            return
        }
        web_view.settings.apply {
            javaScriptEnabled = true
            allowFileAccess = true
            builtInZoomControls = true
            cacheMode = WebSettings.LOAD_DEFAULT
            databaseEnabled = true
            domStorageEnabled = true
            setGeolocationEnabled(true)
            layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
            layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
            loadWithOverviewMode = true
            useWideViewPort = true
            javaScriptCanOpenWindowsAutomatically = true
            displayZoomControls = false
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Keep http resources out of https pages
            web_view.settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }
        web_view.webViewClient = object : WebViewClient() {

            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                // Cancelling stops the load on any SSL error instead of proceeding.
                handler?.cancel()
                super.toString()
            }


            // Returning true stops the WebView from navigating on its own, so loadUrlFromClient
            // decides where each URL goes.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                loadUrlFromClient(url, view)
                return true
            }

            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                if (request != null && view != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        loadUrlFromClient(request.url?.toString()!!, view)
                    } else {
                        view.loadUrl(request.toString())
                    }
                }
                return true
            }
        }
        web_view.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                if (progress_bar != null) {
                    // At 100 the page counts as loaded and the bar hides. Any lower value shows
                    // the bar at that value, so 40 fills it to 40.
                    if (newProgress == 100) {
                        progress_bar?.visibility = View.GONE
                    } else {
                        progress_bar?.visibility = View.VISIBLE
                        progress_bar?.progress = newProgress
                    }
                }
                super.onProgressChanged(view, newProgress)
            }

            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)
                // A null or empty title leaves the title bar text unchanged.
                if (title != null && !TextUtils.isEmpty(title) && titleBar != null) {
                    titleBar?.setTitleText(title)
                }
            }

            @TargetApi(21)
            override fun onShowFileChooser(webView: WebView, filePathCallback: ValueCallback<Array<Uri>>, fileChooserParams: FileChooserParams): Boolean {
                // The callback is stored because the picked file only arrives later, in
                // onActivityResult. Returning true tells the WebView that this fragment will
                // answer it.
                this@WebViewFragment.filePathCallback = filePathCallback
                openFileChooser()
                return true
            }
        }
        web_view.loadUrl(path)
    }

    override fun loadData() {
    }

    private fun openFileChooser() {
        // Request code 1 must match REQUEST_PICK_IMAGE in onActivityResult, or the result is
        // ignored.
        val intent = Intent()
        intent.type = "image/*"
        intent.action = Intent.ACTION_PICK
        startActivityForResult(intent, 1)
    }

    /**
     * Alipay and WeChat app schemes are opened through an external app,
     * every other URL is loaded in the WebView.
     */
    private fun loadUrlFromClient(url: String, view: WebView) {
        // Matching is by substring, so these schemes are caught anywhere in the URL.
        if (url.contains("alipayqr://platformapi") || url.contains("alipays://platformapi") || url.contains("alipay://platformapi") || url.contains("weixin://wap") || url.contains("weixin://scanqrcode")) {
            try {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                intent.addCategory(Intent.CATEGORY_BROWSABLE)
                intent.component = null
                startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            view.loadUrl(url)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val REQUEST_PICK_IMAGE = 1
        // A cancelled or failed pick answers the callbacks with null, which releases the page's
        // file input.
        if (resultCode != Activity.RESULT_OK) {
            fileUriCallback?.onReceiveValue(null)
            filePathCallback?.onReceiveValue(null)
            fileUriCallback = null
            filePathCallback = null
            return
        }
        if (requestCode == REQUEST_PICK_IMAGE) {
            try {
                data ?: return
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    fileUriCallback ?: return
                    // getRealPathFromUri maps the picked URI to a file path. An empty path or a
                    // missing file returns early, and the finally block then answers null.
                    val realFilePath = mActivity.getRealPathFromUri(data.data)
                    if (TextUtils.isEmpty(realFilePath)) return
                    val file = File(realFilePath)
                    if (!file.exists()) return
                    val results = Uri.fromFile(file)
                    fileUriCallback?.onReceiveValue(results)
                    fileUriCallback = null
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    filePathCallback ?: return
                    val realFilePath = mActivity.getRealPathFromUri(data.data)
                    if (TextUtils.isEmpty(realFilePath)) return
                    val file = File(realFilePath)
                    if (!file.exists()) return
                    // The authority is the package name plus ".fileprovider". It must match a
                    // FileProvider declared under that authority, or getUriForFile throws and the
                    // catch logs it.
                    val results = FileProvider.getUriForFile(
                        mActivity,
                        context?.packageName + ".fileprovider", file
                    )
                    // The field is cleared after delivery so the finally block does not answer a
                    // second time.
                    filePathCallback?.onReceiveValue(arrayOf(results))
                    filePathCallback = null
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                // A pick that gave no file still answers the page, or its file input stays waiting
                fileUriCallback?.onReceiveValue(null)
                filePathCallback?.onReceiveValue(null)
                fileUriCallback = null
                filePathCallback = null
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_web_view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
