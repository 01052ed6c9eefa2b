/*
 * Restricts an EditText to ASCII digits and letters, and overrides the number input type of
 * DigitsKeyListener with plain text so letters can be typed.
 */
package com.obdavex.redpacket.ui.fragment

import android.text.InputType
import android.text.method.DigitsKeyListener

class InvitePhoneKeyListener internal constructor() : DigitsKeyListener() {
    override fun getAcceptedChars(): CharArray {
        val data =
                "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"
        return data.toCharArray()
    }

    override fun getInputType(): Int {
        return InputType.TYPE_CLASS_TEXT
    }
}
