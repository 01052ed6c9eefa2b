/*
 * Returns a new io-to-main transformer on each call, typed to the caller's stream.
 */
package com.obdavex.redpacket.rx

object TransformerFactory {


    fun <T> create(): IoMainTransformer<T> {
        return IoMainTransformer()
    }

}
