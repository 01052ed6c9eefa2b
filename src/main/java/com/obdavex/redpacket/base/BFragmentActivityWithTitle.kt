/*
 * Variant of the fragment host whose layout adds a title bar. The bar's left button finishes the
 * activity and its text comes from the "extra_title" extra. The companion builds the intents that
 * start this activity with the extras the base class reads.
 */
package com.obdavex.redpacket.base

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.text.TextUtils
import android.view.View

import com.obdavex.redpacket.R
import com.obdavex.redpacket.view.AppTitleBar

class BFragmentActivityWithTitle : BFragmentActivity() {

    var titleBar: AppTitleBar? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        // super.onCreate has already set the layout from the overridden layoutId, so the title bar
        // can be looked up right after it. An empty or missing title leaves the bar's text
        // unchanged.
        super.onCreate(savedInstanceState)

        titleBar = findViewById(R.id.bfragmentactivitywithtitle_atb_title) as AppTitleBar?
        val title = intent.getStringExtra("extra_title")
        val atb = titleBar
        if (atb != null) {
            atb.setLeftBtnListener(View.OnClickListener {
                finish()
            })
            if (!TextUtils.isEmpty(title)) {
                atb.setTitleText(title)
            }
        }
    }

    override val layoutId: Int
        get() = R.layout.bfragmentactivitywithtitle

    companion object {
        fun createIntent(context: Context, title: String, extras: Bundle?, clazz: Class<out Fragment>): Intent {
            val intent = Intent(context, BFragmentActivityWithTitle::class.java)
            intent.putExtra("extra_class", clazz)
            intent.putExtra("extra_title", title)
            if (extras != null) {
                // putExtras runs after the two putExtra calls, so a caller bundle that contains
                // extra_class or extra_title overrides them. The whole bundle also becomes the
                // fragment's arguments.
                intent.putExtras(extras)
            }
            return intent
        }

        fun createIntentWithFlags(context: Context, title: String, extras: Bundle?, clazz: Class<out Fragment>, flags: Int): Intent {
            val intent = Intent(context, BFragmentActivityWithTitle::class.java)
            intent.putExtra("extra_class", clazz)
            intent.putExtra("extra_title", title)
            // Assigning flags replaces the intent's flag set instead of adding to it.
            intent.flags = flags
            if (extras != null) {
                intent.putExtras(extras)
            }
            return intent
        }
    }
}
