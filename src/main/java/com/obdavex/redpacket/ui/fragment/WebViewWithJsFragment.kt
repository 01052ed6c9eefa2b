/*
 * Renders an HTML string passed in the "extra_js_code" argument in a WebView configured like
 * WebViewFragment's. The title bar is made transparent, and a loading dialog stands in for the
 * progress bar. The content is loaded from the string with no base URL, and JsWebViewClient keeps
 * every followed link inside the same WebView.
 */
package com.obdavex.redpacket.ui.fragment

import android.os.Build
import android.support.v4.content.ContextCompat
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.obdavex.redpacket.R
import com.obdavex.redpacket.base.BaseFragment
import kotlinx.android.synthetic.main.fragment_web_view.*

class WebViewWithJsFragment : BaseFragment() {

    override fun initView(view: View) {
        if (titleBar != null) {
            titleBar?.setBackgroundColor(ContextCompat.getColor(mActivity, android.R.color.transparent))
        }
        // If the argument is missing, the text "null" is what gets rendered.
        val jsCode = arguments?.get("extra_js_code").toString()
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
        web_view.webViewClient = JsWebViewClient()
        web_view.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // The dialog is shown for every progress step below 100 and dismissed at 100, so
                // it stays up until loading finishes.
                if (newProgress == 100) {
                    dialogHelper.dismissDialog()
                } else {
                    dialogHelper.show()
                }
            }
        }
        // The string is rendered as UTF-8 HTML content rather than fetched as a URL.
        web_view.loadDataWithBaseURL(null, jsCode, "text/html; charset=UTF-8", "utf-8", null)
    }

    override fun loadData() {
    }

    class JsWebViewClient : WebViewClient() {
        /**
         * Every link the page follows is loaded in this WebView, not handed to another app.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            view.loadUrl(url)
            return true
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_web_view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
