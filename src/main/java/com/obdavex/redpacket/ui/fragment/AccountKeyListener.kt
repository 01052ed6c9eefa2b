/*
 * Key listener that lets an EditText accept only ASCII digits and letters, while reporting a plain
 * text input type so a full keyboard appears instead of the number pad.
 */
package com.obdavex.redpacket.ui.fragment

import android.text.InputType
import android.text.method.DigitsKeyListener

class AccountKeyListener internal constructor() : DigitsKeyListener() {
    override fun getAcceptedChars(): CharArray {
        val data =
            "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"
        return data.toCharArray()
    }

    override fun getInputType(): Int {
        return InputType.TYPE_CLASS_TEXT
    }
}
