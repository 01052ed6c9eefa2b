/*
 * Declares an empty class with no members, constructor parameters or behavior.
 */
package com.obdavex.redpacket.mvp.model

class PlaceholderModel
