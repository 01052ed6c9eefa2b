package com.obdavex.redpacket.bean

import android.net.Uri

/**
 * A phone contact; letters is the index letter its row is grouped under.
 */
class ContactBean(val nickname: String, val phone: String, val imgUri: Uri) {

    var hasInvite: Boolean = false

    val letters: String
        get() {
            val first = nickname.trim().take(1).toUpperCase()
            return if (first.isNotEmpty() && first[0] in 'A'..'Z') first else "#"
        }
}
