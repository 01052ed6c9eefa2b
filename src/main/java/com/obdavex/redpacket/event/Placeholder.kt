/*
 * Declares an empty class with no fields, constructors or methods.
 */
package com.obdavex.redpacket.event

class Placeholder {

}
