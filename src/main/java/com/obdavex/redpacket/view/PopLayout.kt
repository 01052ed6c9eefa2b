package com.obdavex.redpacket.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * The bubble that holds a popup's buttons or a chat message; its look comes from its background.
 */
class PopLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs)
